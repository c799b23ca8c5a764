/*
 * Builds and shows a full-screen mail dialog whose text image and entrance depend on two
 * constructor arguments. The constructor stores the type and the animation flag before calling
 * init, because init reads both. init inflates the layout and picks a phone or tablet image for
 * the mail text by type. It then either plays an animated PNG from assets before revealing the
 * mail container, or reveals the container at once. show and dismiss wrap the base calls so that
 * any exception they throw is dropped.
 */
package app.torsanor.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.apng.ApngDrawable;
import com.calmevex.stu.util.apng.ApngImageLoadingListener;
import com.calmevex.stu.util.apng.ApngImageUtils;
import com.calmevex.stu.util.apng.ApngLoader;
import com.calmevex.stu.util.apng.ApngPlayListener;

public class MailDialog extends BaseDialog {
    private Context context;
    private ImageView mailTextView;
    private ImageView cancelView;
    private ImageView apngView;
    private RelativeLayout mailContainer;
    /**
     * Selects the mail text image. Values 1 to 4 have images, and any other value sets no
     * background here.
     */
    private int mailType = 1;
    /**
     * When true, the container is not shown until the animation ends.
     */
    private boolean showApng = false;

    public MailDialog(Context context, int type, boolean isShowApng) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        mailType = type;
        showApng = isShowApng;
        init();
    }

    private void init() {
        // A transparent background, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // FLAG_FULLSCREEN hides the status bar. Any error here is swallowed so the dialog
                // is still built.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception ignored) {
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_mail, null);
        setContentView(layout);
        // The back key closes the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mailTextView = layout.findViewById(R.id.iv_mail_text);
        cancelView = layout.findViewById(R.id.iv_mail_cancel);
        apngView = layout.findViewById(R.id.ivApng);
        mailContainer = layout.findViewById(R.id.rlMailContainer);

        // Type 3 uses one image on both phone and tablet. Types 1, 2 and 4 pick a phone image when
        // DeviceUtils.isPhone is true and a tablet image otherwise. For example, type 2 on a
        // tablet gets tab_img_mail_text_2.
        int type = mailType;
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type == 4) {
                        if (DeviceUtils.isPhone()) {
                            mailTextView.setBackgroundResource(R.drawable.img_mail_text_4);
                        } else {
                            mailTextView.setBackgroundResource(R.drawable.tab_img_mail_text_4);
                        }
                    }
                } else {
                    mailTextView.setBackgroundResource(R.drawable.img_mail_text_3);
                }
            } else if (DeviceUtils.isPhone()) {
                mailTextView.setBackgroundResource(R.drawable.img_mail_text_2);
            } else {
                mailTextView.setBackgroundResource(R.drawable.tab_img_mail_text_2);
            }
        } else if (DeviceUtils.isPhone()) {
            mailTextView.setBackgroundResource(R.drawable.img_mail_text);
        } else {
            mailTextView.setBackgroundResource(R.drawable.tab_img_mail_text);
        }

        // 关闭按钮
        cancelView.setOnClickListener(v -> dismiss());

        // 显示信件
        if (showApng) {
            // 加载assets里的apng图片
            String path = ApngImageUtils.Scheme.ASSETS.wrap("nasa_message.png");
            // 初始化apng加载类
            ApngLoader.init(context);
            // 加载
            ApngLoader.loadImage(path, apngView, new ApngImageLoadingListener(new ApngPlayListener() {
                @Override
                public void onAnimationStart(ApngDrawable drawable, ImageView imageView) {
                    // The animation view is revealed only once playback starts.
                    apngView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(ApngDrawable drawable, ImageView imageView) {
                    // After the last frame the animation view leaves the layout and the mail
                    // container takes its place. In this branch, this callback is the only place
                    // that shows the container.
                    imageView.setVisibility(View.GONE);
                    mailContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(ApngDrawable drawable, ImageView imageView) {
                    // A repeat also removes the animation view from layout, but it does not show
                    // the container.
                    imageView.setVisibility(View.GONE);
                }
            }));
        } else {
            // Without the animation, the container is shown immediately.
            mailContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // Any exception from the base dismiss is swallowed, so a failing dismiss never reaches the
        // caller, including the close button's listener.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void show() {
        // A failing show is likewise swallowed, and the dialog then stays hidden without an error
        // reaching the caller.
        try {
            super.show();
        } catch (Exception ignored) {
        }
    }

}
