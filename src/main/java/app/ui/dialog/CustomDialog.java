/*
 * A general dialog whose size, position, background, cancel behaviour and content view come from a
 * nested Builder. The Builder collects settings and inflates the layout; create() copies them into
 * a new dialog, using the Builder's theme if one was set and the CommProgressDialog style if not.
 * Nothing touches the window until onCreate, which runs when the dialog is first shown and turns
 * the copied values into window attributes. Click listeners and text can only be attached after
 * setContentView has inflated the layout, because they are looked up in that view.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;

/**
 * 通过 Builder 配置的通用弹窗
 */
public class CustomDialog extends BaseDialog {

    /**
     * A value of 0 in height or width means "not set" and becomes WRAP_CONTENT in onCreate.
     */
    private int height;
    private int width;
    private boolean canceledOnTouchOutside;
    private boolean cancelable;
    private int gravity;
    /**
     * Built by Builder.setContentView; onCreate passes it to setContentView, so it must be set
     * before the first show.
     */
    public View contentView;
    private boolean fullWidth;
    /**
     * White is the "leave the theme's background alone" marker, so passing Color.WHITE explicitly
     * has the same effect as not setting a color.
     */
    private int backgroundColor = Color.WHITE;

    @Override
    public void dismiss() {
        // Exceptions from dismissing are caught and only printed, so callers never see a failure
        // here.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs once, on the first show, so changing these fields after that has no effect on the
        // window.
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
        // 从当前窗口中获得LayoutParams
        Window dialogWindow = this.getWindow();
        // The window's own attributes are edited and then written back with setAttributes, which
        // is what makes the changes take effect.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置内容的显示位置
        lp.gravity = gravity;
        // 设置窗口背景颜色
        if (Color.WHITE != backgroundColor) {
            // Only a non-white color replaces the window background; for example 0x80000000 gives
            // a translucent black backing, while Color.WHITE keeps the theme's drawable.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        // 设置窗口高度
        if (this.height != 0) {
            lp.height = this.height;
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // 设置窗口宽度
        if (this.width != 0) {
            lp.width = this.width;
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // 将属性设置给窗口
        dialogWindow.setAttributes(lp);
        // 设置窗口宽度为充满全屏
        if (fullWidth) {
            // Full width overrides any explicit width. With width 600 and fullWidth true, the
            // first setAttributes applies 600 and this second call then applies MATCH_PARENT.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void show() {
        // Any exception from showing is swallowed without logging, so a failed show is silent to
        // the caller.
        try {
            super.show();
        }catch (Exception ignored) {
        }
    }


    /**
     * Used when the Builder has a theme; the style argument replaces the default style.
     */
    private CustomDialog(Builder builder, int style) {
        super(builder.context, style);
        // 得到context
        Context context = builder.context;
        this.height = builder.height;
        this.width = builder.width;
        this.canceledOnTouchOutside = builder.canceledOnTouchOutside;
        this.cancelable = builder.cancelable;
        this.gravity = builder.gravity;
        this.contentView = builder.contentView;
        this.fullWidth = builder.fullWidth;
        this.backgroundColor = builder.backgroundColor;
    }

    /**
     * Used when no theme was set; copies the same Builder fields as the other constructor.
     */
    private CustomDialog(Builder builder) {
        super(builder.context, R.style.CommProgressDialog);
        // 得到context
        Context context = builder.context;
        this.height = builder.height;
        this.width = builder.width;
        this.canceledOnTouchOutside = builder.canceledOnTouchOutside;
        this.cancelable = builder.cancelable;
        this.gravity = builder.gravity;
        this.contentView = builder.contentView;
        this.fullWidth = builder.fullWidth;
        this.backgroundColor = builder.backgroundColor;
    }

    /**
     * Each setter stores one value and returns the same Builder, so calls can be chained before
     * create().
     */
    public final static class Builder {
        private Context context;
        private int height;
        private int width;
        private boolean canceledOnTouchOutside;
        /**
         * Dialogs are cancelable by default, but outside touches do not cancel them unless that is
         * enabled.
         */
        private boolean cancelable = true;
        private View contentView;
        /**
         * -1 means no theme was chosen, and create() then falls back to the default style.
         */
        private int themeResId = -1;
        private boolean fullWidth;
        /**
         * Centred unless setGravity is called; the value is copied straight into the window's
         * gravity.
         */
        private int gravity = Gravity.CENTER;
        private int backgroundColor = Color.WHITE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setHeightRes(int height) {
            // Takes a dimension resource id and turns it into whole pixels for the current
            // display, unlike setHeight, which takes pixels directly.
            this.height = context.getResources().getDimensionPixelOffset(height);
            return this;
        }
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setTheme(int theme) {
            this.themeResId = theme;
            return this;
        }

        public Builder setContentView(int layout) {
            // The layout is inflated now, with no parent, so setClickListener and setText called
            // after this find their views in it.
            this.contentView = LayoutInflater.from(context).inflate(layout, null);
            return this;
        }

        public Builder setWidthRes(int width) {
            this.width = context.getResources().getDimensionPixelOffset(width);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        /**
         * Acts only on a view already inflated by setContentView. Called before that, it does
         * nothing, so call order matters.
         */
        public Builder setClickListener(int id, View.OnClickListener clickListener) {
            if (null != contentView) {
                View view = contentView.findViewById(id);
                view.setOnClickListener(clickListener);
            }
            return this;
        }

        public Builder setText(int id, String txt) {
            if (null != contentView) {
                TextView tv = contentView.findViewById(id);
                // Appending "" turns a null argument into the text "null".
                tv.setText(txt + "");
            }
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog;
            // A theme of -1 picks the default-style constructor; any other value is used as the
            // style.
            if (themeResId != -1) {
                dialog = new CustomDialog(this, themeResId);
            } else {
                dialog = new CustomDialog(this);
            }
            return dialog;
        }
    }
}
