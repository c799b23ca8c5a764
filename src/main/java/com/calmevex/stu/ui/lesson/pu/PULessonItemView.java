/*
 * Draws one lesson card in the lesson list: it inflates its layout, sizes each child icon for
 * tablet or phone, and lets bindData pick icons from a LessonInfo. bindData compares the lesson's
 * index with the 1-based position and records the result in myLessonStatus and myLessonIsSub,
 * which callers read through the two getters. Each bind first resets the visibilities and the
 * arrow animation, so a reused view does not keep the previous lesson's icons.
 */
package com.calmevex.stu.ui.lesson.pu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.PULessonListBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;

public class PULessonItemView extends RelativeLayout {

   private RelativeLayout itemLayout;
    private ImageView mvpIcon;
    private ImageView lockIcon;
    private ImageView tagIcon;
    public ImageView mainIcon;
    private ImageView indexIcon;
    private ImageView subIcon;
    /**
     * Loaded once in initView and restarted on the tag icon by each bindData call that marks the
     * current lesson.
     */
    private TranslateAnimation arrowAnimation;
    // 0: locked, 1: current lesson, 2: studied
    private int myLessonStatus = 0;
    /**
     * Set to false at the start of each non-null bind and true only when info.isSub holds. A null
     * bind leaves it, and myLessonStatus, at their previous values.
     */
    private boolean myLessonIsSub = false;

    public PULessonItemView(Context context) {
        super(context);
        initView(context);
    }

    public int getMyLessonStatus() {
        return myLessonStatus;
    }

    public boolean getMyLessonIsSub() {
        return myLessonIsSub;
    }

    public PULessonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PULessonItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Only indexes 1 to 10 have a badge drawable. Any other value leaves indexId at 0, and
     * setBackgroundResource(0) removes the badge background.
     */
    private void setIndexView(int index) {
        int indexId = 0;
        switch (index) {
            case 1:
                indexId = R.drawable.index1;
                break;
            case 2:
                indexId = R.drawable.index2;
                break;
            case 3:
                indexId = R.drawable.index3;
                break;
            case 4:
                indexId = R.drawable.index4;
                break;
            case 5:
                indexId = R.drawable.index5;
                break;
            case 6:
                indexId = R.drawable.index6;
                break;
            case 7:
                indexId = R.drawable.index7;
                break;
            case 8:
                indexId = R.drawable.index8;
                break;
            case 9:
                indexId = R.drawable.index9;
                break;
            case 10:
                indexId = R.drawable.index10;
                break;

        }
        indexIcon.setBackgroundResource(indexId);
    }

