/*
 * Lets the user read and change the device's GSM mode over the bound Bluetooth LE service.
 * onCreate connects a three-button radio group to the shared currentMode field (0, 1 or 2) and
 * binds the service. Once the service connects, startWork sends "readModeGSM" and checks the
 * button that matches the reply, which also sets currentMode. The save button sends "modeGSM "
 * plus currentMode and shows a toast when the reply arrives. The first read is started by the
 * connection callback because the service reference exists only after binding.
 */
package com.jalvizo.percoadminbarrier.device.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;

import java.util.Objects;

public class SettingsGSM  extends AppCompatActivity {


    private BluetoothLeService mBluetoothLeService;
    /**
     * Mode sent on save: 0, 1 or 2 for the first, second and third radio button. It stays 0 until
     * a button is checked or the device reply sets it.
     */
    private int currentMode = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_settings_gsm );

        final Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        Objects.requireNonNull( getSupportActionBar() ).setDisplayShowTitleEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle( R.string.title_settings_gsm );

        RadioGroup radioGroup = findViewById(R.id.gsm_mode);

        // Any checked id other than the three known buttons leaves currentMode unchanged.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioButton:
                    currentMode = 0;
                    break;
                case R.id.radioButton2:
                    currentMode = 1;
                    break;
                case R.id.radioButton3:
                    currentMode = 2;
                    break;
            }
        });

        findViewById(R.id.changeAdmin).setOnClickListener(view -> {
            // A click before the service binds sends nothing.
            if (mBluetoothLeService == null) return;
            // The mode is sent as a decimal digit, so the second button gives "modeGSM 1". The
            // reply text is not inspected, and any reply shows the saved toast.
            mBluetoothLeService.sendMessage("modeGSM " + currentMode, new BluetoothLeService.RequestCallback() {
                @Override
                public void message(String response) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.saved),
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }, Utils.loading(getString(R.string.please_wait),this));
        });


        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // Binding is asynchronous, so mBluetoothLeService stays null until onServiceConnected
        // runs.
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate so the connection is released with the
        // activity.
        unbindService(mServiceConnection);
    }


    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // No disconnect callback is passed here, unlike the barrier screen, which passes one
            // to Bind.
            mBluetoothLeService.Bind( null );
            // The first read is issued from here because the service reference is set just above.
            startWork();
        }

        @Override
        public void onServiceDisconnected( ComponentName componentName ) { mBluetoothLeService = null; }
    };

    void startWork()
    {
        mBluetoothLeService.sendMessage("readModeGSM", new BluetoothLeService.RequestCallback() {
            @Override
            public void message(String response) {
                // Replies other than "0", "1" or "2" check no button and keep the previous
                // currentMode. Checking a button also triggers the group listener, which stores
                // the same value.
                switch (response) {
                    case "0":
                        ((RadioButton) findViewById(R.id.radioButton)).setChecked(true);
                        currentMode = 0;
                        break;
                    case "1":
                        ((RadioButton) findViewById(R.id.radioButton2)).setChecked(true);
                        currentMode = 1;
                        break;
                    case "2":
                        ((RadioButton) findViewById(R.id.radioButton3)).setChecked(true);
                        currentMode = 2;
                        break;
                }
                System.out.println("GSM mode is " + response);
            }
        }, Utils.loading("Подождите пожалуйста..",this));
    }
}
