/*
 * Shows the device settings menu as a six-row list and opens the matching settings screen when a
 * row is tapped. Row labels and icons are built as two parallel arrays whose order must match the
 * positions mapped in openEdit (0 time, 1 access, 2 config, 3 SIM, 4 GSM, 5 template). The
 * Bluetooth LE service is bound in onCreate and unbound in onDestroy. Each opened screen receives
 * the service's current device address in an "address" extra.
 */
package com.jalvizo.percoadminbarrier.device.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;
import com.jalvizo.percoadminbarrier.adapter.SettingsListAdapter;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;

import java.util.Objects;

public class SettingsMain extends AppCompatActivity {

    SwipeMenuListView swipeMenuListView;
    private BluetoothLeService mBluetoothLeService;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_settings_main );

        final Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        Objects.requireNonNull( getSupportActionBar() ).setDisplayShowTitleEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle( R.string.title_settings );

        swipeMenuListView = findViewById(R.id.listView);

        // bTheme is true in day mode and selects the regular icons. In night mode the _night
        // variants are used.
        boolean bTheme = !Utils.nightModeOn(getApplicationContext());

        // Labels and icons are paired by index, so adding or reordering a row means updating both
        // arrays and the position checks in openEdit.
        SettingsListAdapter adapter = new SettingsListAdapter(this,
                new String[]{"Дата и время", "Пароли", "Конфигурация", "SIM-карта", "Режим GSM", "Информация о шлагбауме"},
                new int[]{ bTheme ? R.drawable.ic_s_time : R.drawable.ic_s_time_night,
                        bTheme ? R.drawable.ic_s_pass : R.drawable.ic_s_pass_night,
                        bTheme ? R.drawable.ic_s_config : R.drawable.ic_s_config_night,
                        bTheme ? R.drawable.ic_s_sim : R.drawable.ic_s_sim_night,
                        bTheme ? R.drawable.ic_s_gsm : R.drawable.ic_s_gsm_night,
                        bTheme ? R.drawable.ic_s_name : R.drawable.ic_s_name_night}
        );

        swipeMenuListView.setAdapter(adapter);


        // position is the row index in the adapter and is passed straight to openEdit.
        swipeMenuListView.setOnItemClickListener((parent, view, position, id) -> {
            openEdit(position);

            System.out.println("Click: " + position);
        });

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Maps a list row index to its settings activity. Positions outside 0 to 5 produce no intent.
     */
    public void openEdit( int pos ) {

        Intent intent = null;

        if( pos == 0 )
            intent = new Intent( getApplicationContext(), SettingsTime.class );

        if( pos == 1 )
            intent = new Intent( getApplicationContext(), SettingsAccess.class );

        if( pos == 2 )
            intent = new Intent( getApplicationContext(), SettingsConfig.class );

        if( pos == 3 )
            intent = new Intent( getApplicationContext(), SettingsSim.class );

        // Position 5 is tested before 4, but each test matches a single value, so the order has no
        // effect.
        if( pos == 5 )
            intent = new Intent( getApplicationContext(), SettingsTemplate.class );

        if( pos == 4 )
            intent = new Intent( getApplicationContext(), SettingsGSM.class );

        // Positions without a matching screen do nothing.
        // Nor does a click before the service is bound, which the child screens need.
        if( intent != null && mBluetoothLeService != null ) {
            // The address is read from the bound service at click time, not cached when the menu
            // opens.
            intent.putExtra("address", mBluetoothLeService.GetAddress() );
            startActivity( intent );
        }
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
            // The menu uses the service only to read the address in openEdit, so no disconnect
            // callback is registered.
            mBluetoothLeService.Bind(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // While this is null, openEdit ignores taps until onServiceConnected runs again.
            mBluetoothLeService = null;
        }
    };
}
