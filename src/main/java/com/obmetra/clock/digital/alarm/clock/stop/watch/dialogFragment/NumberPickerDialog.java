/*
 * Shows a number picker from 0 to 60 inside an alert dialog and reports the chosen value only when
 * OK is pressed. Cancel closes it with no callback. The caller sets the listener before showing
 * the dialog, and the listener gets the picker itself along with the value.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.dialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

import com.obmetra.clock.digital.alarm.clock.stop.watch.R;

/**
 * Picks the timer's minutes. OK hands the picker to the value change listener.
 */
public class NumberPickerDialog extends DialogFragment {
    private NumberPicker.OnValueChangeListener valueChangeListener;

    public void setValueChangeListener(NumberPicker.OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        // Both ends can be chosen, so 0 and 60 can be returned.
        picker.setMaxValue(60);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_minutes)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A dialog the system rebuilt after a configuration change has no listener.
                        if (valueChangeListener != null) {
                            // Old and new value are both the final value, because only the end
                            // result is reported, not each scroll step.
                            valueChangeListener.onValueChange(picker, picker.getValue(), picker.getValue());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
