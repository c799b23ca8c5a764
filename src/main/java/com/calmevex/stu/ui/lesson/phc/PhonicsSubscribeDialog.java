/*
 * Shows one lesson's card in a non-cancellable dialog and turns taps into SubscribeAction values
 * for the caller's OnSubscribeActionListener. The constructor inflates a phone or tablet layout,
 * then refreshView compares the lesson's 1-based position with unlockedIndex to decide whether it
 * is the next lesson to book, locked, or neither. That decision is kept in currentAction and
 * descriptionAction, which onClick reads to choose between forwarding an action, showing a toast,
 * or dismissing. setCourseDetail swaps the lesson and reruns refreshView without resetting those
 * two fields.
 */
package com.calmevex.stu.ui.lesson.phc;

import com.bumptech.glide.util.Util;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.bean.PhonicsCourseDetailBean;
import com.calmevex.stu.data.models.basicdatamapper.StuStatus;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.WHRoundImageView;

public class PhonicsSubscribeDialog extends BaseDialog implements View.OnClickListener {
    public Context context;
    public OnSubscribeActionListener actionListener;
    public PhonicsCourseDetailBean.PhonicsCourseDetail courseDetail;
    public int position;//当前item位置
    public int unlockedIndex;//已解锁课程

    private View rootView;
    private WHRoundImageView bgImage;//背景图
    private WHRoundImageView lockBgImage;//背景图
    private ImageView lockIcon;//蒙层的上锁
    private TextView enNameText;//英文名
    private TextView statusText;//当前状态文案
    private ImageView closeButton;//关闭按钮
    private TextView oneButton;//仅一个按钮 约课

    /**
     * These defaults stay for lessons before the unlocked one, where neither branch of refreshView
     * applies.
     */
    private PhonicsSubscribeDialog.SubscribeAction currentAction = SubscribeAction.SUB;//当前状态
    private PhonicsSubscribeDialog.SubscribeAction descriptionAction = SubscribeAction.DESCRIPTION;//跳转到详情页的行为
    /**
     * Checked in onClick against StuStatus.FORMAL_EXPIRE before a SUB action is forwarded.
     */
    private int stuStatus = 0;

    public enum SubscribeAction {
        SHARE, GOTO_MAIN, SUB, UNSUB, RESUB, WORK, DESCRIPTION, CAN_NOT_SUB, CAN_NOT_DESCRIPTION, CAN_NOT_WORK
    }

    public interface OnSubscribeActionListener {
        public void onAction(SubscribeAction action);
    }

    public PhonicsSubscribeDialog(Context context, int stuStatus, PhonicsCourseDetailBean.PhonicsCourseDetail courseDetail, int position,
                                  int unlockedIndex, boolean first, OnSubscribeActionListener listener) {
        super(context, R.style.CommProgressDialog);
        this.context = context;
        this.actionListener = listener;
        this.courseDetail = courseDetail;
        this.position = position;
        // With first set, unlockedIndex is 0, so position + 1 > 0 holds for every position and
        // refreshView locks the lesson.
        if (first) {
            this.unlockedIndex = 0;
        } else {
            this.unlockedIndex = unlockedIndex;
        }
        this.stuStatus = stuStatus;
        init();
        refreshView();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (DeviceUtils.isPhone()) {
            rootView = inflater.inflate(R.layout.dialog_phonics, null);
        } else {
            rootView = inflater.inflate(R.layout.dialog_phonics_pad, null);
        }
        setContentView(rootView);
        // Back presses and outside taps leave the dialog open, so it closes through the close
        // button, the button's non-SUB path, or the caller.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        bgImage = (WHRoundImageView) rootView.findViewById(R.id.iv_bg);
        lockBgImage = (WHRoundImageView) rootView.findViewById(R.id.iv_bg_lock);
        lockIcon = (ImageView) rootView.findViewById(R.id.iv_lock);
        enNameText = (TextView) rootView.findViewById(R.id.tv_en_name);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        this.closeButton = rootView.findViewById(R.id.iv_close);
        oneButton = (TextView) rootView.findViewById(R.id.tvOneBtn);

        closeButton.setOnClickListener(this);
        bgImage.setOnClickListener(this);
        oneButton.setOnClickListener(this);
    }

    public void setCourseDetail(PhonicsCourseDetailBean.PhonicsCourseDetail courseDetail) {
        this.courseDetail = courseDetail;
        refreshView();
    }

    @Override
    public void dismiss() {
        // Any exception thrown by the base dismiss is caught and ignored, so callers never see it.
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        SubscribeAction action;
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_bg:
                // A locked lesson (CAN_NOT_DESCRIPTION) answers a card tap with the
                // unlock-after-previous-lesson toast instead of asking for details.
                if (descriptionAction != SubscribeAction.CAN_NOT_DESCRIPTION) {
                    action = SubscribeAction.DESCRIPTION;
                    actionListener.onAction(action);
                } else {
                    ToastUtils.showDefaultToastSafely(context, "上节课完成后解锁");
                }
                break;
            case R.id.tvOneBtn:
                if (currentAction == SubscribeAction.SUB) {
                    // SUB is forwarded only when buyStatus is not 1 and the student status is not
                    // the expired formal one; otherwise the "课程已过期" toast appears and the dialog
                    // stays open.
                    if (courseDetail.buyStatus != 1 && stuStatus != StuStatus.FORMAL_EXPIRE.getStatus()) {
                        actionListener.onAction(currentAction);
                    } else {
                        ToastUtils.showDefaultToastSafely(context, "课程已过期");
                        return;
                    }
                } else {
                    // Every non-SUB state, including CAN_NOT_SUB for a locked lesson, reports
                    // DESCRIPTION and then closes the dialog.
                    action = SubscribeAction.DESCRIPTION;
                    actionListener.onAction(action);
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void show() {
        // Any exception from the base show is swallowed, leaving the dialog unshown with no error
        // reaching the caller.
        try {
            super.show();
        } catch (Exception e) {

        }
    }


    private void refreshView() {
        // The cover image loads only on the main thread; off it, the text and state below still
        // update.
        if (Util.isOnMainThread()) {
            try {
                Glide.with(context).load(courseDetail.courseDetailCoverHPhoto).into(bgImage);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        enNameText.setText(courseDetail.courseDetailEnName);

        // Example: with unlockedIndex 3, the lesson at position 2 is the next one; if not yet
        // subscribed it gets the "未学习" label, the "立即约课" button text and the SUB action.
        if (position + 1 == unlockedIndex && !courseDetail.isSub) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("未学习");
            if (DeviceUtils.isTablet()) {
                statusText.setTypeface(Typeface.DEFAULT_BOLD);
                statusText.setTextColor(ContextCompat.getColor(context, R.color.color_00A0FF));
            }
            currentAction = PhonicsSubscribeDialog.SubscribeAction.SUB;
            oneButton.setText("立即约课");
        }

        // With unlockedIndex 3, positions 3 and above get the lock overlay and both CAN_NOT
        // states, while positions 0 and 1 match neither branch and keep the defaults.
        if (position + 1 > unlockedIndex) {
            lockIcon.setVisibility(View.VISIBLE);
            lockBgImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("上节课完成后解锁");
            oneButton.setVisibility(View.VISIBLE);
            currentAction = SubscribeAction.CAN_NOT_SUB;
            descriptionAction = SubscribeAction.CAN_NOT_DESCRIPTION;
        }

    }
}
