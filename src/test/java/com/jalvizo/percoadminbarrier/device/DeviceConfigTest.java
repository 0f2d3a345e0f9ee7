/*
 * Robolectric tests of connecting to the simulated barrier and of the Bluetooth link under
 * DeviceConfig: admin password stored, typed, mistyped or newly set, warning flags, quit, the
 * balance card, a write refused as busy, failed connects, and commands queued in order. Screens
 * steps drive the screens, and the shadow of the barrier's BluetoothDevice exposes the GATT
 * clients the service opened.
 */
package com.jalvizo.percoadminbarrier.device;

import static com.jalvizo.percoadminbarrier.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.view.ViewGroup;

import com.jalvizo.percoadminbarrier.MainActivity;
import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.ble.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import barrier.Barrier;
import barrier.BarrierHostApp;

/**
 * Job 4: connect with the admin password stored, typed, mistyped, or set anew; job 5: balance;
 * and the link that every job runs on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

    /**
     * True while the latest dialog is shown and holds the password field, meaning the app is
     * asking for the admin password.
     */
    private static boolean prompting() {
        return ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null;
    }

    /** The link client of the service's latest connect. */
    private static BluetoothGatt link() {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(Barrier.current.address)).getBluetoothGatts();
        // Each connect opens a new client, so the last in the list is the current one.
        return gatts.get(gatts.size() - 1);
    }

    @Test
    public void storedPasswordConnectsToTheBarrierScreen() {
        DeviceConfig screen = connected();
        assertEquals("Barrier-01", text(screen, R.id.textGrid));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(visible(screen, R.id.warning));
    }

    @Test
    public void noStoredPasswordAsksForItAndAWrongOneAgain() {
        // The barrier has an admin key but none is stored, so the app asks; a wrong entry shows an
        // error toast and asks again, and the right one is saved to the database.
        stored(null).adminKey = "admin1";
        DeviceConfig screen = connect(main());
        assertTrue(prompting());
        typePassword("wrong1");
        assertEquals(string(R.string.error_pass_type), toast());
        assertTrue(prompting());
        typePassword("admin1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("admin1", db().getDeviceInfoByAddress(Barrier.current.address).get(2));
        assertEquals("Barrier-01", text(screen, R.id.textGrid));
    }

    @Test
    public void barrierWithoutPasswordGetsANewAdminPassword() {
        // This barrier has no admin key, so the typed password becomes its new one; the app
        // confirms, stores it, and the neutral button goes back to the main screen.
        Barrier barrier = stored(null);
        DeviceConfig screen = connect(main());
        assertTrue(prompting());
        typePassword("newAdmin7");
        assertEquals("newAdmin7", barrier.adminKey);
        assertEquals(string(R.string.admin_password_is_successfully_cnaged), shownMessage());
        assertEquals("newAdmin7", db().getDeviceInfoByAddress(barrier.address).get(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flagsOfTheStateReplyShowTheWarningList() {
        // Set bits in the state flags make the warning visible; its message numbers one line per
        // set bit across the flag bytes, so bits 0 and 2 of the first byte and bit 3 of the third
        // give three items.
        Barrier.current.flags[0] = 0b101;
        Barrier.current.flags[2] = 0b1000;
        DeviceConfig screen = connected();
        assertTrue(visible(screen, R.id.warning));
        screen.findViewById(R.id.warning).performClick();
        assertEquals("\n\t1) провод датчика Холла\n\t2) стопор\n\t3) пониженное напряжение питания", shownMessage());
    }

    @Test
    public void quitDisconnectsAndReturnsToTheMainScreen() {
        DeviceConfig screen = connected();
        menu(screen, R.id.action_quit);
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void balanceCardShowsTheBalanceOrTheSimError() {
        DeviceConfig screen = connected();
        // Card 1 of the grid asks for the balance; setting simError makes the same card show the
        // SIM error instead.
        tapCard(screen, 1);
        assertEquals("Баланс", shownTitle());
        assertEquals("Баланс 150 руб.", shownMessage());

        Barrier.current.simError = true;
        tapCard(screen, 1);
        assertEquals("Не удалось получить баланс, возможно проблемы с SIM-картой.", shownMessage());
    }

    @Test
    public void aCommandRefusedWhileTheRadioIsBusyIsSentAgain() {
        DeviceConfig screen = connected();
        // The first write is refused as busy, then writes succeed; the balance still arrives, so
        // the command was sent again.
        shadowOf(link()).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        ((ViewGroup) screen.findViewById(R.id.mainGrid)).getChildAt(1).performClick();
        shadowOf(link()).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        settle();
        assertEquals("Баланс 150 руб.", shownMessage());
    }

    @Test
    public void aConnectThatFailsClosesItsLinkAndTheNextConnectRuns() {
        Barrier barrier = Barrier.current;
        BluetoothLeService service = BarrierHostApp.service;
        // Status 62: the link could not be set up.
        barrier.connectFailure = 62;
        // The first connect fails with status 62, and the service closes that client.
        service.Connect(barrier.address, barrier.name);
        settle();
        assertTrue(shadowOf(link()).isClosed());

        barrier.connectFailure = 0;
        // Next, the connect succeeds but service discovery fails, and that client is closed too.
        barrier.discoveryFailure = true;
        service.Connect(barrier.address, barrier.name);
        settle();
        assertTrue(shadowOf(link()).isClosed());

        barrier.discoveryFailure = false;
        service.Connect(barrier.address, barrier.name);
        settle();
        // The third connect stays up, after three clients in total, one per attempt.
        assertTrue(shadowOf(link()).isConnected());
        assertEquals(3, shadowOf(link().getDevice()).getBluetoothGatts().size());
    }

    @Test
    public void commandsQueuedBehindAReplyInChunksGoOutInTheirOrder() {
        connected();
        // The balance comes in two chunks, while the other four wait.
        List<String> done = new ArrayList<>();
        // Five commands are queued at once; each callback records its command on finish, and the
        // recorded order must match the send order.
        List<String> commands = List.of("readBalance", "readTime", "readModeGSM", "version", "readBalanceUSD");
        for (String command : commands)
            BarrierHostApp.service.sendMessage(command, new BluetoothLeService.RequestCallback() {
                @Override
                public void finish() {
                    done.add(command);
                }
            });
        settle();
        assertEquals(commands, done);
    }
}
