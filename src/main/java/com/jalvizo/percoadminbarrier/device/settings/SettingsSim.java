/*
 * Reads and changes the balance request code stored on the device over the bound Bluetooth LE
 * service. After the service connects, startWork sends "readBalanceUSD" and puts the reply into
 * the text field. The save button checks the field text with validRequest. Only if the text
 * matches does it hide the keyboard, send "balanceUSD " followed by the text, and show a snackbar
 * when the reply arrives.
 */
package com.jalvizo.percoadminbarrier.device.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;

import java.util.Objects;
import java.util.regex.Pattern;

public class SettingsSim extends AppCompatActivity {

    /**
     * Anchor view for the save snackbar.
     */
    private RelativeLayout layout;
    private BluetoothLeService mBluetoothLeService;

    private TextInputEditText editText;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_settings_sim );
        final Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        Objects.requireNonNull( getSupportActionBar() ).setDisplayShowTitleEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle( R.string.title_sim_card );

        layout = findViewById( R.id.layout );
        editText = findViewById( R.id.editUSD );

        findViewById( R.id.changeUSD ).setOnClickListener(view -> {

            // requireNonNull throws NullPointerException if the field returns a null Editable.
            String usdRequest = Objects.requireNonNull( editText.getText() ).toString();

            // - set new usd
            if( validRequest( usdRequest ) ) {
                Utils.hideKeyboard(this);
                // For example, "*100#" is sent as "balanceUSD *100#". The reply text is not
                // inspected.
                mBluetoothLeService.sendMessage("balanceUSD " + usdRequest, new BluetoothLeService.RequestCallback() {
                    @Override
                    public void message(String response) {
                        Snackbar.make(layout, R.string.label_save, Snackbar.LENGTH_LONG).show();
                    }
                }, Utils.loading(getString(R.string.please_wait),this));
            }
        } );

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Returns true only when the whole string matches. Otherwise it shows an error message and
     * returns false, so callers only need to test the result.
     */
    boolean validRequest(String request)
    {
        // groups of '*' followed by digits, ending with '#'
        Pattern pattern = Pattern.compile("(?:\\*\\d+)+#");
        // matches() requires the full string to fit: "*100#" and "*102*1#" pass, while "100#",
        // "*100" and "*#" fail.
        if( !pattern.matcher(request).matches() )
        {
            Utils.ShowErrorMessage(getString(R.string.incorrect_usd_request),this);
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
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothLeService.Bind( null );
            // Reading the stored value starts here so that the service reference is already set.
            startWork();
        }

        @Override
        public void onServiceDisconnected( ComponentName componentName ) {
            mBluetoothLeService = null;
        }
    };

     void startWork() {
        mBluetoothLeService.sendMessage("readBalanceUSD", new BluetoothLeService.RequestCallback() {
            @Override
            public void message(String response) {
                // The reply is put into the field as is; validRequest checks it only when it is
                // saved again.
                editText.setText(response);

            }
        }, Utils.loading(getString(R.string.please_wait),this));
    }
}
