package com.jalvizo.percoadminbarrier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalvizo.percoadminbarrier.database.DBHelper;
import com.jalvizo.percoadminbarrier.device.DeviceConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import barrier.Barrier;

/** The steps a user takes, shared by the job tests. */
public class Screens {

    /** Lets the link and the screens run for a few seconds of the main looper. */
    public static void settle() {
        // 20 steps of 250 ms is 5 s of looper time. Posts delayed longer than that have not run
        // when this returns.
        for (int i = 0; i < 20; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    public static DBHelper db() {
        // Each call opens a new helper on the test application's database.
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    /** The barrier in range, stored as a scan stores it, with this admin password remembered. */
    public static Barrier stored(String password) {
        Barrier barrier = Barrier.current;
        db().addDevice(barrier.address, barrier.name);
        // With null the password column stays empty, so DeviceConfig asks for one.
        if (password != null) db().updateDevice(barrier.address, "password", password);
        return barrier;
    }

    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Unchecked: if T does not match the started class, the cast fails at the caller, not
            // here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The started screen gets the same intent, so extras such as "address" reach it.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Lays out the rows; without it getChildAt returns null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    /** Taps the stored barrier on the main list, and lets DeviceConfig connect. */
    public static DeviceConfig connect(MainActivity main) {
        tapRow(main, R.id.unlock_fragment, 0);
        return next(main);
    }

    /** A barrier with admin password "admin1", remembered, connected on its screen. */
    public static DeviceConfig connected() {
        // The barrier's own key equals the remembered password, so DeviceConfig connects without
        // prompting.
        stored("admin1").adminKey = "admin1";
        return connect(main());
    }

    public static void typePassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the latest platform AlertDialog (the app's messages and errors). */
    public static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    public static String shownTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The texts of a list row, as its adapter draws it. */
    public static String row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A null convertView makes the adapter build a fresh row, which does not depend on layout.
        View view = list.getAdapter().getView(position, null, list);
        return text(view, R.id.nameTextViewID) + " | " + text(view, R.id.infoTextViewID);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static int count(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // No adapter yet counts as 0 rows, e.g. before the first load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Swipes row P to the left and taps item 0 of the menu that it shows. */
    public static void swipeAndTapDelete(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        shadowOf(list).populateItems();
        View row = list.getChildAt(position);
        // Both events use the row's vertical middle, so they stay on the same row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Down one pixel inside the right edge, up at the left edge 100 ms later: a leftward drag
        // the width of the row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getRight() - 1, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, row.getLeft(), y, 0));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        settle();
    }

    public static void tapCard(DeviceConfig screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.mainGrid)).getChildAt(index).performClick();
        settle();
    }

    /** Opens the screen behind card N of the barrier screen's grid. */
    public static <T extends Activity> T card(DeviceConfig screen, int index) {
        tapCard(screen, index);
        return next(screen);
    }

    /** Taps a view that opens the time picker, and picks this time. */
    public static void pickTime(View opener, int hour, int minute) {
        opener.performClick();
        settle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps a view that opens the date picker, and picks this date (month zero-based). */
    public static void pickDate(View opener, int year, int month, int day) {
        opener.performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    public static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    public static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
