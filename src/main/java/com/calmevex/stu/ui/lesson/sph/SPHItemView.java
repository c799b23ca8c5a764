/*
 * Draws one lesson tile as a RelativeLayout inflated from phonics_item_view. The constructor
 * inflates the children, sizes them by scaling fixed base dimensions by W*H, and loads the arrow
 * animation. Each bindItem call resets the overlay icons, then picks the lesson icon and the lock,
 * work, mvp, arrow and rescheduled-class badges from an SPHListItem and the current lesson index.
 * bindItem also stores a status and a reschedule flag, which the two getters return, so callers
 * should read them only after binding.
 */
package com.calmevex.stu.ui.lesson.sph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.SPHListBean;
import com.calmevex.stu.util.DateUtils;

public class SPHItemView extends RelativeLayout {

    /**
     * Outer container from the inflated layout; applyLayoutParams sets its size, not the size of
     * this view itself.
     */
    private RelativeLayout phonicsItemView;

    private RelativeLayout baseLayout;
    private ImageView lockIcon;   //锁
    private ImageView workIcon;   //练习册作业未完成
    private ImageView mvpIcon;    //本节课完成获得辅助宝缺失标识
    private ImageView tagIcon;    //当前学习课程标记
    private ImageView mainIcon;   //课程图标
    private ImageView indexIcon;  //课程序号
    private ImageView subIcon;    //调课标记

    private TranslateAnimation arrowAnimation;  //当前学习课程标记动画

    private int myLessonStatus;           //本节课程学习状态 0未上本节课，1当前  上本节课，2已上过 完成本节课
    private boolean myLessonIsSub;          //本节课程是否调课   true为调课，false为未调课

    /**
     * Starts as status 0 and not rescheduled, and the getters report these values until the first
     * bindItem call with a non-null item.
     */
    public SPHItemView(Context context, double W, double H) {
        super(context);
        myLessonStatus = 0;
        myLessonIsSub = false;
        init(context, W, H);
    }

    /**
     * Maps a lesson index from 1 to 15 to its numbered drawable; for any other index resId stays
     * 0, and setBackgroundResource(0) removes the background.
     */
    private void setIndexView(int index) {

        int resId = 0;
        switch (index) {
            case 1:
                resId = R.drawable.index1;
                break;
            case 2:
                resId = R.drawable.index2;
                break;
            case 3:
                resId = R.drawable.index3;
                break;
            case 4:
                resId = R.drawable.index4;
                break;
            case 5:
                resId = R.drawable.index5;
                break;
            case 6:
                resId = R.drawable.index6;
                break;
            case 7:
                resId = R.drawable.index7;
                break;
            case 8:
                resId = R.drawable.index8;
                break;
            case 9:
                resId = R.drawable.index9;
                break;
            case 10:
                resId = R.drawable.index10;
                break;
            case 11:
                resId = R.drawable.index11;
                break;
            case 12:
                resId = R.drawable.index12;
                break;
            case 13:
                resId = R.drawable.index13;
                break;
            case 14:
                resId = R.drawable.index14;
                break;
            case 15:
                resId = R.drawable.index15;
                break;
        }

        indexIcon.setBackgroundResource(resId);
    }

