/*
 * Shows a waiting animation while a teacher change is in progress, then a success state, all timed
 * through one Handler. showChanging shows the dialog and posts frameTask. frameTask swaps the
 * loading image, bounces it, pulses the shadow, and reposts itself every 36 frames at 30 fps.
 * showSuccess cancels that loop, runs successTask to slide in the success image, and schedules
 * dismiss three seconds later. dismiss clears every pending callback on the handler, which ends
 * both the loop and any scheduled dismiss. showSuccess relies on views that are found in onCreate,
 * which runs on the first show().
 */
package com.calmevex.stu.ui.live.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.util.AppUtils;

import java.lang.ref.WeakReference;

public class TeacherChangeDialog extends BaseDialog {

    private TextView title;

    private Context context;

    private ImageView loadingImage;

    private ImageView shadowImage;

    private ImageView successImage;

    /**
     * Counts frameTask runs. It is incremented before use, so the first frame (index 1) shows the
     * panda, followed by video, horse and book in a repeating cycle.
     */
    public int frameIndex = 0;

    /**
     * The loop and every delayed task go through this handler, so clearing it in dismiss stops
     * them all.
     */
    public DismissHandler handler = new DismissHandler(this);

    public Runnable frameTask = new Runnable() {
        @Override public void run() {
            frameIndex += 1;
            // The remainder of 4 cycles through four images; the default branch is reached only if
            // frameIndex is negative.
            switch (frameIndex % 4) {
                case 0:
                    loadingImage.setBackground(context.getResources().getDrawable(
                            R.drawable.dialog_teacher_change_book));
                    break;
                case 1:
                    loadingImage.setBackground(context.getResources().getDrawable(
                            R.drawable.dialog_teacher_change_panda));
                    break;
                case 2:
                    loadingImage.setBackground(context.getResources().getDrawable(
                            R.drawable.dialog_teacher_change_video));
                    break;
                case 3:
                    loadingImage.setBackground(context.getResources().getDrawable(
                            R.drawable.dialog_teacher_change_horse));
                    break;
                default:
                    break;
            }

            // With a single value, ObjectAnimator starts from the view's current translationY and
            // moves it down to 10dp; the second animator returns it to 0.
            PropertyValuesHolder translationY =
                    PropertyValuesHolder.ofFloat("translationY",
                            AppUtils.dipToPx(10));
            ObjectAnimator objectAnimatorY =
                    ObjectAnimator.ofPropertyValuesHolder(loadingImage, translationY);

            PropertyValuesHolder translationY2 =
                    PropertyValuesHolder.ofFloat("translationY", 0);
            ObjectAnimator objectAnimatorY2 =
                    ObjectAnimator.ofPropertyValuesHolder(loadingImage,
                            translationY2);

            AnimatorSet bounceAnim = new AnimatorSet();
            // Each half lasts computeDuration(18, 30) = 18 * 33 = 594 ms, so the up and down moves
            // together fill the 1188 ms cycle.
            objectAnimatorY.setDuration(computeDuration(18, 30));
            objectAnimatorY2.setDuration(computeDuration(18, 30));
            bounceAnim.play(objectAnimatorY2).after(objectAnimatorY);
            bounceAnim.start();

            // 熊猫30帧，18帧向上发生位移，18帧向下发生位移，合共36帧，30帧则是36*(1000/30)

            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.33f, 1f);
            ObjectAnimator objectAnimatorX =
                    ObjectAnimator.ofPropertyValuesHolder(shadowImage, scaleX);

            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.25f, 1f);
            ObjectAnimator objectAnimatorY3 =
                    ObjectAnimator.ofPropertyValuesHolder(shadowImage, scaleY);

            AnimatorSet shadowAnim = new AnimatorSet();
            // The shadow's X and Y pulses run together over 1188 ms, peaking at 1.33 and 1.25
            // midway, in step with the image's bounce.
            objectAnimatorX.setDuration(computeDuration(36, 30));
            objectAnimatorY3.setDuration(computeDuration(36, 30));
            shadowAnim.play(objectAnimatorX).with(objectAnimatorY3);
            shadowAnim.start();

            // Reposting after the full cycle length restarts the animation as the previous one
            // ends. This continues until removeCallbacks or dismiss clears it.
            handler.postDelayed(this, computeDuration(36, 30));
        }
    };

    public Runnable successTask = new Runnable() {
        @Override public void run() {
            // Hides the loading image so the success image takes its place.
            loadingImage.setVisibility(View.GONE);
            successImage.setVisibility(View.VISIBLE);
            // Starts at 228dp and ends at 51dp over 12 frames, which is 12 * 33 = 396 ms.
            PropertyValuesHolder translationY =
                    PropertyValuesHolder.ofFloat("translationY",
                            AppUtils.dipToPx(228),
                            AppUtils.dipToPx(51));
            ObjectAnimator objectAnimatorY =
                    ObjectAnimator.ofPropertyValuesHolder(successImage, translationY);

            AnimatorSet bounceAnim = new AnimatorSet();
            objectAnimatorY.setDuration(computeDuration(12, 30));
            bounceAnim.play(objectAnimatorY);
            bounceAnim.start();
        }
    };

    public TeacherChangeDialog(Context context) {
        super(context, R.style.CommProgressDialog);
        this.context = context;
    }

    @Override
    public void dismiss() {
        // Callbacks are cleared after super.dismiss, so a queued frameTask or the delayed dismiss
        // never runs on the closed dialog.
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_dialog_change_teacher);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        title = findViewById(R.id.tvTitle);

        loadingImage = findViewById(R.id.ivLoading);
        shadowImage = findViewById(R.id.ivShadow);
        successImage = findViewById(R.id.ivSuccess);
    }

    public void showChanging() {
        // show() comes first because onCreate, which finds title and the images, runs on the first
        // show; setting the text earlier would hit unset fields.
        show();
        title.setText("宝宝别慌, 新外教正火速赶来...");
        loadingImage.setVisibility(View.VISIBLE);
        successImage.setVisibility(View.GONE);
        handler.post(frameTask);
    }

    public void showSuccess() {
        // Stops the next frameTask repost; an animation that has already started still plays to
        // its end.
        handler.removeCallbacks(frameTask);
        handler.post(successTask);
        title.setText("叮! 新外教来了继续上课吧");
        // This delayed dismiss is cancelled if dismiss runs first, because dismiss clears the
        // handler.
        handler.postDelayed(() -> dismiss(), 3000);
    }

    // duration in milliseconds of the given number of frames at the given frame rate
    public int computeDuration(int frames, int frameRate) {
        // 1000 / frameRate is integer division, so 30 fps gives 33 ms per frame and 36 frames give
        // 1188 ms rather than 1200.
        return frames * (1000 / frameRate);
    }

    public static class DismissHandler extends Handler {

        /**
         * The dialog is held weakly, so this reference alone does not keep it from being
         * collected.
         */
        private WeakReference<Dialog> dialogRef;

        public DismissHandler(Dialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Dialog dialog = dialogRef.get();
        }
    }
}
