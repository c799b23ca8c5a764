/*
 * Answers phone or tablet from the boolean resource is_tab. The answer is cached in
 * cachedLayoutType (-1 unknown, 1 tablet, 2 phone), and isPhone is its negation.
 */
package com.calmevex.stu.util;

import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;

public class DeviceUtils {
    private static int cachedLayoutType = -1;

    public static boolean isPhone() {
        return !isTablet();
    }

    public static boolean isTablet() {
        if ((-1 != cachedLayoutType)) {
            return cachedLayoutType == 1;
        }
        boolean isTab = false;
        try {
            if (LawApplication.getInstance().getResources() != null) {
                isTab = LawApplication.getInstance().getResources().getBoolean(R.bool.is_tab);
                cachedLayoutType = (isTab) ? 1 : 2;
                return isTab;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception or missing resources this returns false and leaves the cache at -1,
        // so the next call tries again.
        return isTab;
    }
}