    /**
     * 自定义itemView
     *
     * @param context
     * @param W
     * @param H
     */
    public void init(Context context, double W, double H) {
        // attachToRoot is true, so the inflated views become children of this view, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.phonics_item_view, this, true);

        phonicsItemView = findViewById(R.id.rlPhonicsItemView);

        baseLayout = findViewById(R.id.rlBase);
        lockIcon = findViewById(R.id.ivLock);
        workIcon = findViewById(R.id.ivWork);
        mvpIcon = findViewById(R.id.ivMvp);
        tagIcon = findViewById(R.id.ivTag);
        mainIcon = findViewById(R.id.ivMain);
        indexIcon = findViewById(R.id.ivIndex);
        subIcon = findViewById(R.id.ivSub);


        // 自适应屏幕设置视图
        applyLayoutParams(W, H);

        // 箭头标记动画
        tagIcon.clearAnimation();
        // Loaded here but started only in bindItem, on the tile whose index equals currentIndex.
        arrowAnimation = (TranslateAnimation)
                AnimationUtils.loadAnimation(context, R.anim.phonics_arrow);
        arrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Reflects the last bindItem call with a non-null item; a null item returns before this flag
     * is changed.
     */
    public boolean getMyLessonIsSub() {
        return myLessonIsSub;
    }

    /**
     * Set by bindItem from comparing the item index with currentIndex, and left unchanged when
     * bindItem receives a null item.
     */
    public int getMyLessonStatus() {
        return myLessonStatus;
    }

    /**
     * 自适应屏幕设置视图
     *
     * @param W 屏幕适配系数
     * @param H 屏幕适配系数
     */
    private void applyLayoutParams(double W, double H) {
        // 总reLayout
        RelativeLayout.LayoutParams lpPhonicsItem = new RelativeLayout.LayoutParams(
                (int) ((75) * W * H + 0.5), (int) (164 * W * H + 0.5));
        // Every size and margin in this method is a base value times W*H plus 0.5, cast to int,
        // which rounds positive products to the nearest integer: with W*H = 1.5, 75 becomes 113
        // and 164 becomes 246.
        phonicsItemView.setLayoutParams(lpPhonicsItem);

        RelativeLayout.LayoutParams lpBase = new RelativeLayout.LayoutParams(
                (int) ((67) * W * H + 0.5), (int) (133 * W * H + 0.5));
        // Centred horizontally inside the outer container, which is 8 base units wider (75 against
        // 67).
        lpBase.addRule(RelativeLayout.CENTER_HORIZONTAL);
        baseLayout.setLayoutParams(lpBase);

        // 锁锁
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (38 * W * H + 0.5), (int) (51 * W * H + 0.5));
        // The lock and work icons share the same size and bottom anchor and differ only in bottom
        // margin (54 against 52), so they overlap; bindItem never shows both on one tile, because
        // lock needs index above currentIndex and work needs index below it.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (54 * W * H + 0.5);
        lockIcon.setLayoutParams(params);

        // 未完成作业
        RelativeLayout.LayoutParams paramsWork = new RelativeLayout.LayoutParams(
                (int) (38 * W * H + 0.5), (int) (51 * W * H + 0.5));
        paramsWork.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsWork.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsWork.bottomMargin = (int) (52 * W * H + 0.5);
        workIcon.setLayoutParams(paramsWork);

        // 获得mvp
        RelativeLayout.LayoutParams paramsMvp = new RelativeLayout.LayoutParams(
                (int) (32 * W * H + 0.5), (int) (33 * W * H + 0.5));
        // Has no horizontal rule, so the mvp badge sits at the left edge, unlike the centred
        // icons.
        paramsMvp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsMvp.bottomMargin = (int) (55 * W * H + 0.5);
        mvpIcon.setLayoutParams(paramsMvp);

        // 标记当前
        RelativeLayout.LayoutParams paramsTag = new RelativeLayout.LayoutParams(
                (int) (63 * W * H + 0.5), (int) (56 * W * H + 0.5));
        // Has no vertical rule, so the arrow tag sits at the top of its parent.
        paramsTag.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tagIcon.setLayoutParams(paramsTag);

        // 课程图标
        RelativeLayout.LayoutParams paramsMain = new RelativeLayout.LayoutParams(
                (int) ((67) * W * H + 0.5), (int) (69 * W * H + 0.5));
        paramsMain.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsMain.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mainIcon.setLayoutParams(paramsMain);

        // 序号
        RelativeLayout.LayoutParams paramsIndex = new RelativeLayout.LayoutParams(
                (int) (29 * W * H + 0.5), (int) (16 * W * H + 0.5));
        paramsIndex.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsIndex.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indexIcon.setLayoutParams(paramsIndex);

        // 调课
        RelativeLayout.LayoutParams paramsSub = new RelativeLayout.LayoutParams(
                (int) ((75) * W * H + 0.5), (int) (26 * W * H + 0.5));
        paramsSub.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsSub.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsSub.topMargin = (int) (5 * W * H + 0.5);
        subIcon.setLayoutParams(paramsSub);
    }

