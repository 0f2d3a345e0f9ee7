/*
 * Static helpers for a barrier-control Android app. LogToString splits a hex log record into
 * two-character tokens with toStringArray, then getMessage turns the event type and its fields
 * into Russian text, using getMaskData and concat to list the set flags. Other helpers convert
 * between characters and hex, normalise phone numbers, XOR byte strings with a key prefixed by a
 * length byte, and show loading, message and password dialogs. Text and EventText validate a
 * TextInputEditText on every edit and report the result through an overridable hook. nightModeOn
 * reads the night-mode bits of the current configuration.
 */
package com.jalvizo.percoadminbarrier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.spongycastle.util.encoders.Hex;

public class Utils {
    /**
     * Shift used by decToHex to move to the next hex digit.
     */
    private static final int numberOfBitsInAHalfByte = 4;
    /**
     * Mask that keeps the lowest hex digit of a value in decToHex.
     */
    private static final int halfByte = 0x0F;
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Returns {timestamp, message}. The input needs at least 32 hex characters, which give 16
     * tokens: tokens 0–5 form the timestamp, token 6 is the event type, and tokens 7–15 are the
     * fields passed to getMessage.
     */
    public static String[] LogToString(String Value) {
        String[] str = Utils.toStringArray(Value);
        String[] s = new String[2];
        // Tokens are joined as text and not converted to decimal, in the order 2.1.0 then 3:4:5.
        // For example, tokens "AA","BB","CC","DD","EE","FF" give "CC.BB.AA DD:EE:FF".
        s[0] = str[2] + '.' + str[1] + '.' + str[0] + ' ' + str[3] + ':' + str[4] + ':' + str[5];
        int Type = Integer.parseInt(str[6], 16);
        // val[0..8] of getMessage correspond to tokens 7..15 of the record.
        s[1] = getMessage(Type, new String[]{str[7], str[8], str[9], str[10], str[11], str[12], str[13], str[14], str[15]});
        return s;
    }

