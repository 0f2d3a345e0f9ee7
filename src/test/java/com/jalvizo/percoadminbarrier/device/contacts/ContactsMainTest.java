package com.jalvizo.percoadminbarrier.device.contacts;

import static com.jalvizo.percoadminbarrier.Screens.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.jalvizo.percoadminbarrier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import barrier.Barrier;

/** Job 6: the barrier's contacts listed, searched, added, deleted one by one and all. */
@RunWith(RobolectricTestRunner.class)
public class ContactsMainTest {

    private ContactsMain open() {
        // The second record carries the "*" token, which the row drops. These records must be in
        // place before the screen opens, since the list is checked straight after.
        Barrier.current.contacts.addAll(Arrays.asList("79001234567 Иван Петров", "* 79007654321 Пётр"));
        return card(connected(), 0);
    }

    @Test
    public void listsSearchesAndDeletesOneBySwipe() throws InterruptedException {
        ContactsMain screen = open();
        assertEquals(2, count(screen, R.id.listView));
        assertEquals("Иван Петров | 79001234567", row(screen, R.id.listView, 0));
        assertEquals("Пётр | 79007654321", row(screen, R.id.listView, 1));

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("пёт", false);
        // Filtering lands asynchronously, so this polls up to 50 times at 20 ms each, settling
        // each time, until one row is left. If that never happens the loop just ends, and the next
        // assertion decides.
        for (int i = 0; i < 50 && count(screen, R.id.listView) != 1; i++) {
            Thread.sleep(20);
            settle();
        }
        assertEquals("Пётр | 79007654321", row(screen, R.id.listView, 0));

        // The delete reaches the barrier by number, and Barrier.number skips the "*" token, so the
        // highlighted record is the one removed.
        swipeAndTapDelete(screen, R.id.listView, 0);
        assertEquals(List.of("79001234567 Иван Петров"), Barrier.current.contacts);
        assertEquals(1, count(screen, R.id.listView));
    }

    private void add(ContactsMain screen, String number, String name) {
        menu(screen, R.id.action_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.numberPhone)).setText(number);
        ((TextView) dialog.findViewById(R.id.editName)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void addsANumberWithAName() {
        ContactsMain screen = open();
        add(screen, "+7 (900) 111-22-33", "Анна");
        // The typed "+7 (900) 111-22-33" is stored as its digits only, 79001112233, and is
        // appended after the two seeds at index 2.
        assertEquals("79001112233 Анна", Barrier.current.contacts.get(2));
        assertEquals(3, count(screen, R.id.listView));
        assertEquals("Анна | 79001112233", row(screen, R.id.listView, 2));
    }

    @Test
    public void refusesAShortNumberAndAnEmptyName() {
        ContactsMain screen = open();
        add(screen, "12345", "Анна");
        // Each refusal shows its message and sends nothing, so the list keeps its two seeds.
        assertEquals(string(R.string.incorrect_phone_number), shownMessage());
        add(screen, "79001112233", "");
        assertEquals(string(R.string.name_should_be_no_empty), shownMessage());
        assertEquals(2, Barrier.current.contacts.size());
    }

    @Test
    public void deletesAllAfterTheQuestion() {
        ContactsMain screen = open();
        menu(screen, R.id.delete_all);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(Barrier.current.contacts.isEmpty());
        assertEquals(0, count(screen, R.id.listView));
    }
}
