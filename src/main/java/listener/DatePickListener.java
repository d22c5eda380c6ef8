package listener;

import android.widget.DatePicker;

/** The date picked in DatePickDialog; monthOfYear is zero-based, as DatePicker reports it. */
public interface DatePickListener {
    void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
}
