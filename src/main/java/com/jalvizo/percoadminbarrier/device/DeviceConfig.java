/*
 * Runs the control screen for one barrier device: it binds to BluetoothLeService, connects to the
 * device whose address arrives in the "address" intent extra (or comes from the service), and
 * shows that device's name from the database. The service reports progress through the
 * ConnectState callbacks bound in onServiceConnected, which drive the password prompts and, after
 * connecting, OnConnectBLE. OnConnectBLE either sends a pending admin password change or asks for
 * the device state, then turns the reply into the error list behind the warning button. Grid cards
 * open contacts, logs and settings, or request the SIM balance. Every exit goes through
 * closeConnection, which disconnects and restarts MainActivity in a cleared task.
 */
package com.jalvizo.percoadminbarrier.device;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.jalvizo.percoadminbarrier.MainActivity;
import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;
import com.jalvizo.percoadminbarrier.ble.BleCommand;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;
import com.jalvizo.percoadminbarrier.database.DBHelper;
import com.jalvizo.percoadminbarrier.device.contacts.ContactsMain;
import com.jalvizo.percoadminbarrier.device.logs.LogMain;
import com.jalvizo.percoadminbarrier.device.settings.SettingsMain;

import dmax.dialog.SpotsDialog;

import java.util.List;

public class DeviceConfig extends AppCompatActivity {

    /**
     * Created in onCreate; rows from getDeviceInfoByAddress are read by index: index 1 is shown as
     * the device name, and index 2 (or index 1 after an admin password change) is passed to
     * Connect.
     */
    public DBHelper dbHelper;
    GridLayout mainGrid;
    ImageButton warning;
    /**
     * Spinner shown while connecting; OnConnectBLE dismisses it and sets it to null, and
     * cancelling it closes the connection.
     */
    AlertDialog connectProgress;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Comes from the intent extra, from saved instance state, or from the service in UpdateName
     * when still null.
     */
    private String mDeviceAddress;
    /**
     * A non-empty value makes the next OnConnectBLE send "password <value>" instead of the state
     * query; it is cleared right after sending.
     */
    String changeAdminPassword = "";

    /**
     * Latest error labels decoded from the state reply; the warning button's click listener reads
     * them.
     */
    String[] errors = new String[]{};

    /**
     * Set by OnDisconnect while a password prompt is open, and reset by the next accepted
     * password.
     */
    boolean reconnect = false;

    boolean bIsClosed = false;

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The row is read before the service is stored; an empty list means the address is not
            // in the database.
            List<String> device = dbHelper.getDeviceInfoByAddress(mDeviceAddress);

            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            // With a stored row, the service connects using the row's index 2 value; with no row,
            // no Connect call is made and OnConnectBLE runs straight away.
            if (device.size() != 0) {
                mBluetoothLeService.Connect(mDeviceAddress, device.get(2));
            } else {
                OnConnectBLE();
            }

            // Runs again now that the service is set, so a missing address can be taken from the
            // service.
            UpdateName();

