package utils;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The sleep timer's picker: the hour and minute picked are a duration. OK delivers onTimeSet.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                  boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
