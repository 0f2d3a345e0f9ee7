/*
 * Shows and renames the connected device and displays its firmware versions, using the Bluetooth
 * LE service and the local DBHelper database. When the service connects, the activity registers a
 * disconnect callback, loads the stored name through startWork, saves the service's address and
 * password, and requests "version". Renaming sends "devname" with bRequestPassword set on the
 * service. When the device then disconnects, ReloadConnect stores the new name in the database,
 * clears the flag and reconnects with the saved address and password after one second. The
 * alertDialog field holds the progress dialog for these steps and is dismissed by the version
 * reply or the reconnect.
 */
package com.jalvizo.percoadminbarrier.device.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;
import com.jalvizo.percoadminbarrier.database.DBHelper;

import dmax.dialog.SpotsDialog;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class SettingsTemplate  extends AppCompatActivity {

    TextInputEditText deviceName;
    Button changeName;
    DBHelper dbHelper;

    /**
     * Holds the most recent progress dialog. Each call to loading replaces it, and the version
     * reply or the reconnect dismisses whichever dialog is current.
     */
    private AlertDialog alertDialog;
    private RelativeLayout layout;

    /**
     * Copied from the service on connect and reused by ReloadConnect for the database update and
     * the reconnect.
     */
    String bleAddress = "";
    String blePass = "";
    /**
     * Name last submitted with the save button. It is written to the database only after the
     * device disconnects.
     */
    String devName = "";

    private BluetoothLeService mBluetoothLeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        System.out.println("=== onCreate" );
        setContentView( R.layout.activity_settings_barrier );
        final Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        Objects.requireNonNull( getSupportActionBar() ).setDisplayShowTitleEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle( R.string.title_barrier );

        deviceName = findViewById(R.id.deviceName);
        changeName = findViewById(R.id.changeName);

        layout = findViewById(R.id.layer);
        dbHelper = new DBHelper(getApplicationContext());

        // Shown at once, so the user waits until the version reply dismisses it.
        alertDialog = loading(getString(R.string.please_wait));

        // Stays disabled until the text watcher reports a valid name.
        changeName.setEnabled(false);

        changeName.setOnClickListener(view -> {


            Utils.hideKeyboard( this );

            devName = Objects.requireNonNull(deviceName.getText()).toString();

            if( !validName( devName, true ) )
                return;

            alertDialog = loading(getString(R.string.please_wait));
            // Marks the coming disconnect as caused by the rename; ReloadConnect acts only when
            // this flag is set. This sendMessage call has no reply callback, so completion is
            // detected through the disconnect handler.
            mBluetoothLeService.bRequestPassword = true;
            mBluetoothLeService.sendMessage("devname " + devName );
        } );

        // Enables the save button only while the text matches the same character set that
        // validName checks.
        Utils.EventText( deviceName, new Utils.Text( "[A-Za-z0-9-_()]+" ) {
            @Override
            public void IsValid(boolean valid) {
                changeName.setEnabled( valid );
            }
        });

        // BLE --------------------------------------------------------------------

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds and shows a SpotsDialog with the given message. Any exception from show is swallowed,
     * and the dialog is returned either way so the caller can dismiss it.
     */
    public AlertDialog loading( String message ) {
        final AlertDialog alertDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setTheme( R.style.Custom )
                .setMessage( message )
                .build();

        try {
            alertDialog.show();
        }
        catch (Exception ignored) {}
        return alertDialog;
    }

    public void startWork() {
        // name
        List<String> list = dbHelper.getDeviceInfoByAddress(mBluetoothLeService.GetAddress());
        deviceName.setText(list.get(1));

    }

    /**
     * Runs on the UI thread after a disconnect and does nothing unless a rename has set
     * bRequestPassword.
     */
    public void ReloadConnect() {


        if( mBluetoothLeService.bRequestPassword) {

            dbHelper.updateDevice( bleAddress, "name", devName );

            // Cleared before the delayed reconnect so that a later disconnect does not repeat the
            // database update.
            mBluetoothLeService.bRequestPassword = false;

            // reconnect after a short delay
            new Handler().postDelayed(() -> {
                if (alertDialog != null)
                    alertDialog.dismiss();
                // Reconnects with the address and password captured when the service first
                // connected.
                mBluetoothLeService.Connect(bleAddress, blePass);

                Snackbar.make(layout, R.string.label_save, Snackbar.LENGTH_LONG).show();

            }, 1000 );
        }
    }

    // validates the device name
    boolean validName( String name, boolean bCheckChars ) {

        // Empty names are always rejected, whatever bCheckChars is.
        if( name.length() == 0 ) {
            Utils.ShowErrorMessage(getString(R.string.field_should_be_no_empty),this );
            return false;
        }

        // 15 chars max
        if( name.length() > 15 ) {
            Utils.ShowErrorMessage(getString(R.string.name_should_be_less_16_symbols),this );
            return false;
        }

        // When bCheckChars is false, the character check is skipped and only the length limits
        // apply.
        if( !bCheckChars ) {
            return true;
        }

        // only latin letters, digits and -_()
        Pattern pattern = Pattern.compile("[A-Za-z0-9-_()]+");
        // The rename click passes bCheckChars as true, so "Gate_1" passes while "Gate 1" fails on
        // the space. A 16-character name has already been rejected by the length test above.
        if( !pattern.matcher(name).matches() ){
            Utils.ShowErrorMessage(getString(R.string.field_should_be_),this );
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
    }


    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            System.out.println("=== getService()" );

            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // коллбэк на дисконнект -------
            mBluetoothLeService.Bind( new BluetoothLeService.ConnectState() {
                @Override
                public void OnDisconnect() {
                    System.out.println( "==== OnDisconnect()" );
                    // ReloadConnect is posted to the UI thread because it touches the dialog, the
                    // database and the snackbar.
                    runOnUiThread(SettingsTemplate.this::ReloadConnect );
                }
            } );
            // startWork reads the address from the service, so it runs only after the reference is
            // set above.
            startWork();

            // Captured here so that ReloadConnect can reconnect to the same device later.
            bleAddress = mBluetoothLeService.GetAddress();
            blePass =  mBluetoothLeService.GetPassword();
            mBluetoothLeService.sendMessage("version", new BluetoothLeService.RequestCallback() {
                @Override
                public void message(String response) {
                    // The reply is split on '/': "a/b/c/d" fills the BLE, first MCU, second MCU
                    // and bootloader fields in that order. With fewer than four parts, no field is
                    // set.
                    String[] responseArgs = response.split("/");
                    if( responseArgs.length > 3 ) {
                        ( (TextInputEditText)findViewById( R.id.bleVersion ) ).setText( responseArgs[0] );
                        ( (TextInputEditText)findViewById( R.id.ver_mcu1 ) ).setText( responseArgs[1] );
                        ( (TextInputEditText)findViewById( R.id.ver_mcu2 ) ).setText( responseArgs[2] );
                        ( (TextInputEditText)findViewById( R.id.ver_bootloader ) ).setText( responseArgs[3] );
                    }
                    // The dialog is dismissed whatever shape the reply has.
                    if( alertDialog != null )
                        alertDialog.dismiss();
                }
            });
        }

        @Override
        public void onServiceDisconnected( ComponentName componentName ) {
            mBluetoothLeService = null;
        }
    };
}
