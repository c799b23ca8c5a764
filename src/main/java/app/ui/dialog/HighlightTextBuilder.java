/*
 * Builds bold, 15dp text whose first five and last six characters share one color and whose middle
 * uses a second color.
 */
package app.ui.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class HighlightTextBuilder {
    public static SpannableStringBuilder build(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpanBlack = new ForegroundColorSpan(Color.parseColor("#333333"));
        // Exclusive-inclusive flags let text typed at a span's end take that span's color.
        builder.setSpan(colorSpanBlack, 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpanBlue = new ForegroundColorSpan(Color.parseColor("#5FC7F5"));
        // The middle range needs text of at least 11 characters. For 20 characters the color spans
        // cover 0–5, 5–14 and 14–20.
        builder.setSpan(colorSpanBlue, 5, text.length() - 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpanBlack1 = new ForegroundColorSpan(Color.parseColor("#333333"));
        builder.setSpan(colorSpanBlack1, text.length() - 6, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(styleSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);
        // The true flag makes 15 a density-independent size in dp rather than pixels.
        builder.setSpan(sizeSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
