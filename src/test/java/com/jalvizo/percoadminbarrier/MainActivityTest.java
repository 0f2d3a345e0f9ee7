/*
 * Robolectric tests that drive the start screen through the shared Screens steps against the
 * simulated barrier in Barrier.current: listing stored barriers, adding one by scan, deleting one
 * by swipe, and returning home when the link drops.
 */
package com.jalvizo.percoadminbarrier;

import static com.jalvizo.percoadminbarrier.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import barrier.Barrier;

/** Jobs 1, 2, 3 and 15: the stored barriers, the scan that adds one, delete, link lost. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsStoredBarriersWithDescriptionOrElseAddress() {
        // The simulated barrier is stored without a password, then a second barrier gets a
        // description; rows follow insertion order.
        stored(null);
        db().addDevice("C4:4F:33:0A:12:7C", "Gate-2");
        db().updateDevice("C4:4F:33:0A:12:7C", "description", "Въезд");
        MainActivity main = main();
        assertEquals(2, count(main, R.id.unlock_fragment));
        // A row reads name | info: the first has no description, so its address fills the info
        // field, while the second shows its description.
        assertEquals("Barrier-01 | C4:4F:33:0A:12:7B", row(main, R.id.unlock_fragment, 0));
        assertEquals("Gate-2 | Въезд", row(main, R.id.unlock_fragment, 1));
    }

    @Test
    public void scanAddsTheTappedBarrierToTheList() {
        // Built directly rather than through main(), so the same controller can pause and resume
        // it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(0, count(main, R.id.unlock_fragment));
        menu(main, R.id.action_scan);
        DeviceSelection scan = next(main);
        assertEquals(string(R.string.scanning), text(scan, R.id.textViewScanStatus));
        // The scan finds exactly one device, the simulated barrier.
        assertEquals(1, count(scan, R.id.listView_deviceselection));
        tapRow(scan, R.id.listView_deviceselection, 0);
        assertTrue(scan.isFinishing());
        // Pause and resume run onResume, which reloads the list from the database the scan wrote
        // to.
        controller.pause().resume();
        assertEquals("Barrier-01 | C4:4F:33:0A:12:7B", row(main, R.id.unlock_fragment, 0));
    }

    @Test
    public void swipeLeftDeletesTheBarrier() {
        stored(null);
        MainActivity main = main();
        swipeAndTapDelete(main, R.id.unlock_fragment, 0);
        assertEquals(0, count(main, R.id.unlock_fragment));
        assertTrue(db().getDeviceList().isEmpty());
    }

    @Test
    public void lostLinkReturnsToTheMainScreen() {
        connected();
        // Dropping the link from the barrier's side must start MainActivity with the lostConnect
        // extra set.
        Barrier.current.dropLink();
        settle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("lostConnect", false));
    }
}
