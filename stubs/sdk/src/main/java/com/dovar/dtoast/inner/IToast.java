package com.dovar.dtoast.inner;

import android.view.View;

/** Stand-in for DToast's IToast: a toast being set up, then shown. */
public interface IToast {

    IToast setView(View view);

    IToast setGravity(int gravity, int xOffset, int yOffset);

    void show();
}
