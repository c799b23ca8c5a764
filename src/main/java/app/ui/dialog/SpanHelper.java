/*
 * Builds styled text with a fixed layout: the first 5 characters and the last 14 are dark grey,
 * and everything in between is blue. The whole string is bold and 15dp. Text shorter than 19
 * characters makes the middle span's end fall before its start, so setSpan throws. For a
 * 30-character string the blue range is 5 to 16 and grey starts again at 16.
 */
package app.ui.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanHelper {
    public static SpannableStringBuilder createStyledText(String text){
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // 设置深灰色字体
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置蓝色字体
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#5FC7F5")), 5, text.length() - 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置深灰色字体
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), text.length() - 14, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 设置加粗
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置字体大小
        builder.setSpan(new AbsoluteSizeSpan(15, true), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }
}
