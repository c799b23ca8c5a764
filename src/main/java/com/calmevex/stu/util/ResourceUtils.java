/*
 * Resolves a drawable's resource id from its name in the app's own package; getIdentifier returns
 * 0 when no such drawable exists.
 */
package com.calmevex.stu.util;

import android.content.res.Resources;

import com.calmevex.stu.base.LawApplication;

public class ResourceUtils {

    public static int getDrawableResId(String resName) {
        Resources r = LawApplication.instance.getResources();
        return r.getIdentifier(resName, "drawable", LawApplication.instance.getPackageName());
    }

}
