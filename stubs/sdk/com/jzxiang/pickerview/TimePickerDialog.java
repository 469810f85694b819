// Stand-in for jzxiang TimePickerDialog: a dialog with a header (cancel, title, sure) in the theme
// colour over the platform date and time pickers. "Sure" hands the picked time, kept between the
// minimum and maximum, to the listener in milliseconds. The platform pickers label their own
// columns and use their own colours, so the column texts, wheel colours and size and the cyclic
// setting are accepted and not used.
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private Builder params;

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelString = "Cancel", sureString = "OK", titleString = "";
        private long minMillseconds, maxMillseconds, currentMillseconds;
        private int themeColor = Color.DKGRAY;

        public Builder setCallBack(OnDateSetListener callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String text) {
            cancelString = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            sureString = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            titleString = text;
            return this;
        }

        public Builder setYearText(String text) {
            return this;
        }

        public Builder setMonthText(String text) {
            return this;
        }

        public Builder setDayText(String text) {
            return this;
        }

        public Builder setHourText(String text) {
            return this;
        }

        public Builder setMinuteText(String text) {
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            themeColor = color;
            return this;
        }

        /**
         * The type is ignored and the date and time pickers are always both shown, unlike the
         * library, where the type chooses which wheels appear.
         */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.params = this;
            return dialog;
        }
    }

    private TextView headerText(String text, int gravity) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setGravity(gravity);
        view.setPadding(30, 30, 30, 30);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        if (params.currentMillseconds > 0) calendar.setTimeInMillis(params.currentMillseconds);

        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        if (params.minMillseconds > 0) {
            // The date picker holds dates at midnight: its lower bound is the first day's start.
            Calendar minDay = Calendar.getInstance();
            minDay.setTimeInMillis(params.minMillseconds);
            minDay.set(minDay.get(Calendar.YEAR), minDay.get(Calendar.MONTH), minDay.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            minDay.set(Calendar.MILLISECOND, 0);
            datePicker.setMinDate(minDay.getTimeInMillis());
        }
        if (params.maxMillseconds > 0) datePicker.setMaxDate(params.maxMillseconds);
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout header = new LinearLayout(getActivity());
        header.setBackgroundColor(params.themeColor);
        TextView cancel = headerText(params.cancelString, Gravity.START);
        TextView sure = headerText(params.sureString, Gravity.END);
        header.addView(cancel);
        header.addView(headerText(params.titleString, Gravity.CENTER));
        header.addView(sure);

        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(pickers);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header);
        root.addView(scroll);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long millseconds = calendar.getTimeInMillis();
                if (params.minMillseconds > 0) millseconds = Math.max(millseconds, params.minMillseconds);
                if (params.maxMillseconds > 0) millseconds = Math.min(millseconds, params.maxMillseconds);
                if (params.callBack != null) params.callBack.onDateSet(TimePickerDialog.this, millseconds);
                dismiss();
            }
        });

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }
}
