/*
 * Builds a date-only picker inside a plain activity, finds its submit button by its text, and
 * presses it. The listener must then receive one date clamped to the range, and the callback must
 * have been told of the picker opening and then closing.
 */
package com.calmevex.stu.widget.TimePickView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The birthday picker hands back the picked date, kept within its range, and tells when it closes. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerViewTest {

    /**
     * A depth-first search that returns the first TextView whose text equals the given one
     * exactly, or null if there is none. contentEquals also matches styled CharSequence text.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void submitHandsBackTheDateKeptWithinTheRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar start = Calendar.getInstance();
        // Calendar.getInstance keeps the current time of day; only the date fields are set, and
        // the check formats only the date.
        start.set(2000, Calendar.JANUARY, 1);
        Calendar end = Calendar.getInstance();
        end.set(2010, Calendar.JUNE, 15);
        Calendar selected = Calendar.getInstance();
        // The selected date, 2012-12-31, is after the range's end of 2010-06-15, so the picker
        // must clamp it to the end.
        selected.set(2012, Calendar.DECEMBER, 31);
        List<Date> picked = new ArrayList<>();
        List<Boolean> shown = new ArrayList<>();

        // The type flags show year, month and day and hide the time fields. With isDialog(false),
        // the picker sits in the activity's content view, where findText searches for it.
        TimePickerView picker = new TimePickerBuilder(activity, (date, v) -> picked.add(date))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setSubmitText("OK")
                .setDate(selected)
                .setRangDate(start, end)
                .isDialog(false)
                .build();
        // The callback receives a Boolean on each change of visibility; the checks below read only
        // the count and the last value.
        picker.setTimePickerViewCallBack(shown::add);
        picker.show();
        TextView submit = findText(activity.findViewById(android.R.id.content), "OK");
        assertNotNull(submit);
        submit.performClick();

        assertEquals(1, picked.size());
        // Locale.US keeps the formatted digits fixed, whatever the device locale.
        assertEquals("2010-06-15", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(picked.get(0)));
        // Two reports are expected: the opening, then the closing. The second report is false
        // because submitting closed the picker.
        assertEquals(2, shown.size());
        assertFalse(shown.get(1));
        assertFalse(picker.isShowing());
    }
}
