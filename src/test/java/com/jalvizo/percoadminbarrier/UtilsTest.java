/*
 * Checks Utils helpers against fixed inputs: decoding log records and their bit masks, the UCS-2
 * and key XOR encoding of messages, phone number normalising, and live validation of text fields
 * with its error texts.
 */
package com.jalvizo.percoadminbarrier;

import static org.junit.Assert.*;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The rules that the jobs rest on: log records, the link's encoding, numbers and text fields. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void logRecordReadsAsDateAndEventWithItsMasks() {
        // A record starts with twelve digits, two each for year, month, day, hour, minute and
        // second, shown day first; then comes a two-hex-digit event code and further hex bytes
        // whose set bits pick the states listed.
        String[] state = Utils.LogToString("260314101530" + "01" + "80" + "01" + "03" + "05" + "00" + "04" + "00" + "0000");
        assertEquals("14.03.26 10:15:30", state[0]);
        assertEquals("Состояние шлагбаума:\n- Готовность шлагбаума: шлагбаум готов\n- Положение стрелы: открыто"
                + "\n- Препятствие при закрытии стрелы: \n\t1) мастер наехал на препятствие при закрытии\n\t2) повторно"
                + "\n- Ошибки: \n\t1) стопор\n\t2) термонагреватель включен", state[1]);
        // A known event code is shown as its text; an unknown one, here 07, is shown as its number
        // without the leading zero.
        assertEquals("Удаление номера (Приложение)", Utils.LogToString("260314101530C9" + "00".repeat(9))[1]);
        assertEquals("7", Utils.LogToString("260314101530" + "07" + "00".repeat(9))[1]);
        // getMaskData keeps the labels whose bit is set, lowest bit first, and skips empty labels:
        // 0b1101 sets bits 0, 2 and 3, giving "a", "c" and the empty label, which is dropped.
        assertArrayEquals(new String[]{"a", "c"}, Utils.getMaskData(0b1101, new String[]{"a", "b", "c", ""}));
    }

    @Test
    public void xorAndUcs2RoundTripAReply() throws Exception {
        // UCS-2 here means each character's UTF-16 big-endian bytes, one char per byte, so every
        // character takes two chars.
        String ucs2 = new String("79001234567 Иван".getBytes(StandardCharsets.UTF_16BE), StandardCharsets.US_ASCII);
        assertEquals(ucs2, Utils.UTF8ToUcs2("79001234567 Иван"));
        byte[] sent = Utils.xorWithKey(ucs2, "admin1");
        // The first byte sent is the key length plus 0x37 (6 + 0x37 = 61); each later byte is the
        // text byte XORed with the matching key char, e.g. '7' with 'a'.
        assertEquals(6 + 0x37, sent[0]);
        assertEquals('7' ^ 'a', sent[1]);
        assertEquals("79001234567 Иван", Utils.ucs2ToUTF8(Utils.unXorWithKey(sent, "admin1")));
        // With a null key the text goes out as its plain bytes, with no length byte.
        assertArrayEquals("isOpen".getBytes(), Utils.xorWithKey("isOpen", null));
    }

    @Test
    public void phoneNumbersKeepElevenToThirteenDigits() {
        // Signs, brackets, dashes and spaces are dropped; eleven and thirteen digits pass, while
        // ten and fourteen give null.
        assertEquals("79001234567", Utils.numberPhone("+7 (900) 123-45-67"));
        assertEquals("3809001234567", Utils.numberPhone("+380 900 123 45 67"));
        assertNull(Utils.numberPhone("8 900 123 45 6"));
        assertNull(Utils.numberPhone("38090012345678"));
    }

    @Test
    public void textFieldsAcceptLatinAndDigitsUpToFifteen() {
        TextInputEditText input = new TextInputEditText(RuntimeEnvironment.getApplication());
        List<Boolean> valid = new ArrayList<>();
        Utils.Text rule = new Utils.Text() {
            @Override
            public void IsValid(boolean isVal) {
                valid.add(isVal);
            }
        };
        Utils.EventText(input, rule);
        // The listener records one result per change: true for letters and digits, false for a
        // space, for sixteen characters, and for empty text.
        input.setText("abc123");
        input.setText("abc 123");
        assertEquals("Только латиница и(или) цифры", input.getError().toString());
        input.setText("a".repeat(16));
        assertEquals("Превышено максимальное количество символов", input.getError().toString());
        input.setText("");
        assertEquals(List.of(true, false, false, false), valid);

        // A rule built with its own pattern reports the digits-only error when a letter appears.
        new Utils.Text("[0-9+]+").Validate(input, "12a");
        assertEquals("Только цифры", input.getError().toString());
    }
}