    /**
     * Each entry in val is a two-character hex field. Type 1 builds a multi-line status report.
     * Types 100/101 and 200/201 build add or remove labels. Types 102–106 and 202–204 return fixed
     * labels at once. Any other type returns its decimal number as the text.
     */
    public static String getMessage(int Type, String[] val) {
        String s = "";
        int v = 0;
        switch (Type) {
            case 1: {
                // val[1] is the readiness code. Codes 0–6 have labels; any other code leaves the
                // readiness label empty.
                v = Integer.parseInt(val[1], 16);
                switch (v) {
                    case 0:
                        s = "Состояние шлагбаума:\n" +
                                "- Готовность шлагбаума: процессор стартует";
                        break;
                    case 1:
                        s = "Состояние шлагбаума:\n" +
                                "- Готовность шлагбаума: шлагбаум готов";
                        break;
                    case 2:
                        s = "Состояние шлагбаума:\n" +
                                "- Готовность шлагбаума: 0 — конфигурация по умолчанию с джамперов, 1 - конфигурация задана от BLE";
                        break;
                    case 3:
                        s = "Состояние шлагбаума:\n" +
                                "- Готовность шлагбаума: BLE подключен к slave устройству и управляться не может";
                        break;
                    case 4:
                        s = "Состояние шлагбаума:\n" +
                                "- Готовность шлагбаума: перепрошивка начата";
                        break;
                    case 5:
                        s = "Состояние шлагбаума:\n" +
                                "- Готовность шлагбаума: страница скорости перезаписана";
                        break;
                    case 6:
                        s = "Состояние шлагбаума:\n" +
                                "- Готовность шлагбаума: включен режим тестирования мотора - не готовность к управлению от BLE";
                        break;
                    default:
                        s = "Состояние шлагбаума:\n" +
                                "- Готовность шлагбаума: ";
                }

                // val[2] is the arm position, 0–4. Other values append the heading with no text
                // after it.
                int stvCount = Integer.parseInt(val[2], 16);
                s += "\n- Положение стрелы: ";
                if (stvCount == 0) {
                    s += "промежуточное - неопределено";
                } else if (stvCount == 1) {
                    s += "закрыто";
                } else if (stvCount == 2) {
                    s += "открываемся";
                } else if (stvCount == 3) {
                    s += "открыто";
                } else if (stvCount == 4) {
                    s += "закрываемся";
                }

                // val[3] is the obstacle bitmask. Label i belongs to bit i, and the empty label at
                // bit 3 keeps that bit out of the list.
                String[] Masks = getMaskData(Integer.parseInt(val[3], 16), new String[]{
                        "мастер наехал на препятствие при закрытии",
                        "при открытии",
                        "повторно",
                        "",
                        "slave наехал на препятствие при закрытии",
                        "при открытии",
                        "повторно"});
                // The heading is added only when at least one obstacle bit with a label is set,
                // and each item is numbered from 1.
                if (Masks.length > 0) {
                    s += "\n- Препятствие при закрытии стрелы: ";
                    v = 0;
                    while (v <= Masks.length - 1) {
                        s += "\n\t" + (v + 1) + ") " +
                                Masks[v];
                        v++;
                    }
                }
                // The error list joins three masks in order: the master-style flags from val[5],
                // the same labels for val[6], and general flags from val[0]. For this reason
                // numbering runs across all three groups.
                Masks = concat(
                        getMaskData(Integer.parseInt(val[5], 16), new String[]{
                                "провод датчика Холла",
                                "неисправность концевых датчиков",
                                "стопор",
                                "превышено время движения, превышено допустимое время движения из одного положение в другое",
                                "неисправность комммуникации с сопроцессором по SPI",
                                "авария при старте концевиков - при старте нет положения CLOSE",
                                "наехали на препятствие — не является аппаратной ошибкой, теперь дублируется байтом SHL_SAFEGUARD_BLE_.safguard",
                                "не сошлось CRC по Spi на плате, нет обмена",
                                "ошибка на slave устройстве"
                        }),
                        getMaskData(Integer.parseInt(val[6], 16), new String[]{
                                "провод датчика Холла",
                                "неисправность концевых датчиков",
                                "стопор",
                                "превышено время движения, превышено допустимое время движения из одного положение в другое",
                                "неисправность комммуникации с сопроцессором по SPI",
                                "авария при старте концевиков - при старте нет положения CLOSE",
                                "наехали на препятствие — не является аппаратной ошибкой, теперь дублируется байтом SHL_SAFEGUARD_BLE_.safguard",
                                "не сошлось CRC по Spi на плате, нет обмена",
                                "ошибка на slave устройстве"
                        }),
                        getMaskData(Integer.parseInt(val[0], 16), new String[]{
                                "аппаратная ошибка",
                                "предельное время перекрытия фотодатчиков (нет закрытия в течении зад времени из за PH1)",
                                "вскрытие корпуса",
                                "пониженное напряжение питания",
                                "",
                                "",
                                "",
                                "термонагреватель включен"
                        }));

                // The heading is added only when at least one flagged error exists. Item numbers
                // follow the order of the concatenated groups.
                if (Masks.length > 0) {
                    s += "\n- Ошибки: ";
                    v = 0;
                    while (v <= Masks.length - 1) {
                        s += "\n\t" + (v + 1) + ") " +
                                Masks[v];
                        v++;
                    }
                }
                break;
            }
            case 100:
            case 101: {
                if (Type == 100)
                    s = "Добавление номера (SMS)";
                else if (Type == 101)
                    s = "Удаление номера (SMS)";
                else
                    s = "Удаление номера (Приложение)";
                try {
                    // Joins fields 1–4 into one 8-digit hex number and prints it to standard
                    // output. Text that cannot be parsed is ignored.
                    System.out.println(Integer.parseInt(val[1] + val[2] + val[3] + val[4], 16));
                } catch ( Exception ignored) {}

                break;
            }
            case 102:
                return "Получение баланса (SMS)";
            case 103:
                return "Открыть шлагбаум (Звонок)";
            case 104:
                return "Открытие шлагбаума по UserSoft";
            case 105:
                return "Открытие шлагбаума по User Ble Soft";
            case 106:
                return "Изменение режима GSM";
            case 200:
            case 201: {
                s = "Добавление номера (Приложение)";
                if (Type == 201)
                    s = "Удаление номера (Приложение)";
                try {
                    System.out.println(Integer.parseInt(val[1] + val[2] + val[3] + val[4], 16));
                } catch (Exception ignored) {
                }

                break;
            }
            case 202:
                return "Получение баланса (Приложение)";
            case 203:
                return "Открыть шлагбаум (Приложение)";
            case 204:
                return "Закрыть шлагбаум (Приложение)";
            default:
                return Integer.toString(Type);
        }
        return s;
    }

