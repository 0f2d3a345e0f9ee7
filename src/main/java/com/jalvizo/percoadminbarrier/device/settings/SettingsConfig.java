/*
 * Lets the user view and edit a device's configuration over Bluetooth LE. Once the activity binds
 * BluetoothLeService, loadData sends "readConfig" and updateData decodes the reply's hex fields
 * into the dropdowns and time buttons. Saving from the menu runs getData, which encodes the same
 * controls back into a hex string in the matching field order and sends it after "config ". The
 * restore button sends "configDefault" and shows the reply through updateData. Each dropdown is a
 * CSpinner, which keeps the selected text and maps it to a list position; numeric ones list every
 * value in a range with a unit suffix.
 */
package com.jalvizo.percoadminbarrier.device.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SettingsConfig extends AppCompatActivity implements RadialTimePickerDialogFragment.OnTimeSetListener {

    private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";
    /**
     * decToHex masks with this and shifts by numberOfBitsInAHalfByte to take one hex digit at a
     * time, lowest digit first.
     */
    private static final int halfByte = 0x0F;
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final int numberOfBitsInAHalfByte = 4;
    /**
     * Set in onServiceConnected and cleared on disconnect, so it is null until the bind completes;
     * loadData and every send go through it.
     */
    private BluetoothLeService mBluetoothLeService;
    private CSpinner spinner22;
    private CSpinner spinner33;
    private CSpinner spinner44;
    private CSpinner spinner55;
    private CSpinner spinner66_H;
    private CSpinner spinner66_L;
    private CSpinner spinner77_H;
    private CSpinner spinner77_L;
    private CSpinner spinner88;
    private CSpinner spinner99;
    private CSpinner spinner;
    Button buttonStart, buttonEnd;
    /**
     * Holds "buttonStart" or "buttonEnd" for the picker just opened; onTimeSet compares against
     * these to decide which button to change.
     */
    String update;
    /**
     * Row holding the two time buttons, shown only while spinner77_L is at position 2.
     */
    LinearLayout time_edit;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothLeService.Bind(null);
            // Reading starts only here, because loadData needs the service reference set just
            // above.
            loadData();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_config);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_settings_config);

        // List positions are one less than the device value: updateData subtracts 1 and getData
        // adds 1.
        spinner22 = new CSpinner(this, R.id.spinner22, new String[]{"Высокая", "Низкая"});
        spinner33 = new CSpinner(this, R.id.spinner33, new String[]{"По таймеру, сигналу фотоэлемента и пульту", "По таймеру и пульту", "По фотоэлементу и пульту", "По пульту"});
        // Numeric CSpinners list every integer from min to max inclusive with the unit appended,
        // so 0 to 30 gives 31 items, "0 сек" to "30 сек".
        spinner44 = new CSpinner(this, R.id.spinner44, 0, 30, "сек");
        spinner55 = new CSpinner(this, R.id.spinner55, 1, 120, "сек");

        spinner66_L = new CSpinner(this, R.id.spinner66_L, new String[]{
                "Постоянно горит",
                "Во время движения мигает, в открытом состоянии горит, в закрытом - погашено",
                "В положении закрыто погашено, в остальных положения горит",
                "Во время движения мигает, в неподвижном состоянии горит"
        });
        spinner66_H = new CSpinner(this, R.id.spinner66_H, new String[]{
                "Постоянно горит",
                "Во время движения мигает, в открытом состоянии горит, в закрытом - погашено",
                "В положении закрыто погашено, в остальных положения горит",
                "Во время движения мигает, в неподвижном состоянии горит"
        });
        spinner77_L = new CSpinner(this, R.id.spinner77_L, new String[]{
                "Включен",
                "Выключен",
                "Диапазон времени"
        });
        spinner77_H = new CSpinner(this, R.id.spinner77_H, new String[]{
                "Активен во время движения стрелы до ее закрытия",
                "Активен всегда",
                "Выключен"
        });
        spinner88 = new CSpinner(this, R.id.spinner88, -40, 60, "°C");
        spinner99 = new CSpinner(this, R.id.spinner99, -40, 60, "°C");
        // Positions equal values here because the range starts at 0, which lets getData send
        // spinner.GetID() directly as the seconds.
        spinner = new CSpinner(this, R.id.spinner, 0, 255, "сек");

        time_edit = findViewById(R.id.time_edit);
        buttonStart = findViewById(R.id.buttonStart);
        buttonEnd = findViewById(R.id.buttonEnd);

        buttonStart.setOnClickListener(view -> {
            update = "buttonStart";
            RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                    .setOnTimeSetListener(this)
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs);

            timePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER);
        });

        buttonEnd.setOnClickListener(view -> {
            update = "buttonEnd";
            RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                    .setOnTimeSetListener(this)
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs);

            timePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER);
        });

        // Both buttons show 00:00 until a device reply overwrites them.
        buttonStart.setText(timeToString(0,0));
        buttonEnd.setText(timeToString(0,0));

        // OnSelect fires only when the user picks from the list, not on SetValue, so updateData
        // sets the row's visibility itself.
        spinner77_L.setCallback(new CSpinner.Callback() {
            @Override
            void OnSelect(int idx) {
                if(idx == 2) {
                    time_edit.setVisibility(View.VISIBLE);
                } else {
                    time_edit.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.restoreToDefault).setOnClickListener(view -> {
            // The device's reply is parsed the same way as a normal read, so the screen shows the
            // restored values. Nothing is sent before the service has connected.
            if (mBluetoothLeService == null) return;
            mBluetoothLeService.sendMessage("configDefault", new BluetoothLeService.RequestCallback() {
                @Override
                public void message(String msg) {
                    updateData(msg);
                }
            }, Utils.loading("Сохранение..", this));
        });

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; the first read happens in
        // onServiceConnected, not here.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        System.out.println(getString(R.string.time_picker_result_value, String.format("%02d", hourOfDay), String.format("%02d", minute)));
        if(update.equals("buttonStart")) {
            setTime(buttonStart, timeToString(hourOfDay, minute));
        } else if(update.equals("buttonEnd")){
            setTime(buttonEnd, timeToString(hourOfDay, minute));
        }
    }

    public void setTime(Button button, String value) {
        button.setText(value);
    }

    /**
     * getData reads the time back from this text by splitting on ':' and parsing both halves as
     * decimal, so the string resource has to keep that shape.
     */
    public String timeToString(int hour, int minute) {
        return getString(R.string.time_picker_result_value, String.format("%02d", hour), String.format("%02d", minute));
    }

    /**
     * Decodes a reply into the controls. Fields 2 to 15 hold hex values; a reply with fewer than
     * 16 fields changes nothing. Each value is clamped to its list's range before display, so an
     * out-of-range byte selects the nearest end instead of failing the list lookup.
     */
    void updateData(String data) {
        String[] arrSplit = Utils.toStringArray(data);

        if(arrSplit.length >= 16) {
            // The device sends 1 or 2 here; subtracting 1 gives list positions 0 and 1.
            int sp22 = Integer.parseInt(arrSplit[2], 16) - 1;
            int sp33 = Integer.parseInt(arrSplit[3], 16);

            int sp44 = Integer.parseInt(arrSplit[4], 16);
            int sp55 = Integer.parseInt(arrSplit[5], 16);

            // Field 6 packs two 4-bit values: its first hex digit goes to spinner66_H and its
            // second to spinner66_L, so "31" gives 3 and 1. Field 7 is split the same way.
            int sp66_H = Integer.parseInt(String.valueOf(arrSplit[6].charAt(0)), 16);
            int sp66_L = Integer.parseInt(String.valueOf(arrSplit[6].charAt(1)), 16);

            int sp77_H = Integer.parseInt(String.valueOf(arrSplit[7].charAt(0)), 16);
            int sp77_L = Integer.parseInt(String.valueOf(arrSplit[7].charAt(1)), 16);

            // Parsed as unsigned here: "FB" is 251, which the check below turns into -5.
            int sp88 = Short.parseShort(arrSplit[8], 16);
            int sp99 = Short.parseShort(arrSplit[9], 16);

            short sp = Short.parseShort(arrSplit[10], 16);
            // Field 11 is parsed and discarded; getData always writes 00 in its place.
            Short.parseShort(arrSplit[11], 16);
            short startHour = Short.parseShort(arrSplit[12], 16);
            short startMinute = Short.parseShort(arrSplit[13], 16);
            short endHour = Short.parseShort(arrSplit[14], 16);
            short endMinute = Short.parseShort(arrSplit[15], 16);

            // temperatures arrive as signed bytes
            if(sp88 > 60) sp88 = sp88 - 256;
            if(sp99 > 60) sp99 = sp99 - 256;

            // Maps the device's mode code to a list position, the inverse of getData: 6 becomes 2,
            // 0 becomes 1, and any other code becomes 0.
            if(sp77_H == 6) sp77_H = 2;
            else if(sp77_H == 0) sp77_H = 1;
            else sp77_H = 0;

            // The low field's codes: 5 becomes 2, 6 becomes 1, and any other code becomes 0.
            // Position 2 ("Диапазон времени") is the only one that uses the start and end times.
            if(sp77_L == 5) {
                sp77_L = 2;
                time_edit.setVisibility(View.VISIBLE);
            } else if(sp77_L == 6) {
                sp77_L = 1;
            } else sp77_L = 0;

            buttonStart.setText(timeToString(startHour, startMinute));
            buttonEnd.setText(timeToString(endHour, endMinute));

            // validInt results index the lists directly, while valid results go through
            // SetValue(String), which keeps the bare number and adds the unit only for display.
            spinner.SetValue(validInt(sp, 0, 255));
            spinner22.SetValue(validInt(sp22, 0, 1));
            spinner33.SetValue(validInt(sp33, 0, 3));
            spinner44.SetValue(valid(sp44, 0, 30));
            spinner55.SetValue(valid(sp55, 1, 120));

            spinner66_H.SetValue(validInt(sp66_H, 0, 3));
            spinner66_L.SetValue(validInt(sp66_L, 0, 3));

            spinner77_H.SetValue(validInt(sp77_H, 0, 3));
            spinner77_L.SetValue(validInt(sp77_L, 0, 3));
            // Set from the final selection so that a reply with any other mode hides the row even
            // after an earlier reply showed it.
            time_edit.setVisibility(spinner77_L.GetID() == 2 ? View.VISIBLE : View.GONE);

            spinner88.SetValue(valid(sp88, -40, 60));
            spinner99.SetValue(valid(sp99, -40, 60));

            for(int i = 0; i <= arrSplit.length - 1; i ++) {
                System.out.println(i + ") " + arrSplit[i]);
            }
        }
    }

    /**
     * Needs a connected service; it is called only from onServiceConnected.
     */
    void loadData() {
        mBluetoothLeService.sendMessage("readConfig", new BluetoothLeService.RequestCallback() {
            @Override
            public void message(String data) {
                updateData(data);
            }
        }, Utils.loading("Загрузка данных...", this));
    }

    /**
     * Clamps and returns text for SetValue(String): valid(150, 1, 120) gives "120" and valid(-50,
     * -40, 60) gives "-40".
     */
    public String valid(int in, int min, int max) {
        if(in > max) {
            return Integer.toString(max);
        } if(in < min) {
            return Integer.toString(min);
        } else {
            return Integer.toString(in);
        }
    }

    /**
     * Same clamp as valid but returns the number, used where the result is a list position.
     */
    public int validInt(int in, int min, int max) {
        if(in > max) {
            in = max;
        } in = Math.max(in, min);
        return in;
    }

    /**
     * Parses the text before the first space, so "25 сек" from a list pick and the bare "25"
     * stored by SetValue(String) both give 25, and "-5 °C" gives -5. getData checks spinner88 for
     * an empty value before calling this.
     */
    public int getNumber(CSpinner s) {
        String st = s.GetValue();
        String[] arrSplit = st.split(" ");
        if(arrSplit.length > 0) {
            return Integer.parseInt((arrSplit[0]));
        }
        try {
            return Integer.parseInt(s.GetValue());
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Writes exactly length hex digits, filling from the right, so only the low length*4 bits
     * count. decToHex(200, 2): 200 & 15 = 8 goes last, 200 >> 4 = 12 gives 'C', result "C8";
     * decToHex(0x15, 1) gives "5".
     */
    public static String decToHex( int dec, int length ) {
        StringBuilder hexBuilder = new StringBuilder( length );
        hexBuilder.setLength( length );
        for( int i = length - 1; i >= 0; --i )
        {
            int j = dec & halfByte;
            hexBuilder.setCharAt( i, hexDigits[ j ] );
            dec >>= numberOfBitsInAHalfByte;
        }
        return hexBuilder.toString();
    }

    /**
     * Builds the config as hex text in the field order that updateData reads it. That is 12
     * two-digit fields plus 4 one-digit fields, 28 characters in all. An empty result means the
     * input was rejected, or not read yet, and nothing should be sent.
     */
    public String getData() {
        String str;
        // Nothing has been read from the device yet, so there is nothing to check or send.
        if (spinner88.GetValue().isEmpty()) return "";
        // The char cast keeps a negative value's low bits: -5 becomes 0xFFFB, and decToHex(…, 2)
        // writes "FB", the signed byte updateData reads back.
        char sp88 = (char) getNumber(spinner88);
        char sp99 = (char) getNumber(spinner99);

        String startTime = buttonStart.getText().toString();
        String[] startTimeSplit = startTime.split(":");

        String endTime = buttonEnd.getText().toString();
        String[] endTimeSplit = endTime.split(":");

        System.out.println(spinner22.GetID());

        int sp22 = spinner22.GetID() + 1;
        int sp33 = spinner33.GetID();
        int sp44 = getNumber(spinner44);
        int sp55 = getNumber(spinner55);
        int sp66_H = spinner66_H.GetID();
        int sp66_L = spinner66_L.GetID();
        int sp77_H = spinner77_H.GetID();
        int sp77_L = spinner77_L.GetID();

        System.out.println(spinner22.GetID());

        int sp77_H_code;
        int sp77_L_code;

        // Turns list positions back into device codes, 0 to 4, 1 to 0, 2 to 6; updateData maps 6
        // and 0 to 2 and 1 and every other code, 4 included, to 0.
        if(sp77_H == 0) sp77_H_code = 0x04;
        else if(sp77_H == 1) sp77_H_code = 0x00;
        else if(sp77_H == 2) sp77_H_code = 0x06;
        else sp77_H_code = sp77_H;

        // Positions 0, 1, 2 become codes 0, 6, 5, the inverse of updateData's 5 to 2 and 6 to 1.
        if(sp77_L == 0) sp77_L_code = 0x00;
        else if(sp77_L == 1) sp77_L_code = 0x06;
        else if(sp77_L == 2) sp77_L_code = 0x05;
        else sp77_L_code = sp77_L;

        String arr22 = decToHex(sp22, 2);
        String arr33 = decToHex(sp33, 2);
        String arr44 = decToHex(sp44, 2);
        String arr55 = decToHex(sp55, 2);
        // One digit each; the H and L digits sit side by side to form the two-digit field that
        // updateData splits by character.
        String arr66_H = decToHex(sp66_H, 1);
        String arr66_L = decToHex(sp66_L, 1);
        String arr77_H = decToHex(sp77_H_code, 1);
        String arr77_L = decToHex(sp77_L_code, 1);
        String arr88 = decToHex(sp88, 2);
        String arr99 = decToHex(sp99, 2);
        String arrSP = decToHex(spinner.GetID(), 2);
        String arr00 = decToHex(0, 2);
        // Hours and minutes are decimal in the button text and go out as hex bytes: "09:30"
        // becomes "09" and "1E".
        String arrStartHour = decToHex(Integer.parseInt(startTimeSplit[0]), 2);
        String arrStartMinute = decToHex(Integer.parseInt(startTimeSplit[1]), 2);
        String arrEndHour = decToHex(Integer.parseInt(endTimeSplit[0]), 2);
        String arrEndMinute = decToHex(Integer.parseInt(endTimeSplit[1]), 2);

        str = arr22 + arr33 + arr44 + arr55 + arr66_H + arr66_L + arr77_H + arr77_L + arr88 + arr99 + arrSP + arr00 + arrStartHour + arrStartMinute + arrEndHour + arrEndMinute;

        // Rejected when spinner88 is at least 4 degrees above spinner99: 20 and 16 fail (20 >=
        // 20), 19 and 16 pass. The toast and empty result mean nothing is sent.
        if(getNumber(spinner88) >= getNumber(spinner99) + 4) {
            Toast.makeText(getApplicationContext(), "Ошибка, порог включения не может быть больше порога выключения.", Toast.LENGTH_LONG).show();
            return "";
        }

        String[] arrSplit = Utils.toStringArray(str);

        for(int i = 0; i <= arrSplit.length - 1; i ++) {
            System.out.println(i + ") " + arrSplit[i]);
        }

        System.out.println("==========================");
        System.out.println("string: " + str);
        return str;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // getData runs before the item id is checked, so its checks and toast apply to whichever
        // item was selected.
        String text = getData();
        if(text.equals("")) return false;
        if (id == R.id.action_save) {
            // The reply's content is not read; any reply shows the saved toast.
            mBluetoothLeService.sendMessage("config " + text, new BluetoothLeService.RequestCallback() {
                @Override
                public void message(String dt) {
                    Toast.makeText(getApplicationContext(), "Сохранено", Toast.LENGTH_LONG).show();
                }
            }, Utils.loading("Сохранение..", this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection);
    }

    /**
     * Wraps an AutoCompleteTextView and its ArrayAdapter as a dropdown. `selected` is the single
     * source of the current value: GetValue returns it, GetID looks it up in the adapter, and both
     * SetValue forms and user picks overwrite it.
     */
    public static class CSpinner {
        protected Activity activity;
        public ArrayAdapter<String> adapter = null;
        public AutoCompleteTextView instance;

        /**
         * addEnd is the unit suffix, left empty for list spinners.
         */
        protected String selected = "", addEnd = "";
        /**
         * No-op until setCallback replaces it.
         */
        protected CSpinner.Callback callback = new CSpinner.Callback();

        public CSpinner(Activity _activity, int id, int min, int max, String _addEnd) {
            activity = _activity;
            instance = activity.findViewById(id);
            addEnd = _addEnd;
            generateAdapter(min, max, _addEnd);
            generateEvent();
        }

        /**
         * List constructor: addEnd stays empty, so SetValue(String) shows the value unchanged.
         */
        public CSpinner(Activity _activity, int id, String[] arr) {
            activity = _activity;
            instance = activity.findViewById(id);
            adapter = new ArrayAdapter<>(
                    activity,
                    R.layout.spinner_list_item,
                    arr
            );
            generateEvent();
        }

        /**
         * id is a list position, clamped by callers first because getItem on a position outside
         * the list throws. Passing false to setText keeps the dropdown from being filtered by the
         * new text.
         */
        public void SetValue(int id) {
            String value = adapter.getItem(id);
            instance.setText(value, false);
            selected = value;
        }

        /**
         * Stores the bare value in `selected` but shows it with the unit, so that getNumber can
         * parse the number back out.
         */
        public void SetValue(String value) {
            selected = value;
            if(!addEnd.isEmpty()) {
                value += " " + addEnd;
            }
            instance.setText(value, false);
        }

        public String GetValue() {
            return selected;
        }

        /**
         * Returns -1 when `selected` is not an item. After SetValue(String) the bare number is not
         * an item, which is why the numeric spinners are read with getNumber instead.
         */
        public int GetID() {
            return adapter.getPosition(selected);
        }

        public void setCallback(Callback c) {
            callback = c;
        }

        protected void generateEvent() {
            instance.setAdapter(adapter);
            instance.setOnItemClickListener((parent, arg1, pos,
                                             id) -> {
                // A user pick stores the full item text, unit included.
                selected = (String) (parent.getItemAtPosition(pos));
                callback.OnSelect(GetID());
            });
        }

        /**
         * Builds one item per integer in min..max; (-40, 60, "°C") gives 101 items, where position
         * = value + 40.
         */
        protected void generateAdapter(int min, int max, String end) {
            List<String> arr = new ArrayList<>();
            while (min <= max) {
                if(end.isEmpty()) {
                    arr.add(Integer.toString(min));
                } else {
                    arr.add(min + " " + end);
                }
                min++;
            }

            adapter = new ArrayAdapter<>(
                    activity,
                    R.layout.spinner_list_item,
                    arr
            );
        }

        /**
         * Base with a no-op OnSelect, which receives the picked position; override it to react to
         * user picks.
         */
        public static class Callback {
            void OnSelect(int id) {}
        }
    }
}