            // Registers the callbacks the service invokes during connection; tryPassConnect lives
            // in this listener, so each binding starts with it false.
            mBluetoothLeService.Bind(new BluetoothLeService.ConnectState() {
                // Stays false until a password has been submitted once; after that, every new
                // password request first shows the wrong-password toast.
                boolean tryPassConnect = false;

                @Override
                public void OnConnect() {
                    OnConnectBLE();
                }

                @Override
                public void OnChangePassword() {
                    // The service asks for a new admin password. Null input closes the connection;
                    // an invalid one only shows an error and dismisses the prompt; a valid one is
                    // saved, used for a fresh Connect, and queued in changeAdminPassword for
                    // OnConnectBLE to send.
                    Utils.RequestPassword(DeviceConfig.this, R.string.title_new_password_admin, new Utils.CallbackPass() {
                        @Override
                        public void Positive(String pass, DialogInterface dialog) {
                            // Cleared before the input is handled, so OnDisconnect no longer
                            // treats this prompt as pending.
                            mBluetoothLeService.bRequestPassword = false;

                            if (pass == null) {
                                closeConnection();
                            } else {
                                if (validPass(pass)) {
                                    List<String> device = dbHelper.getDeviceInfoByAddress(mDeviceAddress);
                                    dbHelper.updateDevice(mDeviceAddress, "password", pass);
                                    mBluetoothLeService.Connect(mDeviceAddress, device.get(1));
                                    changeAdminPassword = pass;
                                }
                            }

                            dialog.dismiss();

                            System.out.println("Change password");
                        }

                        @Override
                        public void Negative(DialogInterface dialog) {
                            dialog.dismiss();
                            closeConnection();
                        }
                    });
                }

                // Accepts only a non-empty string of ASCII letters and digits and shows an error
                // dialog for each rejected case; for example "abc123" passes, while "abc 12" fails
                // because of the space.
                boolean validPass(String pass) {
                    if (pass.length() == 0) {
                        Utils.ShowErrorMessage(getString(R.string.password_should_be_no_empty), DeviceConfig.this);
                        return false;
                    }

                    if (!pass.matches("[A-Za-z0-9]+")) {
                        Utils.ShowErrorMessage(getString(R.string.password_should_be_), DeviceConfig.this);

                        return false;
                    }

                    return true;
                }

                @Override
                public void OnRequestPassword() {
                    // A repeated request after a submitted password means the previous one was
                    // refused.
                    if (tryPassConnect) {
                        Toast.makeText(getApplicationContext(), R.string.error_pass_type,
                                Toast.LENGTH_LONG).show();
                    }

                    Utils.RequestPassword(DeviceConfig.this, R.string.title_password, new Utils.CallbackPass() {
                        @Override
                        public void Positive(String pass, DialogInterface dialog) {
                            mBluetoothLeService.bRequestPassword = false;

                            if (pass == null) {
                                closeConnection();
                            } else {
                                // The typed password is stored before connecting, so it is reused
                                // on the next visit through the row's stored values.
                                dbHelper.updateDevice(mDeviceAddress, "password", pass);
                                mBluetoothLeService.Connect(mDeviceAddress, pass);

                                // The state query is sent with the service's CheckPass callback
                                // unless a disconnect happened during the prompt; either way the
                                // reconnect flag is consumed here.
                                if (!reconnect)
                                    mBluetoothLeService.sendMessage(BleCommand.IsOpen, mBluetoothLeService.CheckPass());
                                reconnect = false;

                                tryPassConnect = true;
                            }

                            dialog.dismiss();
                        }

                        @Override
                        public void Negative(DialogInterface dialog) {
                            dialog.dismiss();
                            closeConnection();
                        }
                    });
                }

                @Override
                public void OnDisconnect() {
                    // A disconnect during a pending password prompt is recorded, so the next
                    // accepted password (only that one) skips the immediate "isOpen" send.
                    if (mBluetoothLeService.bRequestPassword)
                        reconnect = true;
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // May be null when started without the extra; then no spinner is shown and the address is
        // filled in later by UpdateName.
        mDeviceAddress = getIntent().getStringExtra("address");
        dbHelper = new DBHelper(getApplicationContext());

        if (connectProgress == null) {
            if (mDeviceAddress != null) {
                connectProgress = loadingFinish(getString(R.string.connecting_to_device));
                connectProgress.show();
            }
        }

        setContentView(R.layout.activity_device_config);

        warning = findViewById(R.id.warning);
        warning.setVisibility(View.GONE);
        // Builds a numbered list from the current errors; for two errors A and B the message is
        // "\n\t1) A\n\t2) B", and with none it is empty.
        warning.setOnClickListener(v -> {
            String msg = "";

            if (errors.length > 0) {
                for (int i = 0; i <= (errors.length - 1); i++) {
                    msg += "\n\t" + (i + 1) + ") " + errors[i];
                }
            }

            ShowMessage(getString(R.string.errors), msg);
        });

        mainGrid = findViewById(R.id.mainGrid);

        // Cards must already be inflated, because setSingleEvent attaches listeners by child
        // index.
        setSingleEvent(mainGrid);

        UpdateName();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Binding comes last because the service callbacks touch views and dbHelper set up above.
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Called from onCreate, where the service is usually not yet bound, and again from
     * onServiceConnected. It takes the address from the service when none was given, then shows
     * index 1 of the device row as the title.
     */
    void UpdateName() {
        if (mDeviceAddress == null) {
            if (mBluetoothLeService != null) {
                mDeviceAddress = mBluetoothLeService.GetAddress();
            }
        }

        if (mDeviceAddress != null) {
            List<String> device = dbHelper.getDeviceInfoByAddress(mDeviceAddress);
            TextView textGrid = findViewById(R.id.textGrid);
            textGrid.setText(device.get(1));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService call in onCreate, whether or not the service has connected.
        unbindService(mServiceConnection);
    }

    /**
     * Called when the service reports a connection, or directly when the device has no database
     * row. It has two modes: send a queued admin password change, or query the device state after
     * a short delay.
     */
    public void OnConnectBLE() {
        // The password mode returns early, so no state query is made and the connect spinner is
        // left as is; both the dialog's Ok button and cancelling it close the connection.
        if (!changeAdminPassword.equals("")) {
            mBluetoothLeService.sendMessage("password " + changeAdminPassword, new BluetoothLeService.RequestCallback() {
                @Override
                public void finish() {
                    AlertDialog msgProgress = new AlertDialog.Builder(DeviceConfig.this).setNeutralButton("Ok",
                            (dialog, which) -> {
                                closeConnection();
                            }).create();

                    msgProgress.setTitle(getString(R.string.password_is_changed));
                    msgProgress.setMessage(getString(R.string.admin_password_is_successfully_cnaged));
                    msgProgress.show();
                    msgProgress.setOnCancelListener(dialog -> closeConnection());
                }
            });

            changeAdminPassword = "";

            return;
        }

        // The spinner is dismissed only once; later calls find it null.
        if (connectProgress != null) {
            connectProgress.dismiss();
            connectProgress = null;
        }

        // Request the device state with a short delay after connecting
        new Handler().postDelayed(() -> mBluetoothLeService.sendMessage(BleCommand.IsOpen, new BluetoothLeService.RequestCallback() {
            @Override
            public void message(String text) {
                // The payload is the text between the first and second "!", for example
                // "x!payload!y" gives "payload"; a reply with no "!" leaves it empty.
                String messageCh = "";
                try {
                    messageCh = text.split("!")[1];
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                // Fields 3, 4 and 5 are parsed as hexadecimal, so "0A" becomes 10; a missing or
                // non-hex field stays 0.
                String[] stateFields = Utils.toStringArray(messageCh);
                int req0x0003 = 0;
                try {
                    req0x0003 = Integer.parseInt(stateFields[3], 16);
                } catch (Exception e) {
                }

                int req0x0004 = 0;
                try {
                    req0x0004 = Integer.parseInt(stateFields[4], 16);
                } catch (Exception e) {
                }

                int req0x0005 = 0;
                try {
                    req0x0005 = Integer.parseInt(stateFields[5], 16);
                } catch (Exception e) {
                }

                String[] listReq0x0003 = new String[]{};
                String[] listReq0x0004 = new String[]{};
                String[] listReq0x0005 = new String[]{};

                // Each status value is turned into labels by Utils.getMaskData with the label
                // array that follows it; if any call throws, the lists not yet filled stay empty.
                try {
                    listReq0x0003 = Utils.getMaskData(req0x0003,
                            new String[]{"провод датчика Холла",
                                    "неисправность концевых датчиков",
                                    "стопор",
                                    "превышено время движения, превышено допустимое время движения из одного положение в другое",
                                    "неисправность комммуникации с сопроцессором по SPI",
                                    "авария при старте концевиков - при старте нет положения CLOSE",
                                    "наехали на препятствие — не является аппаратной ошибкой, теперь дублируется байтом SHL_SAFEGUARD_BLE_.safguard",
                                    "не сошлось CRC по Spi на плате, нет обмена",
                                    "ошибка на slave устройстве",
                            });

                    listReq0x0004 = Utils.getMaskData(req0x0004,
                            new String[]{"провод датчика Холла",
                                    "неисправность концевых датчиков",
                                    "стопор",
                                    "превышено время движения, превышено допустимое время движения из одного положение в другое",
                                    "неисправность комммуникации с сопроцессором по SPI",
                                    "авария при старте концевиков - при старте нет положения CLOSE",
                                    "наехали на препятствие — не является аппаратной ошибкой, теперь дублируется байтом SHL_SAFEGUARD_BLE_.safguard",
                                    "не сошлось CRC по Spi на плате, нет обмена",
                                    "ошибка на slave устройстве"
                            });

                    listReq0x0005 = Utils.getMaskData(req0x0005,
                            new String[]{"аппаратная ошибка",
                                    "предельное время перекрытия фотодатчиков (нет закрытия в течении зад времени из за PH1)",
                                    "вскрытие корпуса",
                                    "пониженное напряжение питания",
                                    "",
                                    "",
                                    "",
                                    "термонагреватель включен"
                            });
                } catch (Exception e) {
                }

                // The labels of all three status fields are joined into one list, in field order.
                String[] errorList = Utils.concat(listReq0x0003, listReq0x0004, listReq0x0005);

                // An empty result clears the stored errors and hides the warning; otherwise the
                // warning becomes visible and its click shows this list.
                if (errorList.length == 0) {
                    errors = new String[]{};
                    warning.setVisibility(View.GONE);
                    System.out.println("Нет ошибок!");
                } else {
                    warning.setVisibility(View.VISIBLE);
                    errors = errorList;
                    for (int i = 0; i <= (errorList.length - 1); i++) {
                        System.out.println(i + ") " + errorList[i]);
                    }
                }
            }
        }), 500);
    }


    /**
     * Shared exit path for the back button, the quit menu item, the spinner's cancel, refused or
     * cancelled password prompts, and a completed admin password change.
     */
    public void closeConnection() {
        // The service may be unbound at this point, in which case only the screen is closed.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.Disconnect();
        }

        bIsClosed = true;

        finish();

        Intent intent = new Intent(this, MainActivity.class);

        // NEW_TASK with CLEAR_TASK drops the existing back stack, so MainActivity starts fresh as
        // the only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_quit) {
            closeConnection();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back does not just pop this screen; it also disconnects the device and resets navigation.
     */
    @Override
    public void onBackPressed() {
        closeConnection();
    }

    /**
     * Casts every grid child to CardView and maps its position to an action: 0 contacts, 1 balance
     * request, 2 logs, 3 settings; any other position does nothing.
     */
    private void setSingleEvent(GridLayout mainGrid) {
        for (int i = 0; i < mainGrid.getChildCount(); i++) {
            CardView cardView = (CardView) mainGrid.getChildAt(i);
            final int finalI = i;
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The press highlight and the reset below both apply only in day mode.
                    if (!Utils.nightModeOn(getApplicationContext())) {
                        // The press highlight only replaces the default white card in day mode.
                        if (cardView.getCardBackgroundColor().getDefaultColor() == Color.WHITE) {
                            cardView.setCardBackgroundColor(Color.parseColor("#e4e9ef"));
                        }
                    }

                    switch (finalI) {
                        case 0:
                            Intent intentContacts = new Intent(DeviceConfig.this, ContactsMain.class);
                            intentContacts.putExtra("address", mDeviceAddress);
                            startActivity(intentContacts);
                            break;
                        case 1: {
                            // The third argument is the loading dialog shown while the request
                            // runs.
                            mBluetoothLeService.sendMessage("readBalance", new BluetoothLeService.RequestCallback() {
                                // Once the raw reply "ERR_SIM" has been seen, any decoded text
                                // that arrives later is not shown as a balance.
                                boolean errorTrigger = false;

                                @Override
                                public void decodeMessage(String text) {
                                    super.decodeMessage(text);
                                    if (!errorTrigger) {
                                        ShowMessage("Баланс", text);
                                    }
                                }

                                @Override
                                public void rawMessage(String text) {
                                    super.rawMessage(text);

                                    if (text.equals("ERR_SIM")) {
                                        errorTrigger = true;
                                        ShowMessage("Баланс", "Не удалось получить баланс, возможно проблемы с SIM-картой.");
                                    }
                                }
                            }, Utils.loading("Получаем баланс", DeviceConfig.this));
                            break;
                        }
                        case 2: {
                            Intent MyIntent = new Intent(DeviceConfig.this, LogMain.class);
                            MyIntent.putExtra("address", mDeviceAddress);
                            startActivity(MyIntent);
                            break;
                        }
                        case 3: {
                            Intent settingsIntent = new Intent(DeviceConfig.this, SettingsMain.class);
                            settingsIntent.putExtra("address", mDeviceAddress);
                            startActivity(settingsIntent);
                            break;
                        }
                        default:
                            break;
                    }

                    if (!Utils.nightModeOn(getApplicationContext())) {
                        // After 200 ms the card goes back to white, so the highlight only flashes.
                        new Handler().postDelayed(() -> {
                            cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
                        }, 200);

                        System.out.println("This is activity from card item index  " + finalI);
                    }
                }
            });
        }
    }

    /**
     * Plain informational dialog with a single Ok button that just closes it.
     */
    public void ShowMessage(String title, String message) {
        AlertDialog msgProgress = new AlertDialog.Builder(this).setNeutralButton("Ok", null).create();
        msgProgress.setTitle(title);
        msgProgress.setMessage(message);
        msgProgress.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the address across activity recreation.
        outState.putString("address", mDeviceAddress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onRestoreInstanceState runs after onCreate, so this value replaces the one read from the
        // intent.
        mDeviceAddress = savedInstanceState.getString("address");
    }

    /**
     * Builds the connect spinner; cancelling it, for example with the back key, goes through
     * closeConnection.
     */
    public AlertDialog loadingFinish(String message) {
        return new SpotsDialog.Builder()
                .setContext(this)
                .setTheme(R.style.Custom)
                .setMessage(message)
                .setCancelListener(dialog -> {
                    closeConnection();
                })
                .build();
    }
}