    /**
     * Bit i of m selects o[i], starting from the least significant bit, and empty labels are
     * skipped. Example: m=0x05 with labels {a,b,c} tests bits 0 and 2 and returns {a,c}. Bits
     * beyond o.length are never looked at.
     */
    public static String[] getMaskData(int m, String[] o) {
        List<String> l = new ArrayList<>();
        for (String i : o) {
            if ((m & 1) != 0 && !i.isEmpty())
                l.add(i);
            m >>= 1;
        }
        return l.toArray(new String[l.size()]);
    }

    /**
     * Splits a string into two-character tokens. The input is expected to have even length, so
     * "0A1B" gives {"0A","1B"}.
     */
    public static String[] toStringArray(String s) {
        String[] str = new String[(s.length() / 2)];
        int k = 0;
        for (int i = 0; i < s.length(); i += 2) {
            str[k] = "" + s.charAt(i) + s.charAt(i + 1);
            k++;
        }
        return str;
    }

    /**
     * Joins byte arrays in argument order into a new array whose length is the sum of theirs. No
     * arguments gives an empty array.
     */
    public static byte[] concat(byte[] ...data) {
        int len = 0;
        for (byte[] d : data) len += d.length;
        byte[] ret = new byte[len];
        int pos = 0;
        for (byte[] d : data) {
            System.arraycopy(d, 0, ret, pos, d.length);
            pos += d.length;
        }
        return ret;
    }

    /**
     * Joins String arrays in argument order. getMessage uses it to merge the per-mask label lists.
     */
    public static String[] concat(String[] ...data) {
        int len = 0;
        for (String[] d : data) len += d.length;
        String[] ret = new String[len];
        int pos = 0;
        for (String[] d : data) {
            System.arraycopy(d, 0, ret, pos, d.length);
            pos += d.length;
        }
        return ret;
    }

    /**
     * Encodes str with the platform default charset, then decodes those bytes as UTF-16, so each
     * pair of bytes becomes one character.
     */
    public static String ucs2ToUTF8(String str) {
        return new String(str.getBytes(), 0, str.getBytes().length, StandardCharsets.UTF_16);
    }

    /**
     * Writes the lowest len hex digits of dec in uppercase, filling from the right. Higher digits
     * are dropped: decToHex(255,4) gives "00FF" and decToHex(0x12345,4) gives "2345".
     */
    public static String decToHex(int dec, int len){
        StringBuilder hexBuilder = new StringBuilder(len);
        hexBuilder.setLength(len);
        for (int i = len - 1; i >= 0; --i)
        {
            int j = dec & Utils.halfByte;
            hexBuilder.setCharAt(i, Utils.hexDigits[j]);
            dec >>= Utils.numberOfBitsInAHalfByte;
        }
        return hexBuilder.toString();
    }