    /**
     * currentIndex decides whether the tile is studied, current or locked; studyIndex only chooses
     * which variant (1 to 6) of the reschedule badge to show.
     */
    public void bindItem(SPHListBean.SPHListItem sphItem, int studyIndex, int currentIndex, boolean studied) {
        // Stops any arrow animation left from an earlier bind; the animation is restarted below
        // only for the current lesson.
        tagIcon.clearAnimation();
        if (sphItem == null) {
            // A null item hides the tile and returns before the status and reschedule flag are
            // updated, so the getters keep their earlier values.
            setVisibility(GONE);
            return;
        }

        if (studied) {
            // With currentIndex at 0, every item whose index is above 0 takes the locked branch
            // below.
            currentIndex = 0;
        }
        setVisibility(VISIBLE);

        //初始化
        mvpIcon.setVisibility(GONE);
        // Each overlay is reset before the checks so icons from a previous bind do not carry over;
        // the sub badge and tag use INVISIBLE rather than GONE, so they keep their layout space.
        lockIcon.setVisibility(GONE);
        workIcon.setVisibility(GONE);
        subIcon.setVisibility(INVISIBLE);
        tagIcon.setVisibility(INVISIBLE);

        setIndexView(sphItem.index);

        if (sphItem.isMvp == 1) {
            mvpIcon.setVisibility(VISIBLE);
        }

        // Example with currentIndex 5: index 3 is studied (status 2), index 7 is locked (status
        // 0), and index 5 is the current lesson with the animated arrow (status 1).
        if (sphItem.index < currentIndex) {
            //已学
            mainIcon.setBackgroundResource(R.drawable.icon_phonics_lesson_studied);

            // A workStatus of 0 shows the work icon; any other value leaves it hidden from the
            // reset above.
            if (sphItem.workStatus == 0) {
                //有作业
                workIcon.setVisibility(VISIBLE);
            }

            myLessonStatus = 2;
        } else if (sphItem.index > currentIndex) {
            //未学
            lockIcon.setVisibility(VISIBLE);

            mainIcon.setBackgroundResource(R.drawable.icon_phonics_lesson_lock);

            myLessonStatus = 0;
        } else if (sphItem.index == currentIndex) {
            //当前
            tagIcon.setVisibility(VISIBLE);
            // This is the only place the arrow animation starts; the clearAnimation at the top of
            // the next bind stops it.
            tagIcon.startAnimation(arrowAnimation);
            mainIcon.setBackgroundResource(R.drawable.icon_phonics_lesson_studing);

            myLessonStatus = 1;
        }

        // Reset on every bind so that an earlier rescheduled item does not leave the flag set.
        myLessonIsSub = false;
        //调课课程
        if (sphItem.isSub) {
            myLessonIsSub = true;
            subIcon.setVisibility(VISIBLE);

            // The scheduled date and time are parsed and compared with System.currentTimeMillis();
            // a time at or before now picks the icon_phonics_studing_ set, and a later time picks
            // the icon_phonics_sub_ set.
            if ((DateUtils.parseDateTime(sphItem.subClassSchDate, sphItem.subClassSchTime)
                    - System.currentTimeMillis()) <= 0) {

                // For a studyIndex outside 1 to 6 no case matches, so the badge keeps its previous
                // background, from the layout or an earlier bind.
                switch (studyIndex) {
                    case 1:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_studing_1);
                        break;
                    case 2:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_studing_2);
                        break;
                    case 3:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_studing_3);
                        break;
                    case 4:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_studing_4);
                        break;
                    case 5:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_studing_5);
                        break;
                    case 6:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_studing_6);
                        break;
                }

            } else {
                // Uses the same 1 to 6 mapping as above, for a rescheduled class whose time is
                // still ahead.
                switch (studyIndex) {
                    case 1:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_sub_1);
                        break;
                    case 2:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_sub_2);
                        break;
                    case 3:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_sub_3);
                        break;
                    case 4:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_sub_4);
                        break;
                    case 5:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_sub_5);
                        break;
                    case 6:
                        subIcon.setBackgroundResource(R.drawable.icon_phonics_sub_6);
                        break;
                }

            }
        }

    }
}
