package com.jalvizo.percoadminbarrier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalvizo.percoadminbarrier.database.DBHelper;
import com.jalvizo.percoadminbarrier.device.DeviceConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import barrier.Barrier;

/** The steps a user takes, shared by the job tests. */
public class Screens {

    /** Lets the link and the screens run for a few seconds of the main looper. */
    public static void settle() {
        for (int i = 0; i < 20; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    public static DBHelper db() {
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    /** The barrier in range, stored as a scan stores it, with this admin password remembered. */
    public static Barrier stored(String password) {
        Barrier barrier = Barrier.current;
        db().addDevice(barrier.address, barrier.name);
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
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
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

    public static CharSequence shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    public static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