    /**
     * Turns each UTF-16 character into 4 hex digits, turns those digits back into two bytes per
     * character (high byte first), and reads the bytes with the platform default charset.
     */
    public static String UTF8ToUcs2(String str) throws UnsupportedEncodingException {
        int[] dec = new int[str.length()];
        for (int i = 0; i < dec.length; i++) {
            dec[i] = str.charAt(i);
        }
        String hex = "";
        for (int d : dec){
            hex += decToHex(d, 4);
        }
        return new String(Hex.decode(hex));
    }

    /**
     * Removes every non-digit, then accepts only 11 to 13 digits and returns null otherwise. For
     * example, "+1 23" becomes "123", which is too short, so the result is null.
     */
    public static String numberPhone(String number){
        number = number.replaceAll("[^\\d]", "");
        if ((number.length() < 11) || (number.length() > 13))
            number = null;
        return number;
    }

    /**
     * The output length starts from the default-charset byte count. It grows by one when that
     * count is odd and the whole string is Cyrillic letters.
     */
    public static byte[] xorWithKey(String str, String key) {
        int i = str.getBytes().length;
        if ((str.getBytes().length % 2) != 0) {
            if (str.matches("[А-Яа-яЁё]+")) {
                i++;
            }
        }

        // With no key, the plain bytes are returned unchanged.
        if ((key == null) || (key.length() == 0)) {
            return str.getBytes();
        }

        byte[] out = new byte[i];
        byte[] bytes = str.getBytes();
        byte[] keyBytes = key.getBytes();
        // The key stream is one byte of (key length + 0x37) followed by the key bytes. For key
        // "ab" that is {0x39,'a','b'}, so keyLen is 3.
        keyBytes = concat(new byte[]{(byte) (key.length() + 0x37)}, keyBytes);
        int keyLen = keyBytes.length;
        for (int j = 0; j < out.length; j++) {
            if (keyLen == 0) {
                out[j] = bytes[j];
            } else {
                // The key stream repeats. With keyLen 3, output bytes 0, 3, 6… are XORed with the
                // length byte.
                out[j] = (byte) (bytes[j] ^ keyBytes[j % keyLen]);
            }
        }
        return out;
    }

    /**
     * Applies the same XOR stream as xorWithKey, so a byte array XORed twice with the same key
     * returns to the original bytes. The result is decoded with the default charset.
     */
    public static String unXorWithKey(byte[] bytes, String key) {
        if ((key == null) || (key.length() == 0))
            return new String(bytes);

        byte[] out = new byte[bytes.length];
        byte[] keyBytes = key.getBytes();
        keyBytes = concat(new byte[] {(byte) (key.length() + 0x37)}, keyBytes);

        int keyLen = keyBytes.length;
        for (int j = 0; j < out.length; j++) {
            if (keyLen == 0) {
                out[j] = bytes[j];
            } else {
                out[j] = (byte) (bytes[j] ^ keyBytes[j % keyLen]);
            }
        }
        return new String(out);
    }

    /**
     * Builds and shows a SpotsDialog with the app's Custom theme and returns it, so the caller can
     * dismiss it. A failing show() is ignored, and the dialog is returned in either case.
     */
    public static AlertDialog loading(String msg, Context con) {
        AlertDialog d = new SpotsDialog.Builder().setContext(con)
                .setTheme(R.style.Custom)
                .setMessage(msg).build();
        try {d.show();} catch (Exception ignored) {}
        return d;
    }

