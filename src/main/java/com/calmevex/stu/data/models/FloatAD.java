/*
 * One floating ad entry: icon URL, sort order, jump settings and a Drawable slot for the icon.
 */
package com.calmevex.stu.data.models;

import android.graphics.drawable.Drawable;

public class FloatAD {
    public long id;
    public String icon;
    public int sortNo;
    public int jumpType;
    public String jumpUrl;
    public Drawable iconDrawable;
}
