package com.dovar.dtoast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dovar.dtoast.inner.IToast;

/**
 * Stand-in for DToast: a toast with a custom view, shown for the short duration. It is shown as a
 * platform Toast carrying that view.
 */
public final class DToast {

    private DToast() {
    }

    public static IToast make(Context context) {
        return new ViewToast(new Toast(context.getApplicationContext()));
    }

    private static final class ViewToast implements IToast {
        private final Toast toast;

        ViewToast(Toast toast) {
            this.toast = toast;
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        @Override
        public IToast setView(View view) {
            toast.setView(view);
            return this;
        }

        @Override
        public IToast setGravity(int gravity, int xOffset, int yOffset) {
            toast.setGravity(gravity, xOffset, yOffset);
            return this;
        }

        @Override
        public void show() {
            toast.show();
        }
    }
}