    /**
     * Shows a dialog with a fixed error title and one Ok button. Any exception thrown while
     * showing it is swallowed.
     */
    public static void ShowErrorMessage(String msg, Context con) {
        AlertDialog builder = new AlertDialog.Builder(con)
                .setNeutralButton("Ok", null)
                .create();
        try {
            builder.setTitle("Ошибка");
            builder.setMessage(msg);
            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Unlike ShowErrorMessage, exceptions from show() are not caught here and reach the caller.
     */
    public static void ShowMessage(String title, String msg, Context con) {
        AlertDialog builder = new AlertDialog.Builder(con)
                .setNeutralButton("Ok", null)
                .create();
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.show();
    }

    /**
     * Hides the soft keyboard using the window token of the activity's content root. Nothing
     * happens if that root is not found.
     */
    public static void hideKeyboard(Activity a) {
        View view = a.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Callbacks for RequestPassword. Subclasses override Positive to use the entered password. The
     * default Negative dismisses the dialog.
     */
    public static class CallbackPass {
        public void Positive(String pass, DialogInterface d) {}
        public void Negative(DialogInterface d) {
            d.dismiss();
        }
    }

    /**
     * title is a string resource id. The dialog's view is inflated from request_pass, and its
     * password field's text is read when OK is pressed.
     */
    public static void RequestPassword(Activity a, int title, CallbackPass cb) {

        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(a);
        b.setTitle(title);
        LayoutInflater inflater = a.getLayoutInflater();
        View v = inflater.inflate(R.layout.request_pass, null);
        TextInputEditText pass = v.findViewById(R.id.password);
        b.setView(v);
        b.setPositiveButton("OK", (d, a1) ->
                cb.Positive(Objects.requireNonNull(pass.getText()).toString(), d));

        b.setNegativeButton(R.string.cancel, (d, a1) ->
                cb.Negative(d));
        // Cancelling, for example with the back button, goes to the same Negative handler as the
        // cancel button.
        b.setOnCancelListener(cb::Negative);

        b.show();
    }

    /**
     * Validation rules for an input field. When validText is false, only length is checked.
     * Subclasses receive the result through IsValid.
     */
    public static class Text {
        public boolean validText = true;
        public String regExp =  "[A-Za-z0-9]+";
        public int maxLength = 15;

        public Text() {}

        public Text(String regExp) {
            this.regExp = regExp;
        }

        public Text(String regExp, int maxLength) {
            this.regExp = regExp;
            this.maxLength = maxLength;
        }

        public Text(boolean validText, int maxLength) {
            this.validText = validText;
            this.maxLength = maxLength;
        }

        /**
         * Called by EventText after every edit, and can be overridden to add behaviour before or
         * after validation.
         */
        public void OnUp(TextInputEditText Input, String text) {
            Validate(Input, text);
        }

        /**
         * Empty text counts as invalid but sets no error message. Text longer than maxLength is
         * marked as too long before the pattern is checked. IsValid is called with the result on
         * every call.
         */
        public void Validate(TextInputEditText Input, String text) {
            boolean empty = false;
            if (text.length() != 0) {
                if (text.length() > maxLength) {
                    Input.setError("Превышено максимальное количество символов");
                    empty = true;
                } else {
                    if (validText) {
                        if (!text.matches(regExp)) {
                            // The digits-only message is chosen only when regExp is exactly
                            // "[0-9+]+". Every other pattern shows the Latin-letters-or-digits
                            // message.
                            if (regExp.equals("[0-9+]+"))
                                Input.setError("Только цифры");
                            else
                                Input.setError("Только латиница и(или) цифры");
                            empty = true;
                        }
                    }
                }
            } else
                empty = true;
            IsValid(!empty);
        }

        /**
         * Hook with no default action, called with true when the text passed every check.
         */
        public void IsValid(boolean isVal) {}
    }

    /**
     * Attaches a watcher that passes the field's full current text to t.OnUp after each change.
     * Only afterTextChanged does any work.
     */
    public static void EventText(TextInputEditText i, Text t) {
        i.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable editable) {
                t.OnUp(i, Objects.requireNonNull(i.getText()).toString());
            }
        });
    }

    /**
     * True only when the night bits of the configuration's uiMode say night mode is on. "Not
     * night" and "undefined" both return false.
     */
    public static boolean nightModeOn(Context con) {
        Configuration configuration = con.getResources().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
