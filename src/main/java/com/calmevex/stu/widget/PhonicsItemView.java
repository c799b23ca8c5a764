/*
 * Shows one phonics lesson as a scaled tile. Its look depends on how the lesson's index compares
 * with the learner's current index. Every constructor runs initUI, which inflates the layout into
 * this view, looks up the child views, sizes them from the two scale factors and loads the arrow
 * animation. setData must come after initUI because it uses those views. setData resets all
 * overlays, picks the learned, in-progress or locked images, and stores the status and booking
 * flag that the two getters return. Per-index type badges come from setLessonTypeView, which
 * passes a status and an icon type to the lookup table in setBackground.
 */
package com.calmevex.stu.widget;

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
import com.calmevex.stu.bean.PhonicsListBean;
import com.calmevex.stu.util.DateUtils;

public class PhonicsItemView extends RelativeLayout {
    /**
     * The three status values. setBackground also reuses them as an icon type: LOCKED selects the
     * play icon, UNLOCK the music icon and LEARNED the read icon.
     */
    public static final int LESSON_LOCKED = 0;
    public static final int LESSON_UNLOCK = 1;
    public static final int LESSON_LEARNED = 2;
    private ImageView ivLock;
    private ImageView ivWork;
    private ImageView ivMvp;
    private ImageView ivTag;
    private ImageView ivMain;
    private ImageView ivIndex;
    private ImageView ivLessonType;
    private ImageView ivSub;
    private RelativeLayout rlBase;
    private RelativeLayout rlPhonicsItemView;
    private TranslateAnimation translateAnimation;

    /**
     * Written by setData only when the bean is non-null. A null bean hides the view but leaves the
     * previous status here.
     */
    private int myLessonStatus = LESSON_LOCKED;
    /**
     * Reset to false on each non-null setData, before the bean's isSub flag is applied.
     */
    private boolean myLessonIsSub = false;

    /**
     * scale0 and scale5 are only ever used as a product, so swapping them gives the same sizes.
     */
    public PhonicsItemView(Context context, double scale0, double scale5) {
        super(context);
        initUI(context, scale0, scale5);
    }

    public boolean getMyLessonIsSub() {
        return myLessonIsSub;
    }

    public int getMyLessonStatus() {
        return myLessonStatus;
    }

    /**
     * Meant for the constructors. Inflating with attachToRoot true adds the layout's views as
     * children of this tile, and the lookups below read from those children.
     */
    public void initUI(Context context, double scale0, double scale5) {
        LayoutInflater.from(context).inflate(R.layout.phonics_item_view, this, true);
        rlPhonicsItemView = findViewById(R.id.rlPhonicsItemView);
        rlBase = findViewById(R.id.rlBase);
        ivLock = findViewById(R.id.ivLock);
        ivWork = findViewById(R.id.ivWork);
        ivMvp = findViewById(R.id.ivMvp);
        ivTag = findViewById(R.id.ivTag);
        ivMain = findViewById(R.id.ivMain);
        ivIndex = findViewById(R.id.ivIndex);
        ivLessonType = findViewById(R.id.ivLessonType);
        ivSub = findViewById(R.id.ivSub);

        // -- 按比例缩放各个组件 --
        setScaleItemView(scale0, scale5);

        ivTag.clearAnimation();
        // The cast requires the phonics_arrow resource to load as a TranslateAnimation; any other
        // root element throws ClassCastException here.
        translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.phonics_arrow);
        // All three callbacks are empty, so this listener changes nothing about playback.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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

    public PhonicsItemView(Context context, AttributeSet attrs, double scale0, double scale5) {
        super(context, attrs);
        initUI(context, scale0, scale5);
    }

    public PhonicsItemView(Context context, AttributeSet attrs, int defStyle, double scale0, double scale5) {
        super(context, attrs, defStyle);
        initUI(context, scale0, scale5);
    }

