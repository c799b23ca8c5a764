/*
 * A click listener whose onClick does nothing, for views that need one.
 */
package com.calmevex.stu.util;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }
}
