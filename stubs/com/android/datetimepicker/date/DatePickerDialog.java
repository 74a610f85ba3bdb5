// Stand-in for the date picker of com.android.datetimepicker (not served here). A framework
// DialogFragment that hands on to the framework's android.app.DatePickerDialog: its dialog starts
// on the given date (month zero-based), and setting a date there calls the stored listener with
// this fragment. The listener is kept in a field only (not restored after recreation).
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog fragment = new DatePickerDialog();
        fragment.listener = listener;
        fragment.year = year;
        fragment.month = monthOfYear;
        fragment.day = dayOfMonth;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    listener.onDateSet(DatePickerDialog.this, year, month, dayOfMonth);
                }
            }
        }, year, month, day);
    }
}
