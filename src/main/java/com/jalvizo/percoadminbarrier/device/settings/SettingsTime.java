/*
 * Shows the device clock and lets the user change its time or date through two picker dialogs,
 * talking to the device over the Bluetooth LE service. startWork sends "readTime" and keeps the
 * raw reply in currentDateTime, a date and a time separated by a comma, with the date as
 * year/month/day. Each picker builds the command from the chosen part plus the unchanged part of
 * currentDateTime and sends "time date,time". One second after the reply, it reads the clock again
 * so the screen shows what the device now holds. Both pickers need currentDateTime to have been
 * filled by a first read.
 */
package com.jalvizo.percoadminbarrier.device.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;

import java.util.Objects;

public class SettingsTime extends AppCompatActivity implements RadialTimePickerDialogFragment.OnTimeSetListener, CalendarDatePickerDialogFragment.OnDateSetListener {

    /**
     * Fragment manager tags under which the picker dialogs are shown.
     */
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";

    private TextView mResultTextTimeView;
    private TextView mResultTextDateView;

    private BluetoothLeService mBluetoothLeService;
    /**
     * Raw reply from the last readTime, shaped "YY/MM/DD,HH:MM". onTimeSet and onDateSet reuse the
     * half they do not change.
     */
    private String currentDateTime;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_settings_time );

        final Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        Objects.requireNonNull( getSupportActionBar() ).setDisplayShowTitleEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle( R.string.title_time_and_date );

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // The first read starts from onServiceConnected. That callback arrives on the main thread
        // after onCreate returns, so the views below are assigned before it runs.
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        mResultTextTimeView = findViewById(R.id.textTime);
        mResultTextDateView = findViewById(R.id.textDate);

        // time change
        mResultTextTimeView.setOnClickListener(view -> {
            RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                    .setOnTimeSetListener(SettingsTime.this)
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs);
            timePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER );
        });

        // date change
        mResultTextDateView.setOnClickListener(view -> {
            CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(SettingsTime.this)
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs);
            datePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_DATE_PICKER);
        });

    }

    @Override
    public void onTimeSet( RadialTimePickerDialogFragment dialog, int hourOfDay, int minute ) {
        String[] date = currentDateTime.split(",");
        // Both parts are zero-padded, so hour 9 and minute 5 become "09:05".
        String time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
        // Keeps the date part of the last read and replaces only the time after the comma.
        mBluetoothLeService.sendMessage("time " + date[0] + "," + time, new BluetoothLeService.RequestCallback() {
            @Override
            public void message( String response ) {
                System.out.println( response );
                // Reads the clock again one second after the reply so the displayed time reflects
                // the device.
                new Handler().postDelayed(SettingsTime.this::startWork, 1000);
            }
        }, Utils.loading(getString(R.string.please_wait),this));
    }


    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        String[] date = currentDateTime.split(",");

        // Keeps the last two digits of a four-digit year, so 2031 becomes "31".
        String shortYear = Integer.toString(year).substring(2);
        // monthOfYear is zero-based, hence the +1: month 0 and day 7 give "/01/07" after the year.
        String ourDate = shortYear + "/" + String.format("%02d",(monthOfYear+1)) + "/" + String.format("%02d",(dayOfMonth));
        // Keeps the time part of the last read and replaces only the date before the comma.
        mBluetoothLeService.sendMessage("time " + ourDate + "," + date[1], new BluetoothLeService.RequestCallback() {
            @Override
            public void message( String response ) {
                System.out.println( response );
                new Handler().postDelayed(SettingsTime.this::startWork, 1000);
            }
        }, Utils.loading(getString(R.string.please_wait),this));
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
            startWork();
        }

        @Override
        public void onServiceDisconnected( ComponentName componentName ) { mBluetoothLeService = null; }
    };


    void startWork() {
       mBluetoothLeService.sendMessage("readTime", new BluetoothLeService.RequestCallback() {
           @Override
           public void message(String response) {

               currentDateTime = response;

               // The reply is split on the comma into date and time, and the date is then split on
               // '/' into year, month and day.
               String[] responseArgs = response.split(",");
               String dateArgs[] = responseArgs[0].split("/");
               mResultTextTimeView.setText(responseArgs[1]);
               // The date parts are reversed for display, so year/month/day becomes
               // day.month.year.
               mResultTextDateView.setText(dateArgs[2] + "." + dateArgs[1] + "." +  dateArgs[0]);
               System.out.println("Time" + response );
           }
       }, Utils.loading(getString(R.string.please_wait),this));
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
