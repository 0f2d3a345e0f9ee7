/*
 * Stand-in for the time picker of the betterpickers library, whose served version needs the old
 * support library. Only the members the app calls: it shows the platform's 24-hour time picker
 * and hands on the picked time.
 */
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class RadialTimePickerDialogFragment extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int themeId;

    public RadialTimePickerDialogFragment setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
        return this;
    }

    public RadialTimePickerDialogFragment setThemeCustom(int themeId) {
        this.themeId = themeId;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // Always 24-hour; the library's picker follows the device setting unless forced.
        return new TimePickerDialog(requireContext(), themeId,
                (view, hourOfDay, minute) -> listener.onTimeSet(this, hourOfDay, minute),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
    }
}
