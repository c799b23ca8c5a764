/*
 * Scales and shifts ViewPager pages by their offset from the centre. The centred page is drawn at
 * full size, and neighbours shrink linearly toward 0.9 and are pulled up to 10 dp toward the
 * middle.
 */
package com.calmevex.stu.widget.GalleryViewPager;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calmevex.stu.util.AppUtils;

/**
 * Displays the pages with slide + overlap
 */
public class ChangeLevelTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MAX_SCALE = 1.0f;

    private Context context;

    public ChangeLevelTransformer(Context context) {
        this.context = context;
    }

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page-width away are left untouched, so they keep whatever scale and
        // translation they last received.
        if (!(position >= -1 && position <= 1)) {
            return;
        }

        if (position < 0) {
            // Example: position -0.5 gives 0.5 × 0.1 + 0.9 = 0.95, with a translation of +5 dp to
            // the right.
            float scale = (1 + position) * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;
            page.setScaleX(scale);
            page.setScaleY(scale);
            //view is at your left side when it comes to PageTransformer
            page.setTranslationX(-position * AppUtils.dpToPx(context, 10.0));
        } else if (position > 0) {
            float scale = (1 - position) * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;
            page.setScaleX(scale);
            page.setScaleY(scale);
            // At 0.5 the translation is -5 dp, so right-side pages move left; pages on both sides
            // are pulled toward the centre.
            page.setTranslationX(-position * AppUtils.dpToPx(context, 10.0));
        } else {
            page.setScaleX(MAX_SCALE);
            page.setScaleY(MAX_SCALE);
            page.setTranslationX(0);
        }
    }
}
