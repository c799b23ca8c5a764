/*
 * Builds a panel with a button bar and one NumberPicker wheel for each field the builder's type
 * marks, and shows it either as a Dialog or as a dimmed overlay at the bottom of the activity's
 * content view. After every wheel change, updateBounds recomputes all ranges, so each wheel's
 * range depends on the wheels before it and the picked date stays between start and end. getDate
 * assembles the date from the wheels, submit passes it to the listener, and both showing and
 * closing are reported to the callback.
 */
package com.calmevex.stu.widget.TimePickView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A date and time picker of wheels (year, month, day, hour, minute, second, as the builder's type
 * says) under a bar with cancel, title and submit. Submit hands the picked date to the listener
 * and closes the picker; the picked date stays within the builder's range.
 */
public class TimePickerView {

    public interface TimePickerViewCallBack {
        /** Told true when the picker shows and false when it closes. */
        void onShowChanged(boolean show);
    }

    /**
     * A wheel's index here is also its index in the builder's type and labels arrays.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int MASK_COLOR = 0x60000000;

    private final TimePickerBuilder options;
    private final Context context;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar start;
    private final Calendar end;
    private final View content;
    private FrameLayout overlay;
    private Dialog dialog;
    private TimePickerViewCallBack callBack;

    TimePickerView(TimePickerBuilder options) {
        this.options = options;
        this.context = options.context;
        // Without a range the picker runs from 1 January 1900 to 1 January 2100, at midnight in
        // the default time zone.
        start = options.startDate != null ? options.startDate : yearStart(1900);
        end = options.endDate != null ? options.endDate : yearStart(2100);
        content = buildContent();
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        // The first date is clamped: one before start shows start, one after end shows end.
        setDate(date.before(start) ? start : date.after(end) ? end : date);
    }

    public void setTimePickerViewCallBack(TimePickerViewCallBack callBack) {
        this.callBack = callBack;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // A context that is not an Activity has no content view to lay an overlay on, so it always
        // gets the dialog.
        if (options.dialog || !(context instanceof Activity)) {
            dialog = new Dialog(context);
            // A view can have only one parent, so the panel is detached from any earlier dialog
            // before it is set again.
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            dialog.setContentView(content);
            dialog.setCanceledOnTouchOutside(options.outSideCancelable);
            // Every way of closing the dialog, whether back, an outside touch or dismiss(), ends
            // in onClosed, which clears the dialog field.
            dialog.setOnDismissListener(d -> onClosed());
            dialog.show();
        } else {
            ViewGroup root = ((Activity) context).findViewById(android.R.id.content);
            overlay = new FrameLayout(context);
            overlay.setBackgroundColor(MASK_COLOR);
            // Being clickable, the mask takes the touches, so the screen under it cannot be used
            // while the picker is open.
            overlay.setClickable(true);
            overlay.setOnClickListener(v -> {
                if (options.outSideCancelable) {
                    dismiss();
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(options.width,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            overlay.addView(content, params);
            root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (callBack != null) {
            callBack.onShowChanged(true);
        }
    }

    public boolean isShowing() {
        // onClosed sets both fields back to null, and show() returns early while either is set.
        return overlay != null || dialog != null;
    }

    public void dismiss() {
        if (dialog != null) {
            // On the dialog path onClosed runs from the dismiss listener, so only the overlay path
            // calls it directly.
            dialog.dismiss();
        } else if (overlay != null) {
            overlay.removeView(content);
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            onClosed();
        }
    }

    private void onClosed() {
        overlay = null;
        dialog = null;
        if (callBack != null) {
            callBack.onShowChanged(false);
        }
    }

    private View buildContent() {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Clickable so that taps on the panel stop here instead of reaching the mask, whose click
        // can close the picker.
        panel.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(options.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(options.cancelText, options.cancelColor, 16);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = barText(options.titleText, options.titleColor, options.titleSize);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText(options.submitText, options.submitColor, 16);
        submit.setOnClickListener(v -> {
            if (options.listener != null) {
                options.listener.onTimeSelect(getDate().getTime(), v);
            }
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        panel.addView(bar);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setBackgroundColor(options.bgColor);
        wheelRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            // If the type array is shorter, the later fields get no wheel; getDate then takes
            // those fields from start.
            if (i >= options.type.length || !options.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            String label = options.labels[i];
            boolean month = FIELDS[i] == Calendar.MONTH;
            // Calendar months run from 0 to 11, so the month wheel shows value + 1 (value 0 shows
            // 1). With centerLabel, the label is added once after the wheel instead.
            wheel.setFormatter(value -> (month ? value + 1 : value) + (options.centerLabel ? "" : label));
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> updateBounds());
            wheels[i] = wheel;
            wheelRow.addView(wheel);
            if (options.centerLabel) {
                wheelRow.addView(barText(label, options.titleColor, 16));
            }
        }
        panel.addView(wheelRow);
        return panel;
    }

    private TextView barText(String text, int color, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private void setDate(Calendar date) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                // The bounds are updated before each value is set, because NumberPicker clamps
                // setValue to its current min and max; the last call then fixes the ranges after
                // the final wheel.
                updateBounds();
                wheels[i].setValue(date.get(FIELDS[i]));
            }
        }
        updateBounds();
    }

    /** The picked date; a field without a wheel is the range start's (the day without one is the 1st). */
    private Calendar getDate() {
        // Copying start gives any field without a wheel start's value and keeps start's time zone.
        Calendar date = (Calendar) start.clone();
        date.set(Calendar.MILLISECOND, 0);
        // Day 1 first, so that setting the month cannot run over into the next one.
        date.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                date.set(FIELDS[i], wheels[i].getValue());
            }
        }
        return date;
    }

    /** Keeps each wheel within the range, given the values of the wheels before it. */
    private void updateBounds() {
        boolean atStart = true;
        boolean atEnd = true;
        // picked collects the values chosen so far, so the day's actual maximum follows the picked
        // year and month: February 2024 ends the day wheel at 29.
        Calendar picked = (Calendar) start.clone();
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min;
            int max;
            if (field == Calendar.YEAR) {
                min = start.get(field);
                max = end.get(field);
            } else {
                // A field is bounded by start only while every earlier field equals start's. With
                // start on 15 March 2020, picking 2020 and month index 2 starts the day wheel at
                // 15, while month index 3 starts it at 1.
                min = atStart ? start.get(field) : picked.getActualMinimum(field);
                max = atEnd ? end.get(field) : picked.getActualMaximum(field);
            }
            NumberPicker wheel = wheels[i];
            int value = wheel != null ? wheel.getValue() : min;
            if (wheel != null) {
                wheel.setMinValue(min);
                wheel.setMaxValue(max);
                wheel.setWrapSelectorWheel(options.cyclic);
                // Changing min or max moves an out-of-range value to the nearest bound, so the
                // value is read again here.
                value = wheel.getValue();
            } else {
                value = Math.max(min, Math.min(max, value));
            }
            // Once a value differs from the range end's value, the flag stays false and later
            // fields get their full calendar range.
            atStart = atStart && value == min && min == start.get(field);
            atEnd = atEnd && value == max && max == end.get(field);
            if (field == Calendar.MONTH) {
                // Setting the day to 1 before the month changes keeps a date such as 31 January
                // from rolling over into March when February is set.
                picked.set(Calendar.DAY_OF_MONTH, 1);
            }
            picked.set(field, value);
        }
    }

    private static Calendar yearStart(int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time, so the bound is midnight on 1 January of that year.
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar;
    }
}
