/*
 * Fixes name, icon and callback at construction, then fills the layout once in onCreate. The sure
 * button and a cancel both report through the same callback. The button itself does not dismiss
 * the dialog, so on that path closing it is up to the callback.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;

/** Shows an award just claimed, by name and icon; its button hands the dismissal to the callback. */
public class AwardPopup extends BaseDialog {

    public interface DismissCallback {
        void onDismiss();
    }

    private final boolean fullScreen;
    private final String name;
    private final String iconUrl;
    private final DismissCallback callback;

    /** fullScreen keeps the status bar hidden while the popup shows. */
    public AwardPopup(Context context, boolean fullScreen, String name, String iconUrl, DismissCallback callback) {
        super(context, R.style.CommProgressDialog);
        this.fullScreen = fullScreen;
        this.name = name;
        this.iconUrl = iconUrl;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before setContentView, and skipped when the dialog has no window.
        if (fullScreen && getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.dialog_award_popup);
        ((TextView) findViewById(R.id.tv_award_name)).setText(name);
        Glide.with(getContext()).load(iconUrl).placeholder(R.drawable.dialog_image_placeholder)
                .into((ImageView) findViewById(R.id.iv_award_icon));
        findViewById(R.id.tv_sure).setOnClickListener(v -> callback.onDismiss());
        // A cancel, such as the back key, closes the dialog itself and then also reaches the
        // callback.
        setOnCancelListener(dialog -> callback.onDismiss());
    }
}
