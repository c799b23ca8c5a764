/*
 * Builds the course popup from a tablet or phone layout, loads the image with Glide and fills in
 * the names. On phones, show starts a handler loop: pulseRunnable shrinks the button, schedules
 * restoreRunnable to grow it back, then reschedules itself. dismiss removes both callbacks to end
 * the loop. The button handler dismisses first, then starts the list activity for the course type
 * unless that activity is already element 0 of the app's activity stack, and logs an analytics
 * event on phones.
 */
package app.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.ui.lesson.nasa.NASALessonListActivity;
import com.calmevex.stu.ui.lesson.phc.PhonicsLessonListActivity;
import com.calmevex.stu.ui.lesson.pu.PULessonListActivity;
import com.calmevex.stu.ui.lesson.sph.SPHLessonListActivity;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import app.config.AppSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Popup showing a course image and names. Its button closes the popup and opens the lesson list
 * for courseType 1 to 4. The button pulses only when DeviceUtils.isPhone() is true.
 */
public class UnlockDialog extends BaseDialog {

    /**
     * Kept for inflation, image loading and the startActivity calls in the button handler.
     */
    private Context context;
    private ImageView image;
    private TextView button;
    private TextView enNameText;
    private TextView cnNameText;
    private ImageView closeImage;
    private Handler handler;
    /**
     * courseId, courseType and level are only read in the button handler, to choose the target and
     * fill the intent extras.
     */
    private long courseId;
    private int courseType;
    private int level;
    /**
     * Both sets are built only by initAnimations, so they stay null on non-phone devices.
     */
    AnimatorSet pulseSet;
    AnimatorSet restoreSet;
    Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            restoreSet.start();
        };
    };
    Runnable pulseRunnable = new Runnable() {

        @Override
        public void run() {
            // Removing before each postDelayed keeps at most one pending copy of each runnable, so
            // repeated show calls do not stack pulses.
            pulseSet.start();
            handler.removeCallbacks(restoreRunnable);
            // The restore is timed with the same value as the shrink animation's duration, so the
            // button grows back once the shrink ends.
            handler.postDelayed(restoreRunnable, AppUtils.calcDurationMillis(24, 30));
            handler.removeCallbacks(pulseRunnable);
            handler.postDelayed(pulseRunnable, AppUtils.calcDurationMillis(48, 30));
        }
    };

    public UnlockDialog(Context context,
                        String imgUrl,
                        String enName,
                        String cnName,
                        long courseId,
                        int courseType,
                        int level) {
        super(context, R.style.CommProgressDialog);
        this.context = context;
        this.courseId = courseId;
        this.courseType = courseType;
        this.level = level;
        setupViews(imgUrl, enName,cnName);
    }

    @Override
    protected boolean isOffsetY() {
        return true;
    }

    @Override
    public void dismiss() {
        // Callbacks are removed before closing so no pending runnable starts an animation on a
        // dismissed dialog. Any exception from closing is ignored.
        try {
            if (handler != null) {
                handler.removeCallbacks(pulseRunnable);
                handler.removeCallbacks(restoreRunnable);
            }
            super.dismiss();
        }catch (Exception e){

        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // The window size is set after super.show(), making the dialog span the screen width
            // and only as tall as its content.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);

            // This isPhone check matches the one in setupViews, so pulseRunnable only runs when
            // pulseSet and restoreSet exist. A delay of 0 starts the first pulse on the next
            // handler turn.
            if (handler != null && DeviceUtils.isPhone()) {
                handler.removeCallbacks(pulseRunnable);
                handler.postDelayed(pulseRunnable,0);
            }
        }catch (Exception e){

        }
    }

    private void setupViews(String imgUrl, String enName,String cnName) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View mView = null;
        // Tablets get their own layout; both layouts must contain the same view ids looked up
        // below.
        if (DeviceUtils.isTablet()) {
            mView = inflater.inflate(R.layout.tab_dialog_un_lock, null);
        } else {
            mView = inflater.inflate(R.layout.dialog_un_lock, null);
        }
        setContentView(mView);
        setCancelable(true);
        // Back can close the popup, but a touch outside it cannot.
        setCanceledOnTouchOutside(false);

        // The handler is created on the constructing thread's looper, and both the pulse loop and
        // dismiss use it.
        handler = new Handler();

        image = mView.findViewById(R.id.ImageView);
        button = mView.findViewById(R.id.TextView_btn);
        enNameText = mView.findViewById(R.id.TextView_en_name);
        cnNameText = mView.findViewById(R.id.TextView_cn_name);
        closeImage = mView.findViewById(R.id.ImageView_close);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Glide is only called on the main thread; off it the image keeps whatever the layout
        // sets. An IllegalArgumentException from Glide is only printed.
        if (com.bumptech.glide.util.Util.isOnMainThread()) {
            try {
                Glide.with(context).load(imgUrl)
                        .placeholder(R.drawable.ak_load_occupancy_chart_normal)
                        .into(image);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();

            }
        }
        enNameText.setText(enName);
        cnNameText.setText(cnName);


        if (DeviceUtils.isPhone()) {
            initAnimations();
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the popup even when no activity is started, including
                // for course types other than 1 to 4.
                dismiss();
                // Any exception from the stack lookup, the activity start or the analytics call is
                // swallowed, leaving the popup closed.
                try {
                    if (courseType == 1) {
                        // If element 0 of the activity stack is already this list activity, the
                        // click only closes the popup.
                        if (LawApplication.activityStack.get(0) instanceof NASALessonListActivity) {
                            return;
                        } else {
                            Intent intent = new Intent(context, NASALessonListActivity.class);
                            // NEW_TASK allows starting from a context that is not an Activity.
                            // CLEAR_TOP reuses an existing instance of the list by finishing the
                            // activities above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Type 1 passes only courseId, type 3 adds courseType, and types 2 and
                            // 4 also pass level.
                            intent.putExtra("courseId",courseId);
                            context.startActivity(intent);
                            if (DeviceUtils.isPhone()) {
                                // The analytics event carries the student id and course type as
                                // strings and is sent only on phones, after the activity start.
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("stuId", "" + AppSettings.getInstance().getStuId());
                                map.put("courseType", "" + courseType);
                                MobclickAgent.onEvent(context, "c2_app_Pop_Subscribe", map);
                            }
                        }
                    }
                    else if(courseType == 2){
                        if (LawApplication.activityStack.get(0) instanceof PhonicsLessonListActivity) {
                            return;
                        } else {
                            Intent intent = new Intent(context, PhonicsLessonListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("level",level);
                            intent.putExtra("courseId",courseId);
                            intent.putExtra("courseType",courseType);
                            context.startActivity(intent);
                            if (DeviceUtils.isPhone()) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("stuId", "" + AppSettings.getInstance().getStuId());
                                map.put("courseType", "" + courseType);
                                MobclickAgent.onEvent(context, "c2_app_Pop_Subscribe", map);
                            }
                        }
                    }
                    else if(courseType == 3){
                        if (LawApplication.activityStack.get(0) instanceof PULessonListActivity) {
                            return;
                        } else {
                            Intent intent = new Intent(context, PULessonListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("courseId",courseId);
                            intent.putExtra("courseType",courseType);
                            context.startActivity(intent);
                            if (DeviceUtils.isPhone()) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("stuId", "" + AppSettings.getInstance().getStuId());
                                map.put("courseType", "" + courseType);
                                MobclickAgent.onEvent(context, "c2_app_Pop_Subscribe", map);
                            }
                        }
                    }
                    else if(courseType == 4){
                        if (LawApplication.activityStack.get(0) instanceof SPHLessonListActivity) {
                            return;
                        } else {
                            Intent intent = new Intent(context, SPHLessonListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("level",level);
                            intent.putExtra("courseId",courseId);
                            intent.putExtra("courseType",courseType);
                            context.startActivity(intent);
                            if (DeviceUtils.isPhone()) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("stuId", "" + AppSettings.getInstance().getStuId());
                                map.put("courseType", "" + courseType);
                                MobclickAgent.onEvent(context, "c2_app_Pop_Subscribe", map);
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        });


    }

    private void initAnimations() {
        //脉冲动画
        PropertyValuesHolder pvScaleXFirst = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f);
        // The pulse shrinks the button to 90% on both axes together, and restoreSet scales it back
        // from 0.9 to 1.
        ObjectAnimator scaleXFirst = ObjectAnimator.ofPropertyValuesHolder(button, pvScaleXFirst);
        PropertyValuesHolder pvScaleYFirst = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f);
        ObjectAnimator scaleYFirst = ObjectAnimator.ofPropertyValuesHolder(button, pvScaleYFirst);

        PropertyValuesHolder pvScaleXSecond = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1f);
        ObjectAnimator scaleXSecond = ObjectAnimator.ofPropertyValuesHolder(button, pvScaleXSecond);
        PropertyValuesHolder pvScaleYSecond = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1f);
        ObjectAnimator scaleYSecond = ObjectAnimator.ofPropertyValuesHolder(button, pvScaleYSecond);

        pulseSet = new AnimatorSet();
        // All four animators use the same duration, so pulse and restore are symmetric.
        scaleXFirst.setDuration(AppUtils.calcDurationMillis(24,30));
        scaleYFirst.setDuration(AppUtils.calcDurationMillis(24,30));
        pulseSet.play(scaleXFirst).with(scaleYFirst);

        restoreSet = new AnimatorSet();
        scaleXSecond.setDuration(AppUtils.calcDurationMillis(24,30));
        scaleYSecond.setDuration(AppUtils.calcDurationMillis(24,30));
        restoreSet.play(scaleXSecond).with(scaleYSecond);
    }
}
