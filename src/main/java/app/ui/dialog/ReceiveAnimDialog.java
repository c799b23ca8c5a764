/*
 * Plays a grow-then-shrink scale animation on the given cover in a dialog, then closes the dialog
 * and passes the stored flag to the callback. The constructor only stores its inputs. onCreate
 * starts the grow stage, its end action starts the shrink stage, and that stage's end action
 * closes the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;

/**
 * The "course received" animation: the course's cover grows in and shrinks away, then the dialog
 * closes and tells the callback, with the flag it was given (1 when several courses came).
 */
public class ReceiveAnimDialog extends BaseDialog {

    public interface ReceiveAnimCallback {
        void onAnimEnd(int flag);
    }

    private static final long GROW_MILLIS = 600;
    private static final long SHRINK_MILLIS = 400;

    private final Bitmap cover;
    private final int newBookFlag;
    private final ReceiveAnimCallback callback;

    public ReceiveAnimDialog(Activity activity, Bitmap cover, int newBookFlag, ReceiveAnimCallback callback) {
        super(activity, R.style.CommProgressDialog);
        this.cover = cover;
        this.newBookFlag = newBookFlag;
        this.callback = callback;
        // Back and outside taps are ignored, so the dialog can only close through the final end
        // action, which is the one place the callback is called.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_receive_anim);
        ImageView coverView = findViewById(R.id.iv_receive_cover);
        coverView.setImageBitmap(cover);
        // Starting at scale 0 keeps the cover unseen until the grow stage runs, so no full-size
        // frame shows first.
        coverView.setScaleX(0f);
        coverView.setScaleY(0f);
        coverView.animate().scaleX(1f).scaleY(1f).setDuration(GROW_MILLIS)
                .withEndAction(() -> coverView.animate().scaleX(0f).scaleY(0f).setDuration(SHRINK_MILLIS)
                        .withEndAction(() -> {
                            // Runs 1000 ms after onCreate (600 grow plus 400 shrink); the dialog
                            // is closed before the callback gets newBookFlag.
                            dismiss();
                            callback.onAnimEnd(newBookFlag);
                        }));
    }
}
