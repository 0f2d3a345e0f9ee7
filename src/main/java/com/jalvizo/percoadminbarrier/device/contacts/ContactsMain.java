/*
 * Shows the contact list stored on a barrier, read and changed through the bound
 * BluetoothLeService. Once the service connects, loadData sends the read command, collects each
 * non-empty reply, and its finish callback builds a new ContactListAdapter for the swipe list.
 * Adding and deleting one contact go through sendChange, which reads the whole list again after
 * the barrier answers, while delete-all only clears the shown list. The search box filters
 * whichever adapter is current.
 */
package com.jalvizo.percoadminbarrier.device.contacts;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.textfield.TextInputEditText;
import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;
import com.jalvizo.percoadminbarrier.adapter.ContactListAdapter;
import com.jalvizo.percoadminbarrier.ble.BleCommand;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The barrier's contact list: read one contact per reply, searched, added, deleted one by one
 * (swipe) or all at once.
 */
public class ContactsMain extends AppCompatActivity {

    SwipeMenuListView swipeMenuListView;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every request to the
     * barrier goes through it.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * Replaced by showList on every reload, so search and swipe always act on the latest list;
     * null until the first list is shown.
     */
    private ContactListAdapter adapter;
    private List<String> contactList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_main);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_contacts);

        swipeMenuListView = findViewById(R.id.listView);

        // Each row gets one red delete item 90 dp wide; dp is turned into pixels with the screen
        // density and rounded by adding 0.5 before the cast, e.g. at density 2.0, 90 * 2.0 + 0.5 =
        // 180.5 becomes 180 px.
        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(this);
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth((int) (90 * getResources().getDisplayMetrics().density + 0.5f));
            deleteItem.setIcon(R.drawable.ic_remove);
            menu.addMenuItem(deleteItem);
        };
        swipeMenuListView.setMenuCreator(creator);
        // The menu holds only the delete item, so index is not checked; the row's text comes from
        // the adapter at that position, and returning false lets the menu close.
        swipeMenuListView.setOnMenuItemClickListener((position, menu, index) -> {
            deleteContact(adapter.nameArray.get(position));
            return false;
        });
        swipeMenuListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; the list is loaded only from
        // onServiceConnected, once the binding is made.
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothLeService.Bind(null);
            loadData();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindService(mServiceConnection);
    }

    /**
     * Each contact comes as its own UCS-2 reply; the list is shown once the barrier has no more.
     */
    public void loadData() {
        // A new list for each read, so a reload does not append to the previous result.
        contactList = new ArrayList<>();

        BluetoothLeService.RequestCallback rq = new BluetoothLeService.RequestCallback() {
            @Override
            public void onInit() {
                bRequestNext = true;
            }

            @Override
            public void decodeMessage(String msg) {
                // Empty replies are dropped, so they never become blank rows.
                if (!msg.equals(""))
                    contactList.add(msg);
            }

            @Override
            public void finish() {
                // The list is shown once, when the whole read is done, not after each reply.
                showList(contactList.toArray(new String[0]));
            }
        };
        mBluetoothLeService.sendMessage(BleCommand.ReadNumber, rq, Utils.loading(getString(R.string.please_wait), this));
    }

    void showList(String[] contacts) {
        adapter = new ContactListAdapter(this, contacts);
        swipeMenuListView.setAdapter(adapter);
    }

    /**
     * Sends a command that changes the list, and reads the list again once the barrier answers.
     */
    void sendChange(String command) {
        // Only message is overridden: the reply's text is not checked, and any reply triggers a
        // full reload that replaces the adapter.
        mBluetoothLeService.sendMessage(command, new BluetoothLeService.RequestCallback() {
            @Override
            public void message(String msg) {
                loadData();
            }
        }, Utils.loading(getString(R.string.please_wait), this));
    }

    /**
     * The number is the first token, or the second after a "*" marker, as ContactListAdapter shows it.
     */
    void deleteContact(String contact) {
        // For a row "* 79001234567 name" the tokens are "*", "79001234567", ..., so the second is
        // taken; for "79001234567 name" the first is. A text with no space gives one token, the
        // whole text.
        String[] contactSplit = contact.split(" ");
        String number = contactSplit[0].contains("*") ? contactSplit[1] : contactSplit[0];
        sendChange(BleCommand.DeleteContact + " " + number);
    }

    void addContactDialog() {
        View view = getLayoutInflater().inflate(R.layout.activity_contact_edit, null);
        TextInputEditText numberPhone = view.findViewById(R.id.numberPhone);
        TextInputEditText editName = view.findViewById(R.id.editName);

        new AlertDialog.Builder(this)
                .setTitle(R.string.title_contacts_add)
                .setView(view)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // Utils.numberPhone returns null for a number it rejects; the tests show it
                    // strips signs and spaces and keeps 11 to 13 digits, e.g. "+7 (900) 123-45-67"
                    // becomes "79001234567".
                    String number = Utils.numberPhone(Objects.requireNonNull(numberPhone.getText()).toString());
                    // Trimmed first, so a name of only spaces counts as empty.
                    String name = Objects.requireNonNull(editName.getText()).toString().trim();
                    if (number == null) {
                        Utils.ShowErrorMessage(getString(R.string.incorrect_phone_number), this);
                    } else if (name.isEmpty()) {
                        Utils.ShowErrorMessage(getString(R.string.name_should_be_no_empty), this);
                    } else {
                        try {
                            // The name goes out as UCS-2 text, the encoding the read replies use;
                            // if encoding fails its message is shown and nothing is sent.
                            sendChange("add " + number + " " + Utils.UTF8ToUcs2(name));
                        } catch (UnsupportedEncodingException e) {
                            Utils.ShowErrorMessage(e.getMessage(), this);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void deleteAllDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.question_about_delete_all_contacts)
                .setPositiveButton(R.string.yes, (dialog, which) ->
                        mBluetoothLeService.sendMessage(BleCommand.DeleteAllContacts, new BluetoothLeService.RequestCallback() {
                            @Override
                            public void message(String msg) {
                                // After delete-all the list is cleared locally, not read again
                                // from the barrier.
                                showList(new String[0]);
                            }
                        }, Utils.loading(getString(R.string.deleting), this)))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_contact, menu);
        // Every keystroke filters the current adapter; before the first list is shown there is
        // nothing to filter, and submit returns false so the SearchView's own handling applies.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                if (adapter != null) adapter.getFilter().filter(text);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemClicked = item.getItemId();
        if (itemClicked == R.id.action_add) {
            addContactDialog();
            return true;
        }
        if (itemClicked == R.id.delete_all) {
            deleteAllDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
