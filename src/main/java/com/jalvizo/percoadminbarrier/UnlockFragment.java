/*
 * Shows the saved devices in a swipeable list and lets the user open or delete one. onAttach keeps
 * a weak reference to the host MainActivity. onCreateView, which the fragment lifecycle runs
 * later, resolves it into mainActivity, builds the swipe menu and calls updateList. updateList
 * reloads rows from mainActivity.dbHelper into parallel address, name and description collections
 * and sets a fresh adapter. A row tap connects to the address at the same index, and the delete
 * action removes that address from the database and reloads.
 */
package com.jalvizo.percoadminbarrier;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jalvizo.percoadminbarrier.adapter.DeviceListArrayAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UnlockFragment extends Fragment{

    private MainActivity mainActivity;
    private WeakReference<MainActivity> activity;

    SwipeMenuListView swipeMenuListView;
    /**
     * Runs parallel to deviceListNames and deviceListAddress: entry i belongs to the same database
     * row, and a null description is stored as an empty string.
     */
    public String[] deviceListDescription;
    public List<String> deviceListNames;
    public List<String> deviceListAddress;
    private List<List<String>> deviceList;

    public MessageHandler msgHandler;

    public UnlockFragment() {
        // Required empty public constructor
    }

    public static UnlockFragment newInstance() {
        UnlockFragment fragment = new UnlockFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds all three collections from scratch, so calling it again after a delete leaves no
     * stale entries. Each row is read by index: 0 is the address, 1 the name and 3 the
     * description. It needs mainActivity and swipeMenuListView, so it can only run once
     * onCreateView has set both.
     */
    public void updateList(){
        deviceListNames     = new ArrayList<>();
        deviceListAddress   = new ArrayList<>();

        deviceList = mainActivity.dbHelper.getDeviceList();
        deviceListDescription = new String[deviceList.size()];
        for ( int i = 0; i <= deviceList.size()-1; i++){
            List<String> dev = deviceList.get(i);
            System.out.println(dev.get(0));
            System.out.println(dev.get(1));
            deviceListAddress.add(dev.get(0));
            deviceListNames.add(dev.get(1));
            // The adapter calls equals on each description, so a null becomes an empty string,
            // which also makes the row show the address instead.
            if (dev.get(3) != null)
                deviceListDescription[i] = dev.get(3);
            else
                deviceListDescription[i] = "";
        }

        String[] listNames = new String[deviceListNames.size()];
        listNames = deviceListNames.toArray(listNames);

        String[] listAddress = new String[deviceListAddress.size()];
        listAddress = deviceListAddress.toArray(listAddress);

        DeviceListArrayAdapter adapter = new DeviceListArrayAdapter(mainActivity, listNames, listAddress, deviceListDescription);
        swipeMenuListView.setAdapter(adapter);
    }

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel; 90 dp at density 2.0 gives
     * 180.5, cast to 180.
     */
    public int dp2px(float dp) {
        return (int) (dp * mainActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unlock, container, false);
        // Resolved here because activity is only set once onAttach has run.
        mainActivity = activity.get();


        SwipeMenuCreator creator = menu -> {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    mainActivity);
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(dp2px(90));
            // set a icon
            deleteItem.setIcon(R.drawable.ic_remove);
            // set item title color and fontsize
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setTitleSize(18);
            // add to menu
            menu.addMenuItem(deleteItem);
        };

        swipeMenuListView = v.findViewById(R.id.listView);
        swipeMenuListView.setMenuCreator(creator);
        // Position i indexes deviceListAddress directly; this holds because updateList adds
        // addresses in the adapter's row order.
        swipeMenuListView.setOnItemClickListener(
                (adapterView, view, i, l) -> openDevice(deviceListAddress.get(i)));
        swipeMenuListView.setOnMenuItemClickListener((position, menu, index) -> {
            switch (index) {
                // Only one menu item is created, so index 0 is the delete action; reloading
                // afterwards keeps positions in step with the database.
                case 0:
                    // delete
                    mainActivity.dbHelper.deleteDevice(deviceListAddress.get(position));
                    updateList();
                    break;
            }
            return false;
        });

        // set swipe direction
        swipeMenuListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        updateList();


        msgHandler = new MessageHandler(this);
        return v;
    }

    private void openDevice(String address){
        mainActivity.connect(address);
    }

    /**
     * Holds the fragment through a WeakReference so a queued message cannot keep a destroyed
     * fragment alive; handleMessage returns once it has been cleared.
     */
    public static class MessageHandler extends Handler {

        public static final int TASK_STARTED = 0;
        public static final int TASK_FINISHED = 1;

        private final WeakReference<UnlockFragment> fragment;

        public MessageHandler(UnlockFragment fragment){
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            UnlockFragment fragment = this.fragment.get();
            if(fragment == null){
                return;
            }

            switch (msg.what){
                case MessageHandler.TASK_STARTED:

                    break;

                case MessageHandler.TASK_FINISHED:

                    break;
            }
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a MainActivity.
        this.activity = new WeakReference<>((MainActivity)activity);
    }

}
