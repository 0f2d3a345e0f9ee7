/*
 * Lets an administrator change the user and admin passwords of the device behind the bound
 * BluetoothLeService, after first entering the admin password. Each change button stays disabled
 * until Utils.EventText reports its field valid, and a click passes validPass before sending a
 * "upassword" or "password" command with a loading dialog. When the device replies, an admin
 * change is also stored in the local database and the service, and one second later startWork
 * reads the password back into the user field.
 */
package com.jalvizo.percoadminbarrier.device.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;
import com.jalvizo.percoadminbarrier.database.DBHelper;

import java.util.Objects;

public class SettingsAccess extends AppCompatActivity {

    private BluetoothLeService mBluetoothLeService;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothLeService.Bind(null);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    private TextInputEditText passUser;
    private TextInputEditText passAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_access);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);


        // делаем кнопку Назад на акшен-баре
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_settings_access);

        // The entered text is compared with the service's password, so the service must have
        // connected by the time the user answers; a mismatch shows an error and closes the screen,
        // and cancelling closes it too.
        Utils.RequestPassword(this, R.string.title_password_admin, new Utils.CallbackPass(){
            @Override
            public void Positive(String text, DialogInterface dialog) {
                if (!text.equals(mBluetoothLeService.GetPassword())){
                    Toast.makeText(getApplicationContext(), R.string.error_pass_type, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    dialog.dismiss();
                }

            }
            @Override
            public void Negative(DialogInterface dialog){
                dialog.dismiss();
                finish();
            }

        });

        passUser = findViewById(R.id.passUser);

        passAdmin = findViewById(R.id.passAdmin);
        final Button changeUser = findViewById(R.id.changeUser);
        final Button changeAdmin = findViewById(R.id.changeAdmin);

        // Both start disabled and are toggled by the validity callbacks below.
        changeUser.setEnabled(false);
        changeAdmin.setEnabled(false);

        Utils.EventText(passUser, new Utils.Text(){
            @Override
            public void IsValid(boolean bValid) {
                changeUser.setEnabled(bValid);
            }
        });

        Utils.EventText(passAdmin, new Utils.Text(){
            @Override
            public void IsValid(boolean bValid) {
                changeAdmin.setEnabled(bValid);
            }
        });

        changeUser.setOnClickListener(view -> {
            String newPass = Objects.requireNonNull(passUser.getText()).toString();
            // validPass shows its own error dialog when it rejects the text, so the click then
            // just ends.
            if (validPass(newPass)){
                BluetoothLeService.RequestCallback cb = new BluetoothLeService.RequestCallback(){
                    @Override
                    public void message(String msg) {
                        // After the reply, waits 1000 ms on this thread's looper, then reads the
                        // password back through startWork.
                        new Handler().postDelayed(SettingsAccess.this::startWork, 1000);
                    }
                };

                // Sent as one command string, e.g. "upassword abc123".
                mBluetoothLeService.sendMessage("upassword " + newPass, cb, Utils.loading(getString(R.string.changing_user_password),SettingsAccess.this));
            }
        });

        changeAdmin.setOnClickListener(view -> {
            String newPass = Objects.requireNonNull(passAdmin.getText()).toString();
            if (validPass(newPass)) {
                BluetoothLeService.RequestCallback cb = new BluetoothLeService.RequestCallback(){
                    @Override
                    public void message(String msg) {
                        // The new admin password is written to the local device record, keyed by
                        // the service's address, and given to the service, so both hold the value
                        // just set on the device.
                        DBHelper dbHelper = new DBHelper(getApplicationContext());

                        dbHelper.updateDevice(mBluetoothLeService.GetAddress(), "password", newPass);
                        mBluetoothLeService.UpdatePassword(newPass);
                        new Handler().postDelayed(SettingsAccess.this::startWork, 1000);
                    }
                };

                mBluetoothLeService.sendMessage("password " + newPass, cb, Utils.loading(getString(R.string.changing_admin_password),SettingsAccess.this));
            }
        });
        // connect to BluetoothLeService
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Rules are checked in order and the first failure shows its message: non-empty, at most 15
     * characters, and only ASCII letters and digits across the whole string, so "abc-1" fails the
     * last check and a 16-character password the second.
     */
    boolean validPass(String newPass){
        if (newPass.length() == 0) {
            Utils.ShowErrorMessage(getString(R.string.password_should_be_no_empty), SettingsAccess.this);
            return false;
        } else if (newPass.length() > 15) {
            Utils.ShowErrorMessage(getString(R.string.password_should_be_less_16_symbols), SettingsAccess.this);
            return false;
        } else if (!newPass.matches("[A-Za-z0-9]+")) {
            Utils.ShowErrorMessage(getString(R.string.password_should_be_), SettingsAccess.this);
            return false;
        }else {
            return true;
        }
    }


    /**
     * Runs only after a successful change here, filling the user field with the device's reply to
     * "readPassword".
     */
    void startWork(){
        BluetoothLeService.RequestCallback rq = new BluetoothLeService.RequestCallback(){
            @Override
            public void message(String msg) {
                passUser.setText(msg);

            }
        };

        mBluetoothLeService.sendMessage("readPassword", rq, Utils.loading(getString(R.string.please_wait),SettingsAccess.this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call at the end of onCreate.
        unbindService(mServiceConnection);
    }


}