    /**
     * Each constructor calls this once. Every call inflates the layout into this view again and
     * reloads the animation.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pu_lesson_item_view, this, true);
        itemLayout = (RelativeLayout) findViewById(R.id.rlPuItemView);
        mvpIcon = (ImageView) findViewById(R.id.ivMvp);
        lockIcon = (ImageView) findViewById(R.id.ivLock);
        tagIcon = (ImageView) findViewById(R.id.ivTag);
        mainIcon = (ImageView) findViewById(R.id.ivMain);
        indexIcon = (ImageView) findViewById(R.id.ivIndex);
        subIcon = (ImageView) findViewById(R.id.ivSub);
        // adjustLayout casts each child's params to RelativeLayout.LayoutParams, so these views
        // must sit directly in RelativeLayouts in the inflated layout.
        adjustLayout();
        tagIcon.clearAnimation();
        // The cast requires R.anim.pu_award_arrow to be a translate animation; any other animation
        // type throws ClassCastException here.
        arrowAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.pu_award_arrow);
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
     * Tablets size every icon through AppUtils.getScreenHeightRatio with 600 and a size value;
     * other devices use getScreenWidthRatio with 360 and their own values. Both branches set the
     * same seven views: the card, main, mvp, lock, tag, index and sub icons. The mvp and lock
     * icons get identical sizes in each branch, because they occupy the same slot.
     */
    private void adjustLayout() {
        if (DeviceUtils.isTablet()) {
            RelativeLayout.LayoutParams itemLayoutParams;
            itemLayoutParams = (LayoutParams) itemLayout.getLayoutParams();
            itemLayoutParams.width = AppUtils.getScreenHeightRatio(600, 102.0F);
            itemLayoutParams.height = AppUtils.getScreenHeightRatio(600, 194.0F);
            itemLayout.setLayoutParams(itemLayoutParams);

            LayoutParams mainLayoutParams = (LayoutParams) mainIcon.getLayoutParams();
            mainLayoutParams.width = AppUtils.getScreenHeightRatio(600, 95.0F);
            mainLayoutParams.height = AppUtils.getScreenHeightRatio(600, 73.0F);
            mainLayoutParams.bottomMargin = AppUtils.getScreenHeightRatio(600, 41.0F);
            mainIcon.setLayoutParams(mainLayoutParams);

            LayoutParams mvpLayoutParams = (LayoutParams) mvpIcon.getLayoutParams();
            mvpLayoutParams.width = AppUtils.getScreenHeightRatio(600, 63.0F);
            mvpLayoutParams.height = AppUtils.getScreenHeightRatio(600, 73.0F);
            mvpLayoutParams.bottomMargin = AppUtils.getScreenHeightRatio(600, 73.0F);
            mvpIcon.setLayoutParams(mvpLayoutParams);

            LayoutParams lockLayoutParams = (LayoutParams) lockIcon.getLayoutParams();
            lockLayoutParams.width = AppUtils.getScreenHeightRatio(600, 63.0F);
            lockLayoutParams.height = AppUtils.getScreenHeightRatio(600, 73.0F);
            lockLayoutParams.bottomMargin = AppUtils.getScreenHeightRatio(600, 73.0F);
            lockIcon.setLayoutParams(lockLayoutParams);

            LayoutParams tagLayoutParams = (LayoutParams) tagIcon.getLayoutParams();
            tagLayoutParams.width = AppUtils.getScreenHeightRatio(600, 74.0F);
            tagLayoutParams.height = AppUtils.getScreenHeightRatio(600, 65.0F);
            tagLayoutParams.bottomMargin = AppUtils.getScreenHeightRatio(600, 106.0F);
            tagIcon.setLayoutParams(tagLayoutParams);

            LayoutParams indexLayoutParams = (LayoutParams) indexIcon.getLayoutParams();
            indexLayoutParams.width = AppUtils.getScreenHeightRatio(600, 35.0F);
            indexLayoutParams.height = AppUtils.getScreenHeightRatio(600, 23.0F);
            indexLayoutParams.bottomMargin = AppUtils.getScreenHeightRatio(600, 29.0F);
            indexIcon.setLayoutParams(indexLayoutParams);

            LayoutParams subLayoutParams = (LayoutParams) subIcon.getLayoutParams();
            subLayoutParams.width = AppUtils.getScreenHeightRatio(600, 61.0F);
            subLayoutParams.height = AppUtils.getScreenHeightRatio(600, 21.0F);
            subLayoutParams.bottomMargin = AppUtils.getScreenHeightRatio(600, 2.0F);
            subIcon.setLayoutParams(subLayoutParams);
        } else {
            RelativeLayout.LayoutParams itemLayoutParams;
            itemLayoutParams = (LayoutParams) itemLayout.getLayoutParams();
            itemLayoutParams.width = AppUtils.getScreenWidthRatio(360, 154.0F);
            itemLayoutParams.height = AppUtils.getScreenWidthRatio(360, 221.0F);
            itemLayout.setLayoutParams(itemLayoutParams);

            LayoutParams mainLayoutParams = (LayoutParams) mainIcon.getLayoutParams();
            mainLayoutParams.width = AppUtils.getScreenWidthRatio(360, 106.0F);
            mainLayoutParams.height = AppUtils.getScreenWidthRatio(360, 82.0F);
            mainLayoutParams.bottomMargin = AppUtils.getScreenWidthRatio(360, 48.0F);
            mainIcon.setLayoutParams(mainLayoutParams);

            LayoutParams mvpLayoutParams = (LayoutParams) mvpIcon.getLayoutParams();
            mvpLayoutParams.width = AppUtils.getScreenWidthRatio(360, 70.0F);
            mvpLayoutParams.height = AppUtils.getScreenWidthRatio(360, 81.0F);
            mvpLayoutParams.bottomMargin = AppUtils.getScreenWidthRatio(360, 84.0F);
            mvpIcon.setLayoutParams(mvpLayoutParams);

            LayoutParams lockLayoutParams = (LayoutParams) lockIcon.getLayoutParams();
            lockLayoutParams.width = AppUtils.getScreenWidthRatio(360, 70.0F);
            lockLayoutParams.height = AppUtils.getScreenWidthRatio(360, 81.0F);
            lockLayoutParams.bottomMargin = AppUtils.getScreenWidthRatio(360, 84.0F);
            lockIcon.setLayoutParams(lockLayoutParams);

            LayoutParams tagLayoutParams = (LayoutParams) tagIcon.getLayoutParams();
            tagLayoutParams.width = AppUtils.getScreenWidthRatio(360, 82.0F);
            tagLayoutParams.height = AppUtils.getScreenWidthRatio(360, 72.0F);
            tagLayoutParams.bottomMargin = AppUtils.getScreenWidthRatio(360, 117.0F);
            tagIcon.setLayoutParams(tagLayoutParams);

            LayoutParams indexLayoutParams = (LayoutParams) indexIcon.getLayoutParams();
            indexLayoutParams.width = AppUtils.getScreenWidthRatio(360, 39.0F);
            indexLayoutParams.height = AppUtils.getScreenWidthRatio(360, 26.0F);
            indexLayoutParams.bottomMargin = AppUtils.getScreenWidthRatio(360, 34.0F);
            indexIcon.setLayoutParams(indexLayoutParams);

            LayoutParams subLayoutParams = (LayoutParams) subIcon.getLayoutParams();
            subLayoutParams.width = AppUtils.getScreenWidthRatio(360, 75.0F);
            subLayoutParams.height = AppUtils.getScreenWidthRatio(360, 26.0F);
            subLayoutParams.bottomMargin = AppUtils.getScreenWidthRatio(360, 5.0F);
            subIcon.setLayoutParams(subLayoutParams);
        }
    }

