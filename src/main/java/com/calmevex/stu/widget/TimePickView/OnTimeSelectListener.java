/*
 * Callback that receives a chosen Date together with the View involved.
 */
package com.calmevex.stu.widget.TimePickView;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
   void onTimeSelect(Date date, View v);
}
