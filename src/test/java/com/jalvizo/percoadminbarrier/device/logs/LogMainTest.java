/*
 * Checks the event log screen against the records in Barrier.current.log. A reload shows only
 * today's records and a date range narrows the read. Empty dates read the whole log, saving writes
 * one file to Downloads, and quitting clears the barrier's log.
 */
package com.jalvizo.percoadminbarrier.device.logs;

import static com.jalvizo.percoadminbarrier.Screens.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import com.jalvizo.percoadminbarrier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import barrier.Barrier;

/** Job 7: the event log reloaded, filtered by dates, saved to Downloads and cleared. */
@RunWith(RobolectricTestRunner.class)
public class LogMainTest {
    /**
     * Nine values of two hex digits each follow a record's time and type code.
     */
    static final String VALUES = "000000000000000000";

    private AlertDialog filter(LogMain screen, String end) {
        menu(screen, R.id.filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.date_end)).setText(end);
        return dialog;
    }

    private void load(AlertDialog filter) {
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void reloadsFiltersSavesAndClears() throws Exception {
        // This record uses the current date so that the plain reload picks it up; the single row
        // that reload shows means it covers today only.
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        Barrier.current.log.addAll(List.of(today + "101500CB" + VALUES,
                "200115083000CC" + VALUES, "190101000000" + "66" + VALUES));
        LogMain screen = card(connected(), 2);

        menu(screen, R.id.action_loading);
        assertEquals(1, count(screen, R.id.listView));
        // The yyMMdd stamp is shown reversed as dd.MM.yy, with the time after it.
        assertEquals(today.substring(4) + "." + today.substring(2, 4) + "." + today.substring(0, 2)
                + " 10:15:00 | Открыть шлагбаум (Приложение)", row(screen, R.id.listView, 0));

        AlertDialog range = filter(screen, new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        // Month 0 is January. With today as the end, the range holds the 2020 record and today's
        // but not the 2019 one, hence two rows.
        pickDate(range.findViewById(R.id.date_begin), 2020, 0, 1);
        assertEquals("01.01.2020", ((TextView) range.findViewById(R.id.date_begin)).getText().toString());
        load(range);
        assertEquals(2, count(screen, R.id.listView));
        // Row 1 is the 2020 record, so rows follow the log's order.
        assertEquals("15.01.20 08:30:00 | Закрыть шлагбаум (Приложение)", row(screen, R.id.listView, 1));

        AlertDialog all = filter(screen, "");
        ((TextView) all.findViewById(R.id.date_begin)).setText("");
        load(all);
        assertEquals(3, count(screen, R.id.listView));

        menu(screen, R.id.action_add);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        // The third line of the saved file holds the 2019 record, type code 66, in "(dd.MM.yy
        // HH:mm:ss) text" form.
        assertEquals("(01.01.19 00:00:00) Получение баланса (SMS)", Files.readAllLines(saved[0].toPath()).get(2));

        menu(screen, R.id.action_quit);
        assertTrue(Barrier.current.log.isEmpty());
        assertEquals(0, count(screen, R.id.listView));
    }

    @Test
    public void anEndDateClearedReadsTheWholeLog() {
        // Without a record from today, clearing only the end date must still bring back both
        // records.
        Barrier.current.log.addAll(List.of("200115083000CC" + VALUES, "190101000000" + "66" + VALUES));
        LogMain screen = card(connected(), 2);
        load(filter(screen, ""));
        assertEquals(2, count(screen, R.id.listView));
    }
}
