/*
 * Shows a device's event log fetched through the bound BluetoothLeService, filters it by date
 * range, clears it on the device and exports it to a text file in Downloads. onCreate sets today's
 * date as both range ends and binds the service. The menu then drives the work: refresh and the
 * filter dialog both go through startLoading into loadData, whose request callback collects
 * entries in logList through addLog and rebuilds the list adapter when the request finishes.
 * Saving writes logList to disk after a storage permission check, and when permission still has to
 * be requested, onRequestPermissionsResult finishes the save once it is granted.
 */
package com.jalvizo.percoadminbarrier.device.logs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;
import com.jalvizo.percoadminbarrier.adapter.LogListAdapter;
import com.jalvizo.percoadminbarrier.ble.BleCommand;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class LogMain extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches, so a grant coming from the save menu
     * item carries on into saveList.
     */
    private static final int STORAGE_PERMISSION_CODE = 100;

    SwipeMenuListView swipeMenuListView;
    private BluetoothLeService mBluetoothLeService;

    /**
     * Both are static text in "dd.MM.yyyy" form: onCreate resets them to today, FilterDialog
     * overwrites them with whatever its fields hold, and loadData splits them on the dots.
     */
    public static String beginDate;
    public static String endDate = "";
    /**
     * Loading dialog created by startLoading and handed to the service with the load request, so
     * it has to be assigned before loadData runs.
     */
    private AlertDialog alertDialog;
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";


    private final boolean bFirstRequest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_main);

        swipeMenuListView = findViewById(R.id.listView);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // делаем кнопку Назад на акшен-баре
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_log);

        Date date = Calendar.getInstance().getTime();
        // Same pattern loadData parses back, e.g. "05.03.2024".
        beginDate = new SimpleDateFormat("dd.MM.yyyy").format(date);
        endDate = beginDate;
        // connect to BluetoothLeService
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // mBluetoothLeService is only set once onServiceConnected runs, and the load, clear and
        // save-independent actions all send through it.
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Entries in the order the service delivered them; loadData and clearLog's callback replace it
     * with a new list instead of clearing it.
     */
    private List<String> logList = new ArrayList<>();
    //Сохранить в файл
    private void saveList(){
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        try {
            Date date = Calendar.getInstance().getTime();
            // Minute resolution, e.g. "log_05_03_2024_14_07.txt", so two saves within the same
            // minute use the same name.
            @SuppressLint("SimpleDateFormat") String fileName = "log_"+ new SimpleDateFormat("dd_MM_yyyy_HH_mm").format(date)+".txt";
            File file = new File(path.getPath() + "/" + fileName);
            // createNewFile returns false rather than throwing when the file already exists, so
            // the write below still proceeds.
            file.createNewFile();
            // A new FileOutputStream truncates, so an existing file of that name is overwritten
            // rather than appended to.
            // Both are closed, and what was written kept, even when an entry fails.
            try (FileOutputStream fOut = new FileOutputStream(file);
                 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fOut)) {
                for (String s: logList){
                    // Each stored entry is split by Utils.LogToString and written as "(first part)
                    // second part" followed by CRLF.
                    String[] slog = Utils.LogToString(s);
                    outputStreamWriter.append("(" + slog[0] + ") " + slog[1] + "\r\n");
                }
            }



            Toast.makeText(this.getBaseContext(),
                    "Список успешно сохранен в файл " + fileName,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this.getBaseContext(), e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection);
    }

    // Code to manage Service lifecycle.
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


    public void clearLog(){

        // Once the service delivers a message for the "clearLog" command, both logList and the
        // shown list are emptied, whatever the message text is.
        BluetoothLeService.RequestCallback rq = new BluetoothLeService.RequestCallback(){
            @Override
            public void message(String msg) {
                super.message(msg);

                logList = new ArrayList<>();

                System.out.println("clear log:" + msg);
                LogListAdapter adapter = new LogListAdapter(LogMain.this, new String[0]);
                swipeMenuListView.setAdapter(adapter);

            }
        };
        mBluetoothLeService.sendMessage("clearLog", rq, Utils.loading("Очистка событий...", this));
    }
    public void addLog(String msg){
        // Empty messages are skipped so the count printed counts only real entries; duplicates are
        // kept.
        if (!msg.equals("")) {
            logList.add(msg);
            System.out.println("Add " + msg + ", count add: " + logList.size());
        }
    }
    public void loadData(){
        // Reset before sending so the callback's messages start from an empty list.
        logList = new ArrayList<>();

        BluetoothLeService.RequestCallback rq = new BluetoothLeService.RequestCallback(){
            @Override
            public void onInit() {
                bRequestNext = true;
            }

            @Override
            public void message(String msg) {
                addLog(msg);
            }

            @Override
            public void finish() {
                // The adapter is built from an array copy, so the view shows the entries collected
                // up to finish.
                LogListAdapter adapter = new LogListAdapter(LogMain.this, logList.toArray(new String[0]));
                swipeMenuListView.setAdapter(adapter);
            }

            @Override
            public void ReloadFinish() {
            }
        };
        // split takes a regex, so the dot is escaped to split on literal dots.
        String[] begin = beginDate.split("\\.");
        String[] end = endDate.split("\\.");

        // Only three-part "dd.MM.yyyy" begin and end dates take the ranged query; any other text
        // falls back to reading the whole log.
        if (begin.length == 3 && end.length == 3) {

            // Parsing and reprinting the year then dropping two characters keeps its last two
            // digits, e.g. "2024" gives "24"; a year part that isn't a number makes parseInt
            // throw.
            String year_begin = Integer.toString(Integer.parseInt(begin[2])).substring(2);
            String year_end = Integer.toString(Integer.parseInt(end[2])).substring(2);

            // Day and month are used as typed: begin "05.03.2024" and end "07.03.2024" give
            // "2403050001" and "2403072359", sent joined as one argument "24030500012403072359".
            String stamp_begin = year_begin + begin[1] + begin[0] + "0001";
            String stamp_end = year_end + end[1] + end[0] + "2359";

            mBluetoothLeService.sendMessage(BleCommand.ReadLogTimeDate + " " + stamp_begin + stamp_end, rq, alertDialog);


        } else {
            // Reached when either field doesn't split into three parts, e.g. when it was cleared
            // in the filter dialog.
            mBluetoothLeService.sendMessage(BleCommand.ReadAllLog, rq, alertDialog);
        }
    }
    public void FilterDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.label_filter);

        View filter_view = getLayoutInflater().inflate(R.layout.filter, null);

        builder.setView(filter_view);
        TextInputEditText date_begin = filter_view.findViewById(R.id.date_begin);
        TextInputEditText date_end = filter_view.findViewById(R.id.date_end);
        // The fields open with the current range so cancelling leaves it unchanged.
        date_begin.setText(beginDate);
        date_end.setText(endDate);
        date_begin.setOnClickListener(view2 -> {

            CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment()
                    .setOnDateSetListener((dialog, year, monthOfYear, dayOfMonth) -> date_begin.setText(String.format("%02d", dayOfMonth)+"."+String.format("%02d", (monthOfYear+1))+"."+year))
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs);
            calendarDatePickerDialogFragment.show(getSupportFragmentManager(), FRAG_TAG_DATE_PICKER);
        });

        date_end.setOnClickListener(view2 -> {

            CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment()
                    .setOnDateSetListener((dialog, year, monthOfYear, dayOfMonth) -> date_end.setText(String.format("%02d", dayOfMonth)+"."+String.format("%02d", (monthOfYear+1))+"."+year))
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs);
            calendarDatePickerDialogFragment.show(getSupportFragmentManager(), FRAG_TAG_DATE_PICKER);
        });



        // Only this button commits the fields to the static dates and reloads; hand-typed text
        // isn't checked here, and loadData decides whether it is a valid range.
        builder.setPositiveButton(R.string.action_load, (dialog, which) -> {
            beginDate = Objects.requireNonNull(date_begin.getText()).toString();
            endDate = Objects.requireNonNull(date_end.getText()).toString();

            dialog.dismiss();
            startLoading();

        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        // Back or an outside tap closes the dialog without touching the dates.
        builder.setOnCancelListener(DialogInterface::dismiss);
        builder.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_log, menu);
        return true;
    }

    /**
     * The dialog must be assigned first because loadData passes the alertDialog field with its
     * request.
     */
    protected void startLoading(){
        alertDialog = Utils.loading(getString(R.string.label_loading),LogMain.this);
        loadData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemClicked = item.getItemId();
        if(itemClicked == R.id.filter) { // filters
            FilterDialog();
            return true;
        }
        if(itemClicked == R.id.action_quit) { // clear
            clearLog();
            return true;
        }
        if(itemClicked == R.id.action_add) { // save
            // Without permission the save is deferred to onRequestPermissionsResult.
            if (checkPermission())
                saveList();
            else
                requestPermission();
            return true;
        }
        if(itemClicked == R.id.action_loading) { // обновить
            startLoading();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean checkPermission(){
        int permission = 100;

        // From Android 11 (R) on, saving proceeds without asking; below that it depends on
        // WRITE_EXTERNAL_STORAGE being granted, and the initial 100 is always overwritten before
        // the comparison.
        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }else {
            permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(){
        // Asks only below Android 11, the same split checkPermission uses, so on newer versions
        // this is never needed.
        if ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty result array means the request was interrupted, in which case neither save
            // nor toast happens.
            if (grantResults.length > 0) {
                boolean writeStorage = grantResults[0]
                        == PackageManager.PERMISSION_GRANTED;

                if (writeStorage) {
                    saveList();
                } else {
                    Toast.makeText(this, "External Storage permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
