/*
 * Shows one lesson's cover, English name and status in a dialog that cannot be cancelled, and
 * turns taps into ButtonState callbacks for the caller. The constructor stores the lesson, its
 * index and the unlocked level, inflates the layout in init, then calls refreshContent.
 * refreshContent loads the cover and uses the index and level to decide whether the lesson is next
 * to book or locked. That decision is kept in state and descriptionState, which onClick later
 * reads to choose between a toast, a listener call and closing.
 */
package com.calmevex.stu.ui.lesson.sph;

import com.bumptech.glide.util.Util;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.bean.SPHCourseDetailBean;
import com.calmevex.stu.data.models.basicdatamapper.StuStatus;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.WHRoundImageView;

/**
 * 语音课程详情dialog
 */
public class SphCourseDetailDialog extends BaseDialog implements View.OnClickListener {
    private View dialogView;

    private WHRoundImageView bgImage;
    private WHRoundImageView lockBgImage;
    private ImageView lockIcon;
    private TextView enNameText;
    private TextView statusText;
    private ImageView closeButton;
    private TextView oneButton;

    public OnStateActionListener listener;

    /**
     * Starts as SUB and is changed only by refreshContent; onClick treats SUB as booking and any
     * other value as a request for the description.
     */
    private ButtonState state = ButtonState.SUB;
    /**
     * Becomes CAN_NOT_DESCRIPTION for locked lessons, which makes a tap on the cover show a toast
     * instead of calling the listener.
     */
    private ButtonState descriptionState = ButtonState.DESCRIPTION;

    private int status = 0;
    public int unlockedLevel;

    public SPHCourseDetailBean.SPHCourseDetail courseDetail;

    /**
     * 当前课程索引
     */
    public int lessonIndex;
    public Context context;

    public SphCourseDetailDialog(Context context, int status, SPHCourseDetailBean.SPHCourseDetail courseDetail,
                                 int lessonIndex, int unlockedLevel, boolean isNewShow, OnStateActionListener listener) {
        super(context, R.style.CommProgressDialog);
        this.context = context;
        this.listener = listener;
        this.courseDetail = courseDetail;
        this.lessonIndex = lessonIndex;
        // A new show forces unlockedLevel to 0, so in refreshContent lessonIndex + 1 is above it
        // for every index of 0 or more, and the lesson always shows as locked.
        if (isNewShow) {
            this.unlockedLevel = 0;
        } else {
            this.unlockedLevel = unlockedLevel;
        }
        this.status = status;
        init();
        refreshContent();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Phones and pads get different layouts, and both must contain every view id looked up
        // below.
        if (DeviceUtils.isPhone()) {
            dialogView = inflater.inflate(R.layout.dialog_detail_sph, null);
        } else {
            dialogView = inflater.inflate(R.layout.dialog_detail_sph_pad, null);
        }
        setContentView(dialogView);
        // The back key and outside taps cannot close the dialog, so closing is left to iv_close,
        // the action button and the caller.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bgImage = (WHRoundImageView) dialogView.findViewById(R.id.iv_bg);
        lockBgImage = (WHRoundImageView) dialogView.findViewById(R.id.iv_bg_lock);
        lockIcon = (ImageView) dialogView.findViewById(R.id.iv_lock);
        enNameText = (TextView) dialogView.findViewById(R.id.tv_en_name);
        statusText = (TextView) dialogView.findViewById(R.id.tv_status);
        closeButton = (ImageView) dialogView.findViewById(R.id.iv_close);
        oneButton = (TextView) dialogView.findViewById(R.id.tvOneBtn);
        closeButton.setOnClickListener(this);
        bgImage.setOnClickListener(this);
        oneButton.setOnClickListener(this);
    }

    /**
     * Redraws with the same lessonIndex and unlockedLevel; state and descriptionState keep any
     * value they already hold unless refreshContent sets them again.
     */
    public void setCourseDetail(SPHCourseDetailBean.SPHCourseDetail courseDetail) {
        this.courseDetail = courseDetail;
        refreshContent();
    }

    @Override
    public void dismiss() {
        // Any exception from the window is swallowed, so callers can dismiss without their own
        // guard; show below does the same.
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bg:
                if (descriptionState == ButtonState.CAN_NOT_DESCRIPTION) {
                    ToastUtils.showDefaultToastSafely(context,"上节课完成后解锁");
                } else {
                    listener.onStateAction(ButtonState.DESCRIPTION);
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tvOneBtn:
                if (state == ButtonState.SUB) {
                    // Booking is refused with an expired toast when buyStatus is 1 or the student
                    // status equals the formal-expired code; otherwise SUB goes to the listener.
                    if (courseDetail.buyStatus == 1 || status == StuStatus.FORMAL_EXPIRE.getStatus()) {
                        ToastUtils.showDefaultToastSafely(context,"课程已过期");
                    } else {
                        listener.onStateAction(state);
                    }
                } else {
                    // Every state other than SUB, including CAN_NOT_SUB, reports DESCRIPTION and
                    // then closes the dialog.
                    listener.onStateAction(ButtonState.DESCRIPTION);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    public enum ButtonState {
        SHARE, GOTO_MAIN, SUB, UNSUB, RESUB, WORK, DESCRIPTION, CAN_NOT_SUB, CAN_NOT_DESCRIPTION, CAN_NOT_WORK
    }

    public interface OnStateActionListener {
        public void onStateAction(ButtonState state);
    }


    private void refreshContent() {
        // Glide is only called on the main thread; from another thread the cover is skipped while
        // the text below still updates.
        if (Util.isOnMainThread()) {
            try {
                // An IllegalArgumentException from Glide is printed and dropped, so the name and
                // status are still set.
                Glide.with(context).load(courseDetail.courseDetailCoverHPhoto).into(bgImage);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        enNameText.setText(courseDetail.courseDetailEnName);
        // Example: lessonIndex 2 with unlockedLevel 3 gives 3 == 3, so an unbooked lesson is the
        // next one to study and offers booking with state SUB.
        if ((lessonIndex + 1 == unlockedLevel) && !courseDetail.isSub) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("未学习");
            state = ButtonState.SUB;
            oneButton.setText("立即约课");
        }
        // Example: lessonIndex 3 with unlockedLevel 3 gives 4 > 3, so the lock views appear and
        // both states take their CAN_NOT values; when neither branch matches, the views keep their
        // layout defaults.
        if ((lessonIndex + 1 > unlockedLevel)) {
            lockIcon.setVisibility(View.VISIBLE);
            lockBgImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("上节课完成后解锁");
            oneButton.setVisibility(View.VISIBLE);
            state = ButtonState.CAN_NOT_SUB;
            descriptionState = ButtonState.CAN_NOT_DESCRIPTION;
        }
    }

    @Override
    protected boolean isOffsetY() {
        return true;
    }
}
