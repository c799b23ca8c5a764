package com.calmevex.stu.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmevex.stu.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Phone or tablet layouts follow R.bool.is_tab: false by default, true on a 600dp-wide screen. */
public class DeviceUtilsTest extends AppTestBase {

    @Test
    public void aPhoneScreenGivesPhoneLayouts() {
        app();
        assertTrue(DeviceUtils.isPhone());
        assertFalse(DeviceUtils.isTablet());
    }

    @Test
    @Config(qualifiers = AppTestBase.TABLET)
    public void aTabletScreenGivesTabletLayouts() {
        app();
        assertTrue(DeviceUtils.isTablet());
        assertFalse(DeviceUtils.isPhone());
    }
}
