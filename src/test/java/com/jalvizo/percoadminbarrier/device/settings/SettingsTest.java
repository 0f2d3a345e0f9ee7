package com.jalvizo.percoadminbarrier.device.settings;

import static com.jalvizo.percoadminbarrier.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvizo.percoadminbarrier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import barrier.Barrier;

/** Jobs 8 to 14: the settings list and its six screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsMain settings() {
        return card(connected(), 3);
    }

    /**
     * Row positions 0 to 5 open the time, access, config, SIM, GSM and template screens, as
     * listOpensItsSixScreens checks.
     */
    private static <T extends Activity> T open(int position) {
        SettingsMain settings = settings();
        tapRow(settings, R.id.listView, position);
        return next(settings);
    }

    private static void type(Activity screen, int field, String text, int button) {
        ((TextView) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
        // Settling lets the write and the barrier's posted reply run before the caller asserts.
        settle();
    }

    /** Picks item P of a dropdown, as a tap on it does. */
    private static void pick(Activity screen, int id, int position) {
        AutoCompleteTextView dropdown = screen.findViewById(id);
        // A list holding the dropdown's adapter stands in for the popup as the parent passed to
        // the listener. The view passed is null and the id equals the position.
        ListView items = new ListView(screen);
        items.setAdapter(dropdown.getAdapter());
        dropdown.getOnItemClickListener().onItemClick(items, null, position, position);
    }

    @Test
    public void listOpensItsSixScreens() {
        SettingsMain settings = settings();
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            tapRow(settings, R.id.listView, i);
            opened.add(next(settings).getClass());
        }
        assertEquals(List.of(SettingsTime.class, SettingsAccess.class, SettingsConfig.class,
                SettingsSim.class, SettingsGSM.class, SettingsTemplate.class), opened);
    }

    @Test
    public void timeIsShownAndSetByThePickers() {
        Barrier.current.clock = "26/12/12,14:30";
        SettingsTime screen = open(0);
        assertEquals("14:30", text(screen, R.id.textTime));
        // Clock "26/12/12" is yy/MM/dd, so year 26, month 12 and day 12 show as dd.MM.yy
        // "12.12.26".
        assertEquals("12.12.26", text(screen, R.id.textDate));

        pickTime(screen.findViewById(R.id.textTime), 9, 5);
        assertEquals("26/12/12,09:05", Barrier.current.clock);
        assertEquals("09:05", text(screen, R.id.textTime));

        // Month 1 is February, and the date pick keeps the 09:05 set just before.
        pickDate(screen.findViewById(R.id.textDate), 2027, 1, 3);
        assertEquals("27/02/03,09:05", Barrier.current.clock);
        assertEquals("03.02.27", text(screen, R.id.textDate));
    }

    @Test
    public void passwordsChangeBehindTheAdminGate() {
        SettingsAccess screen = open(1);
        typePassword("admin1");
        assertFalse(screen.isFinishing());

        type(screen, R.id.passUser, "user22", R.id.changeUser);
        assertEquals("user22", Barrier.current.userPassword);

        ((TextView) screen.findViewById(R.id.passUser)).setText("");
        type(screen, R.id.passAdmin, "admin2", R.id.changeAdmin);
        assertEquals("admin2", Barrier.current.adminKey);
        // Item 2 of the stored device record is the admin password; item 1, checked further down,
        // is the name.
        assertEquals("admin2", db().getDeviceInfoByAddress(Barrier.current.address).get(2));
        // Read back under the new key.
        assertEquals("user22", text(screen, R.id.passUser));
    }

    @Test
    public void wrongAdminPasswordClosesThePasswordScreen() {
        SettingsAccess screen = open(1);
        // A wrong admin password both toasts the error and finishes the screen.
        typePassword("admin9");
        assertEquals(string(R.string.error_pass_type), toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void configurationIsReadSavedAndRestored() {
        SettingsConfig screen = open(2);
        assertEquals("Высокая", text(screen, R.id.spinner22));
        assertEquals("10 сек", text(screen, R.id.spinner44));
        // Default byte 4 is 0x0A, shown as "10 сек", and byte 8 is 0xFB, read signed as -5 for "-5
        // °C".
        assertEquals("-5 °C", text(screen, R.id.spinner88));
        assertEquals("Включен", text(screen, R.id.spinner77_L));
        assertFalse(visible(screen, R.id.time_edit));

        pick(screen, R.id.spinner44, 20);
        // Item 2 of spinner77_L is the choice that reveals the start time editor.
        pick(screen, R.id.spinner77_L, 2);
        assertTrue(visible(screen, R.id.time_edit));
        pickTime(screen.findViewById(R.id.buttonStart), 7, 30);
        assertEquals("07:30", text(screen, R.id.buttonStart));

        menu(screen, R.id.action_save);
        byte[] saved = Barrier.current.config;
        // The save sends bytes 2 to 15 with the config command. Item 20 of spinner44 lands as 20
        // in byte 4, and the 07:30 start lands as 7 and 30 in bytes 12 and 13.
        assertEquals(20, saved[4]);
        assertEquals(0x45, saved[7]);
        assertEquals(7, saved[12]);
        assertEquals(30, saved[13]);

        // restoreToDefault makes the barrier copy defaultConfig back, and the screen then shows
        // the default again.
        screen.findViewById(R.id.restoreToDefault).performClick();
        settle();
        assertArrayEquals(Barrier.current.defaultConfig, Barrier.current.config);
        assertEquals("10 сек", text(screen, R.id.spinner44));
    }

    @Test
    public void configRoundTripsModeCodesAndSignedTemperatures() {
        SettingsConfig screen = open(2);
        String[] configs = {
                String.join("", "0100", "02", "03", "1E", "78", "32", "65", "D8", "3C", "FF", "00", "17", "3B", "00", "01"),
                String.join("", "0100", "01", "00", "00", "01", "00", "06", "05", "1E", "00", "00", "00", "00", "17", "3B")};
        for (String config : configs) {
            screen.updateData(config);
            // updateData takes all sixteen bytes as hex, but getData returns only the 28 digits of
            // bytes 2 to 15, hence the re-added "0100".
            assertEquals(config, "0100" + screen.getData());
        }
    }

    @Test
    public void clashingHeaterThresholdsAreRefused() {
        SettingsConfig screen = open(2);
        screen.updateData("010001000A1E00400A05" + "3C0008001400");
        // A clash leaves getData empty, and the save that follows sends nothing, so the barrier
        // keeps its default.
        assertEquals("", screen.getData());
        menu(screen, R.id.action_save);
        assertArrayEquals(Barrier.current.defaultConfig, Barrier.current.config);
    }

    @Test
    public void configCodesPastTheListsSelectTheirLastEntry() {
        // Codes 4 and 0x45 lie past the lists, so each dropdown falls back to its last entry.
        Barrier.current.config[3] = 4;
        Barrier.current.config[6] = 0x45;
        SettingsConfig screen = open(2);
        assertEquals("По пульту", text(screen, R.id.spinner33));
        String last = "Во время движения мигает, в неподвижном состоянии горит";
        assertEquals(last, text(screen, R.id.spinner66_H));
        assertEquals(last, text(screen, R.id.spinner66_L));
    }

    @Test
    public void menuBeforeTheConfigurationIsReadSendsNothing() {
        SettingsMain settings = settings();
        tapRow(settings, R.id.listView, 2);
        // The activity is built straight from the started intent with no settle, so the readConfig
        // reply has not arrived yet. The field is therefore still empty, and the home and save
        // taps that follow find nothing to send.
        SettingsConfig screen = Robolectric.buildActivity(SettingsConfig.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("", text(screen, R.id.spinner88));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        settle();
        assertArrayEquals(Barrier.current.defaultConfig, Barrier.current.config);
        // Once settled, the delayed read fills the field with the default's -5 °C.
        assertEquals("-5 °C", text(screen, R.id.spinner88));
    }

    @Test
    public void simRequestIsShownAndSaved() {
        SettingsSim screen = open(3);
        assertEquals("*100#", text(screen, R.id.editUSD));
        type(screen, R.id.editUSD, "*102*1#", R.id.changeUSD);
        assertEquals("*102*1#", Barrier.current.ussd);
    }

    @Test
    public void malformedSimRequestIsRefused() {
        SettingsSim screen = open(3);
        type(screen, R.id.editUSD, "100#", R.id.changeUSD);
        assertEquals(string(R.string.incorrect_usd_request), shownMessage());
        assertEquals("*100#", Barrier.current.ussd);
        // Requests that lack the leading "*" or the trailing "#", or have nothing between them,
        // fail validRequest.
        assertFalse(screen.validRequest("*#"));
        assertFalse(screen.validRequest("*100"));
    }

    @Test
    public void gsmModeIsShownAndSaved() {
        Barrier.current.gsmMode = 1;
        SettingsGSM screen = open(4);
        // Mode 1 checks radioButton2, and checking radioButton3 saves mode 2.
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButton2)).isChecked());
        ((RadioButton) screen.findViewById(R.id.radioButton3)).setChecked(true);
        screen.findViewById(R.id.changeAdmin).performClick();
        settle();
        assertEquals(2, Barrier.current.gsmMode);
        assertEquals(string(R.string.saved), toast());
    }

    @Test
    public void barrierInfoIsShownAndTheRenameReconnects() {
        SettingsTemplate screen = open(5);
        assertEquals("2.1", text(screen, R.id.bleVersion));
        assertEquals("1.7", text(screen, R.id.ver_mcu1));
        assertEquals("1.3", text(screen, R.id.ver_mcu2));
        assertEquals("0.9", text(screen, R.id.ver_bootloader));
        assertEquals("Barrier-01", text(screen, R.id.deviceName));

        // The devname write makes the barrier rename itself, answer OK and drop the link.
        type(screen, R.id.deviceName, "Gate-West", R.id.changeName);
        assertEquals("Gate-West", Barrier.current.name);
        assertEquals("Gate-West", db().getDeviceInfoByAddress(Barrier.current.address).get(1));
        // There are two gatts: the first connection and the reconnect after the drop. No other
        // screen is started.
        assertEquals(2, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Barrier.current.address))
                .getBluetoothGatts().size());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
