package com.calmevex.stu.widget.TimePickView;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Collects the options of a date and time picker; build() makes the picker.
 */
public class TimePickerBuilder {

    final Context context;
    final OnTimeSelectListener listener;
    boolean[] type = {true, true, true, false, false, false};
    String cancelText = "";
    String submitText = "";
    String titleText = "";
    int titleSize = 18;
    int titleColor = 0xFF000000;
    int submitColor = 0xFF1E88E5;
    int cancelColor = 0xFF757575;
    int titleBgColor = 0xFFF5F5F5;
    int bgColor = 0xFFFFFFFF;
    boolean outSideCancelable = true;
    boolean cyclic;
    boolean centerLabel;
    boolean dialog;
    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    Calendar date;
    Calendar startDate;
    Calendar endDate;
    String[] labels = {"", "", "", "", "", ""};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Which of year, month, day, hour, minute and second the picker shows. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TimePickerBuilder setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    /** Title size in sp. */
    public TimePickerBuilder setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public TimePickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /** Whether a touch outside the picker closes it. */
    public TimePickerBuilder setOutSideCancelable(boolean outSideCancelable) {
        this.outSideCancelable = outSideCancelable;
        return this;
    }

    /** Whether the wheels run round from their last value to their first. */
    public TimePickerBuilder isCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int submitColor) {
        this.submitColor = submitColor;
        return this;
    }

    public TimePickerBuilder setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
        return this;
    }

    /** Background of the wheels. */
    public TimePickerBuilder setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    /** The date shown first. */
    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /** The first and last dates that can be picked. */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
        this.labels = new String[]{year, month, day, hours, minutes, seconds};
        return this;
    }

    /** True: each label stands once beside its wheel; false: every value carries its label. */
    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        return this;
    }

    /** True: the picker shows as a dialog; false: at the bottom of the activity's screen. */
    public TimePickerBuilder isDialog(boolean dialog) {
        this.dialog = dialog;
        return this;
    }

    /** Width of the picker in pixels, or a LayoutParams size such as MATCH_PARENT (-1). */
    public TimePickerBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
