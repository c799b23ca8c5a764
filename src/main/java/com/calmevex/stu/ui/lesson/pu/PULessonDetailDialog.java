/*
 * Shows one lesson's cover, English and Chinese names and a single action button in a dialog, and
 * reports taps to a ButtonListener as a ButtonState. The constructor inflates a phone or tablet
 * layout, wires clicks, then runs refreshView, which sets the button's state and the cover's state
 * by comparing currentIndex with selectedIndex and checking the course's isSub flag. onClick reads
 * those two states, plus classStatus and stuStatus, to pick between a toast, a listener call and
 * dismissing. updateCourse swaps in new data and refreshes the same views.
 */
package com.calmevex.stu.ui.lesson.pu;

import com.bumptech.glide.util.Util;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.bean.PUCourseDetailBean;
import com.calmevex.stu.data.models.basicdatamapper.StuStatus;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.WHRoundImageView;

public class PULessonDetailDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Only SUB, DESCRIPTION, CAN_NOT_SUB and CAN_NOT_DESCRIPTION are used in this class, and the
     * listener is only ever called with SUB or DESCRIPTION.
     */
    public enum ButtonState {
        SHARE,
        GOTO_MAIN,
        SUB,
        UNSUB,
        RESUB,
        PREVIEW,
        DESCRIPTION,
        CAN_NOT_SUB,
        CAN_NOT_DESCRIPTION,
        CAN_NOT_PREVIEW
    }
    /**
     * onClick calls this without a null check, so a listener must be supplied for any cover or
     * button tap that reaches it.
     */
    public interface ButtonListener {
        void onButtonClick(ButtonState state);
    }
    public PUCourseDetailBean.PUCourseDetail courseDetail;
    public ButtonListener listener;
    public Context context;
    public int currentIndex;
    public int selectedIndex;
    private View dialogView;
    private WHRoundImageView bgImage;
    private WHRoundImageView lockBgImage;
    private ImageView lockImage;
    private TextView enNameText;
    private TextView statusText;
    private TextView oneButton;
    private ImageView closeButton;
    /**
     * A value of 1 makes the SUB button show the expiry toast instead of calling the listener;
     * updateCourse replaces it, while stuStatus keeps its constructor value.
     */
    private int classStatus = 0;
    private int stuStatus = 0;
    /**
     * These defaults stand whenever refreshView takes no branch, which happens when currentIndex
     * is below selectedIndex.
     */
    private ButtonState buttonState = ButtonState.SUB;
    private ButtonState descriptionState = ButtonState.DESCRIPTION;



    /**
     * init must run before refreshView, because refreshView writes into the views that init looks
     * up.
     */
    public PULessonDetailDialog(Context context, int classStatus, int stuStatus, PUCourseDetailBean.PUCourseDetail courseDetail, int currentIndex, int selectedIndex, ButtonListener listener) {
        super(context, R.style.CommProgressDialog);
        this.context = context;
        this.listener = listener;
        this.courseDetail = courseDetail;
        this.currentIndex = currentIndex;
        this.selectedIndex = selectedIndex;
        this.classStatus = classStatus;
        this.stuStatus = stuStatus;
        init();
        refreshView();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (DeviceUtils.isPhone()) {
            dialogView = inflater.inflate(R.layout.dialog_pu, null);
        } else {
            dialogView = inflater.inflate(R.layout.dialog_pu_pad, null);
        }
        setContentView(dialogView);

        // The back key and outside touches do not close the dialog; it closes through the close
        // icon or the non-SUB button path.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bgImage = (WHRoundImageView) dialogView.findViewById(R.id.iv_bg);
        lockBgImage = (WHRoundImageView) dialogView.findViewById(R.id.iv_bg_lock);
        lockImage = (ImageView) dialogView.findViewById(R.id.iv_lock);
        enNameText = (TextView) dialogView.findViewById(R.id.tv_en_name);
        statusText = (TextView) dialogView.findViewById(R.id.tv_status);
        closeButton = (ImageView) dialogView.findViewById(R.id.iv_close);
        oneButton = (TextView) dialogView.findViewById(R.id.tvOneBtn);

        closeButton.setOnClickListener(this);
        bgImage.setOnClickListener(this);
        oneButton.setOnClickListener(this);
    }

    /**
     * currentIndex and selectedIndex do not change here, so refreshView takes the same branch as
     * before. In the equal-index case, only the new isSub value can move the button between SUB
     * and DESCRIPTION.
     */
    public void updateCourse(PUCourseDetailBean.PUCourseDetail newData,int status) {
        classStatus = status;
        courseDetail = newData;
        refreshView();
    }

    @Override
    public void dismiss() {
        // Any exception from the base dismiss is swallowed so the caller never sees it; show does
        // the same.
        try {
            super.dismiss();
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    protected boolean isOffsetY() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A cover tap never dismisses the dialog, whichever branch runs.
        if (id == R.id.iv_bg) {
            if (descriptionState == ButtonState.CAN_NOT_DESCRIPTION) {
                ToastUtils.showDefaultToastSafely(context,"上节课完成后解锁");

            } else {
                listener.onButtonClick(ButtonState.DESCRIPTION);
            }


        } else if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tvOneBtn) {
            if(buttonState==ButtonState.SUB) {
                // Example: buttonState SUB with classStatus 1 shows "课程已过期"; the listener is not
                // called and the dialog stays open.
                if (classStatus == 1||stuStatus==StuStatus.FORMAL_EXPIRE.getStatus()) {
                    ToastUtils.showDefaultToastSafely(context,"课程已过期");
                } else {
                    listener.onButtonClick(buttonState);
                }
            }else {
                // Every state other than SUB ends here, including CAN_NOT_SUB. The listener gets
                // DESCRIPTION and the dialog closes.
                listener.onButtonClick(ButtonState.DESCRIPTION);
                dismiss();
            }
        }

    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            //ignore
        }
    }

    private void refreshView() {
        // Off the main thread the cover is not loaded at all. An IllegalArgumentException from the
        // load is only printed, which leaves the cover unset.
        if (Util.isOnMainThread()) {
            try {
                Glide.with(context)
                        .load(courseDetail.courseDetailCoverHPhoto)
                        .into(bgImage);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Example: "Unit 1 -- 第一课". A null name field shows as the text "null" through string
        // concatenation.
        String enName = courseDetail.courseDetailEnName + " -- " + courseDetail.courseDetailCnName;
        enNameText.setText(enName);

        // With equal indexes, only an unsubscribed course switches the button to SUB. A subscribed
        // course switches the button to DESCRIPTION.
        if (currentIndex == selectedIndex) {
            if (!courseDetail.isSub) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("未学习");
                statusText.setTypeface(Typeface.DEFAULT_BOLD);
                statusText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_00A0FF));
                buttonState=ButtonState.SUB;
                oneButton.setText("立即约课");
            } else {
                buttonState=ButtonState.DESCRIPTION;
            }
        } else if (currentIndex > selectedIndex) {
            // In the locked case both states become CAN_NOT_*, so a cover tap shows the unlock
            // toast and a button tap still reports DESCRIPTION and dismisses.
            lockImage.setVisibility(View.VISIBLE);
            lockBgImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("上节课完成后解锁");
            statusText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_333333));
            oneButton.setVisibility(View.VISIBLE);
            buttonState=ButtonState.CAN_NOT_SUB;
            descriptionState = ButtonState.CAN_NOT_DESCRIPTION;
        }
    }

}
