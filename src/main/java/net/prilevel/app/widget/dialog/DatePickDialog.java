/*
 * Shows a date picker whose finish button passes the last date the picker reported to the listener
 * and then closes the dialog. The picker opens on the start values held in the fields and cannot
 * move past the current time.
 */
package net.prilevel.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import net.prilevel.app.R;

import listener.DatePickListener;

public class DatePickDialog extends Dialog {

    /**
     * These start values are handed to the picker and then overwritten on each change. DatePicker
     * counts months from zero, so month 1 here opens the picker on February 1, 2000.
     */
    private int year = 2000;
    private int month = 1;
    private int day = 1;
    private DatePicker datePicker;
    private DatePickListener listener;

    public DatePickDialog(Context context) {
        this(context, R.style.Theme_Prilevel_BottomSheetDialog);
    }

    public DatePickDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.layout_date_picker_choose, null);
        datePicker = view.findViewById(R.id.date_picker);
        // The change callback keeps year, month and day in step with the picker, so the finish
        // button can read them without querying the picker.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                DatePickDialog.this.year = year;
                DatePickDialog.this.month = monthOfYear;
                DatePickDialog.this.day = dayOfMonth;
            }
        });
        view.findViewById(R.id.tv_finish).setOnClickListener(v -> {
            if (listener != null) {
                // The month is passed zero-based, as the picker reports it. If the user never
                // changes the date, the listener receives 2000, 1, 1.
                listener.onDateSet(datePicker, year, month, day);
            }
            dismiss();
        });
        // The maximum date is the current time plus one millisecond, so today is the latest day
        // that can be picked.
        datePicker.setMaxDate(System.currentTimeMillis() + 1);
        this.setContentView(view);
    }

    public DatePickDialog setListener(DatePickListener listener) {
        this.listener = listener;
        return this;
    }

    public void showDialog() {
        if (!this.isShowing()) {
            this.show();
        }
    }
}