    /**
     * position is 0-based on entry. After the increment it is compared with info.index, so lessons
     * before it count as studied, the equal one as current and later ones as locked.
     */
    public void bindData(PULessonListBean.LessonInfo info, int position) {
        // Example: position 2 becomes 3, so indexes 1 and 2 show as studied (status 2), index 3 as
        // current (status 1) and index 4 or higher as locked (status 0).
        position++;
        // This stops an arrow animation left over from an earlier bind before the new lesson
        // decides whether to restart it.
        tagIcon.clearAnimation();

        if (info == null) {
            // The card is hidden, and no icon or status field is changed.
            this.setVisibility(GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            // These resets run before each bind, so only the branches below can turn the mvp,
            // lock, sub and tag icons back on.
            mvpIcon.setVisibility(GONE);
            lockIcon.setVisibility(GONE);
            subIcon.setVisibility(INVISIBLE);
            tagIcon.setVisibility(INVISIBLE);
            setIndexView(info.index);
            // Only the value 1 shows the mvp icon; any other value leaves it hidden.
            if (info.isMvp == 1) {
                mvpIcon.setVisibility(View.VISIBLE);
            }
            // A studied lesson keeps its lock icon hidden and its tag icon invisible, and no arrow
            // plays.
            if (info.index < position) {
                mainIcon.setBackgroundResource(R.drawable.icon_pu_lesson_studied);
                myLessonStatus = 2;
            } else if (info.index > position) {
                lockIcon.setVisibility(View.VISIBLE);
                mainIcon.setBackgroundResource(R.drawable.icon_pu_lesson_lock);
                myLessonStatus = 0;
            } else if (info.index == position) {
                lockIcon.setVisibility(GONE);
                tagIcon.setVisibility(View.VISIBLE);
                tagIcon.startAnimation(arrowAnimation);
                mainIcon.setBackgroundResource(R.drawable.icon_pu_lesson_studing);
                myLessonStatus = 1;
            }
            myLessonIsSub = false;
            if (info.isSub) {
                myLessonIsSub = true;
                subIcon.setVisibility(VISIBLE);
                // The booked date and time are turned into milliseconds and compared with the
                // current clock.
                long subDateTime = DateUtils.parseDateTime(info.subClassSchDate, info.subClassSchTime);
                long subNextTime = subDateTime - System.currentTimeMillis();
                // Example: a class due to start in ten minutes gives about 600000 ms, which is
                // positive and so shows icon_pu_sub. A start time now or in the past gives zero or
                // less and shows icon_pu_studing.
                if (subNextTime <= 0) {
                    subIcon.setBackgroundResource(R.drawable.icon_pu_studing);
                } else {
                    subIcon.setBackgroundResource(R.drawable.icon_pu_sub);
                }
            }

        }
    }
}