    /**
     * Example with phonicsIndex 5: lesson 3 is learned, lesson 5 is in progress with the moving
     * arrow, and lesson 8 is locked. With showAllLocked the current index becomes 0, so every
     * lesson numbered 1 or higher shows as locked.
     */
    public void setData(PhonicsListBean.PhonicsListItem bean, int phonicsStage, int phonicsIndex, boolean showAllLocked) {
        // Stops the arrow left from a previous binding; only the in-progress branch starts it
        // again.
        ivTag.clearAnimation();
        if (bean == null) {
            this.setVisibility(View.GONE);
        } else {
            if (showAllLocked) {
                phonicsIndex = 0;
            }
            this.setVisibility(View.VISIBLE);
            // Every overlay is reset before the branches below, so a tile bound twice does not
            // keep icons from its earlier lesson. ivSub and ivTag become INVISIBLE rather than
            // GONE, so they keep their space in the layout.
            ivMvp.setVisibility(View.GONE);
            ivLock.setVisibility(View.GONE);
            ivWork.setVisibility(View.GONE);
            ivLessonType.setVisibility(View.GONE);
            ivSub.setVisibility(View.INVISIBLE);
            ivTag.setVisibility(View.INVISIBLE);

            setIndexView(bean.index);
            // Only the value 1 shows the MVP badge; any other value leaves it hidden.
            if (bean.isMvp == 1) {
                ivMvp.setVisibility(View.VISIBLE);
            }
            // The three comparisons cover every int, so exactly one branch runs and myLessonStatus
            // is always set for a non-null bean.
            if (bean.index < phonicsIndex) {
                // 已学
                setLessonTypeView(phonicsStage, bean.index, LESSON_LEARNED);
                ivMain.setBackgroundResource(R.drawable.icon_phonics_lesson_studied);
                // The work icon appears only for learned lessons whose workStatus is 0.
                if (bean.workStatus == 0) {
                    ivWork.setVisibility(View.VISIBLE);
                }
                myLessonStatus = LESSON_LEARNED;
            } else if (bean.index > phonicsIndex) {
                // 未开始
                setLessonTypeView(phonicsStage, bean.index, LESSON_LOCKED);
                ivLock.setVisibility(View.VISIBLE);
                ivMain.setBackgroundResource(R.drawable.icon_phonics_lesson_lock);
                myLessonStatus = LESSON_LOCKED;
            } else if (bean.index == phonicsIndex) {
                // 正在学
                setLessonTypeView(phonicsStage, bean.index, LESSON_UNLOCK);
                ivTag.setVisibility(View.VISIBLE);
                ivTag.startAnimation(translateAnimation);
                ivMain.setBackgroundResource(R.drawable.icon_phonics_lesson_studing);
                myLessonStatus = LESSON_UNLOCK;
            }

            myLessonIsSub = false;
            if (bean.isSub) {
                myLessonIsSub = true;
                ivSub.setVisibility(View.VISIBLE);
                // The parsed date and time is compared with System.currentTimeMillis, so it is
                // treated as epoch milliseconds. Once that moment is now or past, the studying
                // icons are used; otherwise the booked icons are used.
                if (DateUtils.parseDateTime(bean.subClassSchDate, bean.subClassSchTime) - System.currentTimeMillis() <= 0) {
                    // Stages outside 1 to 6 set no background, so ivSub becomes visible with
                    // whatever background it already had.
                    switch (phonicsStage) {
                        case 1:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_studing_1);
                            break;
                        case 2:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_studing_2);
                            break;
                        case 3:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_studing_3);
                            break;
                        case 4:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_studing_4);
                            break;
                        case 5:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_studing_5);
                            break;
                        case 6:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_studing_6);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (phonicsStage) {
                        case 1:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_sub_1);
                            break;
                        case 2:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_sub_2);
                            break;
                        case 3:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_sub_3);
                            break;
                        case 4:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_sub_4);
                            break;
                        case 5:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_sub_5);
                            break;
                        case 6:
                            ivSub.setBackgroundResource(R.drawable.icon_phonics_sub_6);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The phonicsIndex argument receives the lesson's own index, not the current one. Stage 1
     * gives indices 7 and 15 the play icon. Every other stage gives 6 and 14 the play icon, 7 the
     * music icon and 15 the read icon. Any other index makes no call, so ivLessonType stays GONE
     * from the reset in setData. Example: stage 2, lesson 7, learned calls setBackground(LEARNED,
     * UNLOCK), which picks icon_phonics_lesson_studed_music.
     */
    private void setLessonTypeView(int phonicsStage, int phonicsIndex, int lessonStatus) {
        switch (phonicsStage) {
            case 1:
                // --第一阶段--
                switch (phonicsIndex) {
                    case 7:
                    case 15:
                        setBackground(lessonStatus, LESSON_LOCKED);
                        break;
                }
                break;
            default:
                // --其他阶段--
                switch (phonicsIndex) {
                    case 6:
                        setBackground(lessonStatus, LESSON_LOCKED);
                        break;
                    case 7:
                        setBackground(lessonStatus, LESSON_UNLOCK);
                        break;
                    case 14:
                        setBackground(lessonStatus, LESSON_LOCKED);
                        break;
                    case 15:
                        setBackground(lessonStatus, LESSON_LEARNED);
                        break;
                }
                break;
        }
    }

    /**
     * Indices 1 to 15 map to their own number drawable. Any other index leaves indexRes at 0, and
     * setBackgroundResource(0) removes the background, so no number is shown.
     */
    private void setIndexView(int index) {
        int indexRes = 0;
        switch (index) {
            case 1:
                indexRes = R.drawable.index1;
                break;
            case 2:
                indexRes = R.drawable.index2;
                break;
            case 3:
                indexRes = R.drawable.index3;
                break;
            case 4:
                indexRes = R.drawable.index4;
                break;
            case 5:
                indexRes = R.drawable.index5;
                break;
            case 6:
                indexRes = R.drawable.index6;
                break;
            case 7:
                indexRes = R.drawable.index7;
                break;
            case 8:
                indexRes = R.drawable.index8;
                break;
            case 9:
                indexRes = R.drawable.index9;
                break;
            case 10:
                indexRes = R.drawable.index10;
                break;
            case 11:
                indexRes = R.drawable.index11;
                break;
            case 12:
                indexRes = R.drawable.index12;
                break;
            case 13:
                indexRes = R.drawable.index13;
                break;
            case 14:
                indexRes = R.drawable.index14;
                break;
            case 15:
                indexRes = R.drawable.index15;
                break;
        }
        ivIndex.setBackgroundResource(indexRes);
    }

    /**
     * status picks the row (the lock, studing or studed images) and type picks the column (play,
     * music or read). The badge is made visible before the lookup, so an unmatched status or type
     * shows it with its earlier background.
     */
    private void setBackground(int status, int type) {
        ivLessonType.setVisibility(View.VISIBLE);
        switch (status) {
            case LESSON_LOCKED:
                switch (type) {
                    case LESSON_LOCKED:
                        ivLessonType.setBackgroundResource(R.drawable.icon_phonics_lesson_lock_play);
                        break;
                    case LESSON_UNLOCK:
                        ivLessonType.setBackgroundResource(R.drawable.icon_phonics_lesson_lock_music);
                        break;
                    case LESSON_LEARNED:
                        ivLessonType.setBackgroundResource(R.drawable.icon_phonics_lesson_lock_read);
                        break;
                }
                break;
            case LESSON_UNLOCK:
                switch (type) {
                    case LESSON_LOCKED:
                        ivLessonType.setBackgroundResource(R.drawable.icon_phonics_lesson_studing_play);
                        break;
                    case LESSON_UNLOCK:
                        ivLessonType.setBackgroundResource(R.drawable.icon_phonics_lesson_studing_music);
                        break;
                    case LESSON_LEARNED:
                        ivLessonType.setBackgroundResource(R.drawable.icon_phonics_lesson_studing_read);
                        break;
                }
                break;
            case LESSON_LEARNED:
                switch (type) {
                    case LESSON_LOCKED:
                        ivLessonType.setBackgroundResource(R.drawable.icon_phonics_lesson_studed_play);
                        break;
                    case LESSON_UNLOCK:
                        ivLessonType.setBackgroundResource(R.drawable.icon_phonics_lesson_studed_music);
                        break;
                    case LESSON_LEARNED:
                        ivLessonType.setBackgroundResource(R.drawable.icon_phonics_lesson_studed_read);
                        break;
                }
                break;
        }
    }

    /**
     * Each size is a base value times scale0 times scale5, rounded by adding 0.5 and truncating;
     * this rounds correctly only for non-negative results. Example: scale0 1.5 and scale5 1 give
     * the outer container a width of 75 × 1.5 = 112.5 + 0.5 → 113 and a height of 164 × 1.5 = 246
     * + 0.5 → 246. Each child gets new LayoutParams, so the rules and margins set here replace
     * those from the XML.
     */
    private void setScaleItemView(double scale0, double scale5) {
        // LayoutParams resolves to RelativeLayout.LayoutParams through the superclass.
        LayoutParams layoutParams = new LayoutParams((int) (75.0d * scale0 * scale5 + 0.5d), (int) (164.0d * scale0 * scale5 + 0.5d));
        rlPhonicsItemView.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (67.0d * scale0 * scale5 + 0.5d), (int) (133.0d * scale0 * scale5 + 0.5d));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlBase.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (38.0d * scale0 * scale5 + 0.5d), (int) (51.0d * scale0 * scale5 + 0.5d));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = (int) (54.0d * scale0 * scale5 + 0.5d);
        // The lock and work icons share a 38 × 51 base size and differ only in bottom margin: 54
        // here, 52 for the work icon.
        ivLock.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (38.0d * scale0 * scale5 + 0.5d), (int) (51.0d * scale0 * scale5 + 0.5d));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = (int) (52.0d * scale0 * scale5 + 0.5d);
        ivWork.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (32.0d * scale0 * scale5 + 0.5d), (int) (33.0d * scale0 * scale5 + 0.5d));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = (int) (55.0d * scale0 * scale5 + 0.5d);
        // ivMvp has no horizontal rule, so it sits at the left edge, 55 scaled units above the
        // bottom.
        ivMvp.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (63.0d * scale0 * scale5 + 0.5d), (int) (56.0d * scale0 * scale5 + 0.5d));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The arrow has no vertical rule, so it sits at the top, centred, and the translate
        // animation moves it from there.
        ivTag.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (67.0d * scale0 * scale5 + 0.5d), (int) (69.0d * scale0 * scale5 + 0.5d));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivMain.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (29.0d * scale0 * scale5 + 0.5d), (int) (16.0d * scale0 * scale5 + 0.5d));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivIndex.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (27.0d * scale0 * scale5 + 0.5d), (int) (21.0d * scale0 * scale5 + 0.5d));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = (int) (42.0d * scale0 * scale5 + 0.5d);
        ivLessonType.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (75.0d * scale0 * scale5 + 0.5d), (int) (26.0d * scale0 * scale5 + 0.5d));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = (int) (5.0d * scale0 * scale5 + 0.5d);
        ivSub.setLayoutParams(layoutParams);
    }
}
