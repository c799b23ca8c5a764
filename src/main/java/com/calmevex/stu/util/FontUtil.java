package com.calmevex.stu.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts from assets: cuti.TTF for bold text, jianti.TTF for the rest. Each font is
 * read from assets once and kept.
 */
public class FontUtil {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static synchronized Typeface getTypeface(String assetName, Context context) {
        Typeface typeface = typefaces.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetName);
            typefaces.put(assetName, typeface);
        }
        return typeface;
    }

    /**
     * Gives every TextView under view the app's fonts, the way screens get them when they are
     * inflated: bold text cuti.TTF with style NORMAL, other text jianti.TTF keeping its style.
     */
    public static void applyFont(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            if (current != null && current.getStyle() == Typeface.BOLD) {
                textView.setTypeface(getTypeface("cuti.TTF", view.getContext()), Typeface.NORMAL);
            } else {
                int style = current != null ? current.getStyle() : Typeface.NORMAL;
                textView.setTypeface(getTypeface("jianti.TTF", view.getContext()), style);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }
}
