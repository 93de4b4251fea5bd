// Stand-in for AndroidPicker (cn.qqtheme.framework.picker.DatePicker), which is not served: a small
// working replacement with the members the app calls. A dialog with a header (取消, title, 确定) and
// three wheels (year, month, day as NumberPickers) kept inside the range; 确定 hands the date to the
// OnYearMonthDayPickListener as zero-padded text ("1970", "01", "09") and closes the dialog.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private final Activity activity;
    private boolean cancelOutside = true, useWeight, resetWhileWheel = true;
    private int topPadding;
    private int[] start = {2010, 1, 1}, end = {2020, 12, 31};
    private int year = 2010, month = 1, day = 1;
    private CharSequence titleText = "";
    private OnYearMonthDayPickListener pickListener;
    private OnWheelListener wheelListener;
    private Dialog dialog;
    private TextView titleView;
    private NumberPicker yearWheel, monthWheel, dayWheel;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCanceledOnTouchOutside(boolean b) { cancelOutside = b; }

    public void setUseWeight(boolean b) { useWeight = b; }

    public void setTopPadding(int px) { topPadding = px; }

    public void setRangeEnd(int y, int m, int d) { end = new int[]{y, m, d}; }

    public void setRangeStart(int y, int m, int d) { start = new int[]{y, m, d}; }

    public void setSelectedItem(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
    }

    public void setResetWhileWheel(boolean b) { resetWhileWheel = b; }

    public void setOnDatePickListener(OnYearMonthDayPickListener l) { pickListener = l; }

    public void setOnWheelListener(OnWheelListener l) { wheelListener = l; }

    public void setTitleText(CharSequence t) {
        titleText = t;
        if (titleView != null) {
            titleView.setText(t);
        }
    }

    public String getSelectedYear() { return String.valueOf(year); }

    public String getSelectedMonth() { return pad(month); }

    public String getSelectedDay() { return pad(day); }

    private static String pad(int v) {
        return String.format(Locale.US, "%02d", v);
    }

    private int minMonth() { return year == start[0] ? start[1] : 1; }

    private int maxMonth() { return year == end[0] ? end[1] : 12; }

    private int minDay() { return year == start[0] && month == start[1] ? start[2] : 1; }

    private int maxDay() {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == end[0] && month == end[1] ? Math.min(end[2], last) : last;
    }

    /** Keeps month and day inside the range; resetWhileWheel moves them to the first allowed one. */
    private void fit(boolean reset) {
        month = reset ? minMonth() : Math.max(minMonth(), Math.min(maxMonth(), month));
        day = reset ? minDay() : Math.max(minDay(), Math.min(maxDay(), day));
        bounds(monthWheel, minMonth(), maxMonth(), month);
        bounds(dayWheel, minDay(), maxDay(), day);
    }

    private static void bounds(NumberPicker wheel, int min, int max, int value) {
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
    }

    private NumberPicker wheel(LinearLayout row, String unit) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return pad(value);
            }
        });
        LinearLayout.LayoutParams lp = useWeight ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.addView(wheel, lp);
        TextView label = new TextView(activity);
        label.setText(unit);
        row.addView(label);
        return wheel;
    }

    private TextView text(String s) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        tv.setPadding(30, 20, 30, 20);
        tv.setTextColor(Color.BLACK);
        return tv;
    }

    public void show() {
        year = Math.max(start[0], Math.min(end[0], year));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(activity);
        TextView cancel = text("取消");
        titleView = text(titleText.toString());
        titleView.setGravity(Gravity.CENTER);
        TextView submit = text("确定");
        header.addView(cancel);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(submit);
        root.addView(header);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, topPadding, 0, 0);
        yearWheel = wheel(row, "年");
        monthWheel = wheel(row, "月");
        dayWheel = wheel(row, "日");
        root.addView(row);
        yearWheel.setMinValue(start[0]);
        yearWheel.setMaxValue(end[0]);
        yearWheel.setValue(year);
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        dayWheel.setMinValue(1);
        dayWheel.setMaxValue(31);
        fit(false);
        yearWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                year = newVal;
                fit(resetWhileWheel);
                if (wheelListener != null) {
                    wheelListener.onYearWheeled(newVal - start[0], getSelectedYear());
                }
            }
        });
        monthWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                month = newVal;
                fit(false);
                if (wheelListener != null) {
                    wheelListener.onMonthWheeled(newVal - minMonth(), getSelectedMonth());
                }
            }
        });
        dayWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day = newVal;
                if (wheelListener != null) {
                    wheelListener.onDayWheeled(newVal - minDay(), getSelectedDay());
                }
            }
        });
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelOutside);
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (pickListener != null) {
                    pickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
                }
            }
        });
        dialog.show();
    }
}
