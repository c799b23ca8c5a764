/*
 * Shortens a count for display: below 100,000 as plain digits, otherwise one decimal in units of 万
 * (10,000) or, from 100,000,000, 亿; 123456 gives 12.3万.
 */
package com.calmevex.stu.util;

import java.text.DecimalFormat;

public class CountFormatter {

    public static String formatCount(long count) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (count >= 100 * 1000 * 1000) {
            return decimalFormat.format((float) count / (100 * 1000 * 1000)) + "亿";
        } else if (count >= 100 * 1000) {
            return decimalFormat.format((float) count / (10 * 1000)) + "万";
        } else {
            return count + "";
        }
    }
}
