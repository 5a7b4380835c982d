/*
 * Shows a date picker opened at today's date and writes the chosen date into an EditText as
 * day-month-year, separated by dashes.
 */
package com.renreto.bacameter.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    /**
     * Must be set before the user picks a date, since onDateSet writes into it.
     */
    public EditText valToSet;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker reports the month zero-based, hence the +1.
        valToSet.setText(getddmmyyDate(year, month + 1, day));
    }

    private String getddmmyyDate(int year, int month, int day) {
        // Pads a day or month below 10 with a leading zero, so day 7 and month 1 give 07-01-
        // followed by the year as given.
        String BulanStr = month > 9 ? String.valueOf(month) : "0" + String.valueOf(month);
        String HariStr = day > 9 ? String.valueOf(day) : "0" + String.valueOf(day);
        return HariStr + "-" + BulanStr + "-" + String.valueOf(year);
    }
}
