/*
 * A full-screen, transparent popup that shows one picture loaded from popupInfo.picUrl, plus a
 * close button. The layout is inflated for tablet or phone in the constructor, then initViews
 * binds the clicks and starts the image load. Back presses and outside touches do not close it;
 * only the picture or the close button reach the listener. The popup then dismisses itself after
 * the callback.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.PopupInfoBean;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.util.DeviceUtils;

public class PopupDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;
    private PopupInfoBean popupInfo;
    private PopupClickListener listener;
    private ImageView picView;
    private ImageView closeView;

    public interface PopupClickListener {
        void onPopupConfirmed(PopupInfoBean popupInfoBean);
        void onPopupClosed(PopupInfoBean popupInfoBean);
    }
    public PopupDialog(Context context, PopupInfoBean popupInfo, PopupClickListener listener) {
        super(context, R.style.CommProgressDialog);
        this.popupInfo = popupInfo;
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (DeviceUtils.isTablet()) {
            this.contentView = inflater.inflate(R.layout.pushed_tip_tab_dilog, null);
        } else {
            this.contentView = inflater.inflate(R.layout.pushed_tip_dilog, null);
        }
        // A transparent window background lets the layout's own shape show, with no default dialog
        // frame around it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_FULLSCREEN hides the status bar while the popup is on screen; this is only set on
        // API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        initViews();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        setContentView(contentView);
        picView = contentView.findViewById(R.id.ivPic);
        closeView = contentView.findViewById(R.id.ivClose);
        picView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // The option disables the animation library's GIF decoder for this request, so a GIF
        // arrives as Glide's own GifDrawable and is handled in the listener below.
        Glide.with(picView).load(popupInfo.picUrl).set(com.github.penfeizhou.animation.glide.AnimationDecoderOption.DISABLE_ANIMATION_GIF_DECODER, true).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Loop settings are applied to the ready drawable before it reaches the view; for
                // a GIF, -1 is Glide's loop-forever value.
                if (drawable instanceof com.github.penfeizhou.animation.apng.APNGDrawable) {
                    ((com.github.penfeizhou.animation.apng.APNGDrawable) drawable).setLoopLimit(0);
                } else if(drawable instanceof GifDrawable) {
                    ((GifDrawable)drawable).setLoopCount(-1);
                }
                // Returning false leaves Glide to put the drawable into picView as usual.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure as it normally would, so the view
                // gets no custom error handling.
                return false;
            }
        }).into(picView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivPic) {
            if (popupInfo != null) {
                // For popupType 1 (picture only), tapping the picture does nothing and the popup
                // stays open; any other type confirms and closes.
                if (popupInfo.popupType == 1) { //纯图片 不做跳转

                } else {
                    listener.onPopupConfirmed(popupInfo);
                    dismiss();
                }
            }
        } else if (id == R.id.ivClose) {
            // The close callback fires before dismiss(), so the listener sees the popup while it
            // is still showing.
            if (popupInfo != null) {
                listener.onPopupClosed(popupInfo);
                dismiss();
            }
        }
    }
}
