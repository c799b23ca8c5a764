/*
 * Plays a diamond-reward animation as an overlay on top of a window. showDiamond dims the screen
 * by adding this layout full-size to the decor view, obtains a container holding the end image and
 * the total-count text from CourseDiamondUtil, then hands every view, position and frame count to
 * a fresh AnimateDelegate. The delegate schedules each diamond on the shared MyHandler: fade in
 * near the start rect's centre while drifting to a random offset, hold, then fly and shrink into
 * the end image, adding one to the total text on arrival. After the last arrival,
 * ShowAnimListener.onEnd runs a delayed teardown that fades the container, removes this layout and
 * clears isAniming, so only one show runs at a time.
 */
package com.calmevex.stu.widget.diamond;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.FontUtil;
import com.calmevex.stu.util.SoundManager;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Must be constructed on a thread with a Looper, because the MyHandler field is built with
 * Handler's no-argument constructor during construction.
 */
public class CourseDiamondLayout extends FrameLayout {
    /**
     * 每帧时长，40ms为25FPS
     */
    private static final int FPS_TIME = 40;
    /**
     * 延时动画效果
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Set true in setSelfInfo and false in the teardown runnable; while it is true, showDiamond
     * returns without doing anything, so overlapping requests are dropped, not queued.
     */
    private boolean isAniming = false;
    /**
     * A non-null fpsTime array must have exactly this many entries, read in this order:
     * per-diamond delay, fade-in, hold, flight, container show and container hide.
     */
    private final int FPS_TYPE_COUNT = 6;

    /**
     * containerShowFpsTime is already in milliseconds (frames × FPS_TIME, 4 × 40 = 160 ms by
     * default). The returned group must carry the tagged end image and count text that showDiamond
     * looks up.
     */
    private ViewGroup addDiamondContainerToDecorView(View decorView, Rect myRect, Rect targetRect, int containerShowFpsTime, int endViewRelativeLayoutFlag, int endViewRelativeLayoutGravity) {
        return CourseDiamondUtil.Companion.getDiamondLayout(decorView, myRect, targetRect, containerShowFpsTime, endViewRelativeLayoutFlag, endViewRelativeLayoutGravity);
    }

    private void addDiamondLayoutToDecorView(View decorView) {
        // The decor view is cast to FrameLayout, so a decor view of any other type throws
        // ClassCastException; MATCH_PARENT makes the dimmed, clickable overlay cover the whole
        // window.
        FrameLayout v = (FrameLayout) decorView;
        v.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Margins with START|TOP gravity put this empty frame's top-left at (startRect.left,
     * startRect.top) relative to the overlay, which fills the decor view.
     */
    private FrameLayout addStartFrameLayout(Rect startRect, View decorView) {
        FrameLayout startView = new FrameLayout(decorView.getContext());
        LayoutParams lp = new LayoutParams(startRect.width(), startRect.height());
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.leftMargin = startRect.left;
        lp.topMargin = startRect.top;
        startView.setClipChildren(false);
        addView(startView, lp);
        return startView;
    }

    /**
     * A null rect, or one narrower or shorter than 1 px, is replaced by a rect of the display size
     * taken from the application instance, so later size maths such as the label height have a
     * real area to work from.
     */
    private Rect checkDiamondLayoutLegal(Rect reactLayoutRect) {
        if (reactLayoutRect == null || reactLayoutRect.width() < 1 || reactLayoutRect.height() < 1) {
            return new Rect(0, 0, (int) AppUtils.getDisplayWidth(LawApplication.instance), (int) AppUtils.getDisplayHeight(LawApplication.instance));
        }
        return reactLayoutRect;
    }

    /**
     * Writes x into endLocation[0] and y into endLocation[1] in decor-view coordinates; move()
     * adds offsets inside the end image to this point. Any gravity other than the three listed
     * keeps the left/top default.
     */
    private void getEndLocationMargin(Rect targetRectOnDecorView, int[] endLocation, int targetRelativeLayoutGravity) {
        endLocation[0] = targetRectOnDecorView.left;
        endLocation[1] = targetRectOnDecorView.top;

        if ((Gravity.TOP | Gravity.RIGHT) == targetRelativeLayoutGravity) {
            endLocation[0] = targetRectOnDecorView.right - targetRectOnDecorView.width();
            endLocation[1] = targetRectOnDecorView.top;
        } else if ((Gravity.BOTTOM | Gravity.LEFT) == targetRelativeLayoutGravity) {
            endLocation[0] = targetRectOnDecorView.left;
            endLocation[1] = targetRectOnDecorView.bottom - targetRectOnDecorView.height();
        } else if ((Gravity.BOTTOM | Gravity.RIGHT) == targetRelativeLayoutGravity) {
            endLocation[0] = targetRectOnDecorView.right - targetRectOnDecorView.width();
            endLocation[1] = targetRectOnDecorView.bottom - targetRectOnDecorView.height();
        }
    }

    /**
     * The caller passes the duration already multiplied by FPS_TIME. The container is set
     * INVISIBLE only when the fade ends, so it stays drawn while it fades.
     */
    private void hideDiamondContainer(final ViewGroup newSelfParent, int containerHideFpsCount) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(newSelfParent, "alpha", 1, 0);
        alpha.setDuration(containerHideFpsCount);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                newSelfParent.setVisibility(INVISIBLE);
            }
        });
        alpha.start();
    }

    /**
     * Copies everything the delegate's animations read into its package-private fields. This must
     * run before delegate.start, which uses rootView, mHandler, startRect and the total view
     * straight away.
     */
    private void initDelegate(int addDiamondCount, Rect startRectOnDecorView, View decorView, DiamondShowListener listener,
                              AnimateDelegate delegate, ViewGroup diamondContainer, View endView, TextView tvTotalDiamond,
                              int[] startLocation, int[] endLocation, FrameLayout startView, Rect diamondLayoutRect, boolean hideAddCountView) {
        // The total text must parse as an int; anything else, empty text included, makes parseInt
        // throw NumberFormatException out of showDiamond. This value is the base the counter
        // climbs from.
        delegate.oldCount = Integer.parseInt(tvTotalDiamond.getText().toString());
        delegate.count = addDiamondCount;
        delegate.rootView = this;
        delegate.diamondContainer = diamondContainer;
        delegate.startView = startView;
        delegate.startRect = startRectOnDecorView;
        delegate.endView = endView;
        delegate.tvTotal = tvTotalDiamond;
        delegate.startLocation = startLocation;
        delegate.endLocation = endLocation;
        delegate.mHandler = mHandler;
        // Integer halves: a 301 × 151 start rect gives 150 and 75, the same values as the integer
        // centring done in showBigDiamond.
        delegate.halfStartViewHeight = startRectOnDecorView.height() / 2;
        delegate.halfStartViewWidth = startRectOnDecorView.width() / 2;
        delegate.diamondLayoutRect = diamondLayoutRect;
        delegate.hideAddCountView = hideAddCountView;
        // Label height is 8.6 % of the checked layout rect's height, and its width is that height
        // × 1.516129, each truncated: a 1000 px tall rect gives an 86 px high, 130 px wide label.
        delegate.currentAddDiamondCountTvHeight = (int) (diamondLayoutRect.height() * 0.086F);
        delegate.currentAddDiamondCountTvWidth = (int) ((float) delegate.currentAddDiamondCountTvHeight * 1.516129F);

        initDelegateListener(decorView, listener, delegate, diamondContainer);
    }

    private void initDelegateListener(final View decorView, final DiamondShowListener diamondShowListener, final AnimateDelegate delegate, final ViewGroup newSelfParent) {
        delegate.showAnimListener = new AnimateDelegate.ShowAnimListener() {
            @Override
            public void onEnd() {
                // Dimming and removal of this layout follow 400 ms later; a new showDiamond is
                // accepted once the layout has been removed.
                mHandler.postDelayed(() -> {
                    // Dropping the background, clickability and focus stops the overlay from
                    // dimming or absorbing touches while it is being removed.
                    CourseDiamondLayout.this.setBackgroundColor(Color.TRANSPARENT);
                    CourseDiamondLayout.this.setClickable(false);
                    CourseDiamondLayout.this.setFocusable(false);

                    // With the default 4 frames, the fade lasts 4 × 40 = 160 ms.
                    hideDiamondContainer(newSelfParent, delegate.diamondContainerHideFpsCount * FPS_TIME);
                    // Removing this layout from the window triggers onDetachedFromWindow, which
                    // drops every callback still queued on mHandler.
                    removeDiamondLayoutFromDecorView(decorView);
                    isAniming = false;
                }, 400);
                // The caller's onEnd runs at once, before the 400 ms teardown, while the overlay
                // is still attached and isAniming is still true, so a showDiamond call made from
                // inside onEnd is ignored.
                if (diamondShowListener != null) {
                    diamondShowListener.onEnd();
                }
            }

            @Override
            public void onAnimDoingAfter17FpsCount() {
                if (diamondShowListener != null) {
                    diamondShowListener.onAnimDoingAfter17FpsCount();
                }
            }
        };
    }

    private void removeDiamondLayoutFromDecorView(View decorView) {
        FrameLayout v = (FrameLayout) decorView;
        v.removeView(this);
    }

    /**
     * Each entry replaces one default frame count unless it is negative; for example {-1, 10, -1,
     * -1, -1, -1} changes only the fade-in, to 10 × 40 = 400 ms.
     */
    private void setFpsTimeRelative(AnimateDelegate delegate, int[] fpsTime) {
        delegate.bigDiamondPerDelayFpsCount = setSingleFpsTime(delegate.bigDiamondPerDelayFpsCount, fpsTime[0]);
        delegate.bigDiamondAlphaTo100FpsCount = setSingleFpsTime(delegate.bigDiamondAlphaTo100FpsCount, fpsTime[1]);
        delegate.bigDiamondHoldFpsCount = setSingleFpsTime(delegate.bigDiamondHoldFpsCount, fpsTime[2]);
        delegate.bigDiamondTransToTargetFpsCount = setSingleFpsTime(delegate.bigDiamondTransToTargetFpsCount, fpsTime[3]);
        delegate.diamondContainerShowFpsCount = setSingleFpsTime(delegate.diamondContainerShowFpsCount, fpsTime[4]);
        delegate.diamondContainerHideFpsCount = setSingleFpsTime(delegate.diamondContainerHideFpsCount, fpsTime[5]);
    }

    /**
     * A negative value keeps the default; zero is accepted and gives a zero-length phase.
     */
    private int setSingleFpsTime(int anim, int fpsTime) {
        if (fpsTime < 0) {
            return anim;
        }
        return fpsTime;
    }

    /**
     * The semi-transparent black background dims what lies below, and making the overlay clickable
     * and focusable lets it consume touches, so the views underneath cannot be tapped during the
     * show.
     */
    private void setSelfInfo() {
        isAniming = true;
        this.setBackgroundColor(Color.parseColor("#B4000000"));
        this.setClickable(true);
        this.setFocusable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Every diamond step, counter update and teardown is posted to this one handler, so
        // detaching stops whatever part of a show is still pending.
        super.onDetachedFromWindow();
        //清空Handler消息
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * startRectOnDecorView is where the diamonds appear, diamondLayoutRect locates the end image,
     * lastCalculateStartRect becomes the layout area after the fallback check, and fpsTime may be
     * null to keep every default. The order matters: the overlay is added before the container is
     * built, the container is built before its tagged views are looked up, and the delegate is
     * filled before start.
     */
    public void showDiamond(int addDiamondCount, int endViewRelativeLayoutFlag, Rect startRectOnDecorView, Rect lastCalculateStartRect, Rect diamondLayoutRect,
                            View decorView, int[] fpsTime, Integer endViewRelativeLayoutGravity, boolean hideAddCountView, final DiamondShowListener listener) {
        // A wrong-length array throws IllegalArgumentException even while another show is running,
        // because this check comes before the isAniming guard.
        if (fpsTime != null && FPS_TYPE_COUNT != fpsTime.length) {
            throw new IllegalArgumentException("传入的FPS帧数数组必须是包含所有的帧");
        }
        // A dropped request gets no listener callback.
        if (isAniming) {
            return;
        }

        // myRect serves both as the rect handed to the container builder and as the delegate's
        // diamondLayoutRect, which sizes the "+count" label.
        Rect myRect = checkDiamondLayoutLegal(lastCalculateStartRect);

        AnimateDelegate delegate = new AnimateDelegate();
        if (fpsTime != null) {
            setFpsTimeRelative(delegate, fpsTime);
        }

        setSelfInfo();
        addDiamondLayoutToDecorView(decorView);
        // endViewRelativeLayoutGravity is unboxed here and in getEndLocationMargin, so it must not
        // be null.
        ViewGroup newSelfParent = addDiamondContainerToDecorView(decorView, myRect, diamondLayoutRect, delegate.diamondContainerShowFpsCount * FPS_TIME, endViewRelativeLayoutFlag, endViewRelativeLayoutGravity);
        // If the container lacks either tag, the lookup returns null, and the later uses of
        // endView or tvTotalDiamond throw NullPointerException.
        View endView = newSelfParent.findViewWithTag("ivDiamondEndImageView");
        final TextView tvTotalDiamond = newSelfParent.findViewWithTag("tvTotalDiamondCount");

        int[] startLocation = new int[2];
        int[] endLocation = new int[2];

        // This is the start rect's top-left; move() adds half the start size to reach its centre.
        startLocation[0] = startRectOnDecorView.left;
        startLocation[1] = startRectOnDecorView.top;
        getEndLocationMargin(diamondLayoutRect, endLocation, endViewRelativeLayoutGravity);

        FrameLayout startView = addStartFrameLayout(startRectOnDecorView, decorView);
        initDelegate(addDiamondCount, startRectOnDecorView, decorView, listener, delegate, newSelfParent, endView, tvTotalDiamond,
                startLocation, endLocation, startView, myRect, hideAddCountView);
        // The sound plays once per accepted show, before any diamond is scheduled.
        SoundManager.playGetCourse();
        delegate.start();
    }

    /**
     * Holds the state of one show: frame counts, view references, positions and the running total.
     * Each showDiamond call makes a new instance, so nothing carries over between shows. All of
     * its work runs as runnables on mHandler or as animator callbacks.
     */
    public static class AnimateDelegate {
        /**
         * Multiplied by FPS_TIME, the defaults give 240 ms between diamonds, a 320 ms fade-in, a
         * 680 ms hold, a 520 ms flight, and 160 ms each to show and hide the container.
         */
        int bigDiamondPerDelayFpsCount = 6;
        int bigDiamondAlphaTo100FpsCount = 8;
        int bigDiamondHoldFpsCount = 17;
        int bigDiamondTransToTargetFpsCount = 13;
        int diamondContainerShowFpsCount = 4;
        int diamondContainerHideFpsCount = 4;

        //钻石飞向小钻石的终点
        View endView;
        //计数View
        TextView tvCount;
        //钻石总数View
        TextView tvTotal;
        //钻石布局区域
        Rect diamondLayoutRect;
        //起始位置
        Rect startRect;
        //起始控件
        FrameLayout startView;
        //钻石起始的位置
        int[] startLocation = new int[2];
        //钻石终点的位置
        int[] endLocation = new int[2];
        //起始布局宽的一半
        int halfStartViewWidth;
        //起始布局高的一半
        int halfStartViewHeight;
        //钻石布局的容器
        ViewGroup diamondContainer;
        //钻石大图宽高（单位dp）
        int bigDiamondWidthDp;
        //根View
        ViewGroup rootView;
        //延时动画效果
        MyHandler mHandler;
        //加了几颗钻石（想加多少颗为入参）
        int count;
        //加钻总数旧值
        int oldCount;
        //是否是第一次动画结束
        boolean isFirstAnimDone = false;
        // “+数量”布局的参数
        int currentAddDiamondCountTvTextSize;
        /**
         * Padding, text size and background are chosen per device type in the constructor; width
         * and height are computed from the layout rect in initDelegate.
         */
        int currentAddDiamondCountPadding;
        int currentAddDiamondCountTvWidth;
        int currentAddDiamondCountTvHeight;
        int currentAddDiamondCountBgResId;
        ShowAnimListener showAnimListener;
        //不显示“累加值”布局
        boolean hideAddCountView;

        /**
         * onEnd fires after the last diamond lands, or straight away when count ≤ 0;
         * onAnimDoingAfter17FpsCount fires 680 ms after start.
         */
        public interface ShowAnimListener {
            /**
             * @描述： 当CourseDiamondLayout完全显示结束的时候回调
             **/
            void onEnd();

            /**
             * @描述： 当第17帧完成之后的时候调用
             **/
            void onAnimDoingAfter17FpsCount();
        }

        public AnimateDelegate() {
            // Tablets get a 30 dp diamond, 17 dp text and 5 px padding; other devices get 50 dp,
            // 27 dp and 10 px.
            if (DeviceUtils.isTablet()) {
                bigDiamondWidthDp = 30;
                currentAddDiamondCountTvTextSize = 17;
                currentAddDiamondCountBgResId = R.drawable.shape_phone_course_diamond_count;
                currentAddDiamondCountPadding = 5;
            } else {
                bigDiamondWidthDp = 50;
                currentAddDiamondCountTvTextSize = 27;
                currentAddDiamondCountBgResId = R.drawable.shape_pad_course_diamond_count;
                currentAddDiamondCountPadding = 10;
            }
        }

        /**
         * Each call adds exactly one to oldCount, on the handler's next turn, so once every
         * diamond has landed the text reads the old total plus count; for example 98 with count 3
         * ends at 101.
         */
        private void addTextViewDiamondCount(final TextView tvDiamondCount) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tvDiamondCount.setText(++oldCount + "");
                }
            });
        }

        /**
         * Only the first landing diamond hides the "+count" label, and later calls do nothing.
         * When hideAddCountView is set, tvCount stays null and nothing is hidden.
         */
        private void animateCountView(boolean isLastDiamond) {
            if (tvCount != null && !isFirstAnimDone) {
                hideCountView();
                isFirstAnimDone = true;
            }
        }

        /**
         * Pulses the end image to 1.4× its size and back over 520 ms; its listener is empty, so
         * nothing waits for the pulse to end.
         */
        private void animateEndView(boolean isLastDiamond) {
            ObjectAnimator endViewScaleX = ObjectAnimator.ofFloat(endView, "scaleX", 1f, 1.4f, 1f);
            ObjectAnimator endViewScaleY = ObjectAnimator.ofFloat(endView, "scaleY", 1f, 1.4f, 1f);
            AnimatorSet endViewAS = new AnimatorSet();
            endViewAS.playTogether(endViewScaleX, endViewScaleY);
            endViewAS.setDuration(520);
            endViewAS.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            endViewAS.start();
        }

        /**
         * Fades the label out over 560 ms, then removes it from the overlay so it does not linger
         * after the show.
         */
        private void hideCountView() {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(tvCount, "alpha", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(alpha);
            set.setDuration(560);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rootView.removeView(tvCount);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.start();
        }

        /**
         * Second leg of a diamond's path. The translation starts at controlPoint, where the
         * fade-in left the image, so it does not jump. It ends with the image's top-left at 6 dp
         * plus 45 % of the end image's width to the right of the end location, and 45 % of its
         * measured height below it. Scaling to 0.3 about a top-left pivot keeps that corner on the
         * path.
         */
        private void move(final int[] controlPoint, final ImageView ivDiamond, final boolean isLast, int endViewSideLength, boolean willChangeTotalDiamondNumLength) {
            // When this diamond's arrival adds a digit to the total (99 → 100), the shift is added
            // to finalX, which is subtracted from endX, so the diamond lands 10 dp further left.
            int diamondLeftMovePixel = willChangeTotalDiamondNumLength ? AppUtils.dipToPx(10) : 0;

            // finalX and finalY are the image's untranslated left and top, equal to the margins
            // set in showBigDiamond. Example: left 100, width 400 and a 100 px diamond give 100 +
            // 200 − 50 = 250.
            int finalX = startLocation[0] + halfStartViewWidth - AppUtils.dipToPx(bigDiamondWidthDp) / 2 + diamondLeftMovePixel;
            int endX = endLocation[0] + AppUtils.dipToPx(6) + (int) ((float) endViewSideLength * 0.45F);
            int finalY = startLocation[1] + halfStartViewHeight - AppUtils.dipToPx(bigDiamondWidthDp) / 2;
            // Both end-image sizes are measured values and are 0 if the end view has not been
            // measured yet.
            int endY = endLocation[1] + (int) ((float) (endView.getMeasuredHeight()) * 0.45F);

            ObjectAnimator translateX = ObjectAnimator.ofFloat(ivDiamond, "translationX", controlPoint[0], (endX - finalX) * 1f);
            ObjectAnimator translateY = ObjectAnimator.ofFloat(ivDiamond, "translationY", controlPoint[1], (endY - finalY) * 1f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivDiamond, "scaleX", 1f, 0.3f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivDiamond, "scaleY", 1f, 0.3f);
            ivDiamond.setPivotX(0f);
            ivDiamond.setPivotY(0f);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(translateX, translateY, scaleX, scaleY);
            set.setDuration(bigDiamondTransToTargetFpsCount * FPS_TIME);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // 400 ms into the 520 ms default flight, close to arrival, the end image
                    // pulses, and the first such call also hides the "+count" label.
                    mHandler.postDelayed(() -> {
                        animateEndView(isLast);
                        animateCountView(isLast);
                    }, 400);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rootView.removeView(ivDiamond);
                    addTextViewDiamondCount(tvTotal);
                    // Only the diamond flagged last schedules onEnd, 200 ms after it lands. With 3
                    // diamonds and default timings, the last one is posted at 480 ms and lands at
                    // 480 + 320 + 680 + 520 = 2000 ms; onEnd then runs at 2200 ms and the overlay
                    // is removed at 2600 ms.
                    if (isLast) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (showAnimListener != null) {
                                    showAnimListener.onEnd();
                                }
                            }
                        }, 200);

                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.start();
        }

        /**
         * First leg of a diamond's path: a square image is centred on the start rect and fades in
         * while it moves to a random offset; after the hold period it hands over to move().
         * curPosition chooses the offset's quadrant through getFlag.
         */
        private void showBigDiamond(final int curPosition, final boolean isLast, boolean willChangeTotalDiamondNumLength) {
            //创建钻石图片并添加到layout上
            final ImageView ivDiamond = new ImageView(rootView.getContext());
            LayoutParams lp = new LayoutParams(AppUtils.dipToPx(bigDiamondWidthDp), AppUtils.dipToPx(bigDiamondWidthDp));
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.leftMargin = startRect.left + startRect.width() / 2 - AppUtils.dipToPx(bigDiamondWidthDp) / 2;
            lp.topMargin = startRect.top + startRect.height() / 2 - AppUtils.dipToPx(bigDiamondWidthDp) / 2;
            rootView.addView(ivDiamond, lp);
            ivDiamond.setImageResource(R.drawable.live_room_icon_diamond_big);

            //每颗钻石抛出的轨迹都不相同。Random().nextFloat()是0~1
            Random random = new Random();
            // A false flag means a negative offset, so index % 4 = 0 goes left and up, 1 right and
            // up, 2 left and down, and 3 right and down, spreading consecutive diamonds over
            // different quadrants.
            boolean[] sign = getFlag(curPosition);
            //咱们可扭动的宽度领域按宽高比换算，且有正负之分
            float swingSizeForStartHorRatioToVer = 0.2f * halfStartViewWidth / (float) halfStartViewHeight;
            // For a 400 × 200 start rect (halves 200 and 100), the ratio is 0.2 × 200 / 100 = 0.4,
            // so x reaches at most ±80 px and y at most ±20 px.
            int controlPointX = (int) (sign[0] ? (random.nextFloat() * halfStartViewWidth * swingSizeForStartHorRatioToVer) : (random.nextFloat() * (-halfStartViewWidth * swingSizeForStartHorRatioToVer)));
            //咱们可扭动的高度领域为高一半的20％，且有正负之分
            int controlPointY = (int) (sign[1] ? (random.nextFloat() * halfStartViewHeight * 0.2f) : (random.nextFloat() * (-halfStartViewHeight * 0.2f)));
            final int[] controlPoint = new int[]{controlPointX, controlPointY};

            ObjectAnimator translationX = ObjectAnimator.ofFloat(ivDiamond, "translationX", 0, controlPoint[0]);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(ivDiamond, "translationY", 0, controlPoint[1]);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(ivDiamond, "alpha", 0, 1f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(translationX, translationY, alpha);
            set.setDuration(bigDiamondAlphaTo100FpsCount * FPS_TIME);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The hold lasts bigDiamondHoldFpsCount × FPS_TIME (680 ms by default), and
                    // the end view's width is read when the hold ends, not when the diamond was
                    // created.
                    mHandler.postDelayed(() -> {
                        move(controlPoint, ivDiamond, isLast, endView.getMeasuredWidth(), willChangeTotalDiamondNumLength);
                    }, bigDiamondHoldFpsCount * FPS_TIME);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        }

        /**
         * Builds the "+count" label centred on the start rect and fades it in over 320 ms while it
         * rises 20 dp into place.
         */
        private void showCountView() {
            tvCount = new TextView(rootView.getContext());
            LayoutParams lp = new LayoutParams(currentAddDiamondCountTvWidth, currentAddDiamondCountTvHeight);
            tvCount.setBackgroundResource(currentAddDiamondCountBgResId);
            tvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentAddDiamondCountTvTextSize);
            tvCount.setTypeface(FontUtil.getTypeface("cuti.TTF", rootView.getContext()));
            tvCount.setGravity(Gravity.CENTER);
            tvCount.setTextColor(0xFF00A0FF);
            tvCount.setText("+" + count);
            tvCount.setPadding(currentAddDiamondCountPadding, 0, currentAddDiamondCountPadding, 0);
            lp.gravity = Gravity.START | Gravity.TOP;

            lp.leftMargin = startRect.left + startRect.width() / 2 - currentAddDiamondCountTvWidth / 2;
            lp.topMargin = startRect.top + startRect.height() / 2 - currentAddDiamondCountTvHeight / 2;
            rootView.addView(tvCount, lp);
            // The label is added before any diamond image, since the diamonds are only posted to
            // the handler. On API 21 and later, the higher translationZ draws it above those later
            // siblings; on earlier versions it is drawn beneath them in child order.
            if (Build.VERSION.SDK_INT >= 21) {
                tvCount.setTranslationZ(10f);
            }

            ObjectAnimator translationY = ObjectAnimator.ofFloat(tvCount, "translationY", AppUtils.dipToPx(20), 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(tvCount, "alpha", 0f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(translationY, alpha);
            set.setDuration(320);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        }

        /**
         * 钻石逐颗延时显示（每颗间隔bigDiamondPerDelayFpsCount帧）
         */
        public void start() {
            try {
                // oldNumLength is fixed from the starting total, so every diamond is compared with
                // the original digit count. Starting from 98 with count 3, diamond 0 makes 99
                // (same length), while diamonds 1 and 2 make 100 and 101 and land 10 dp further
                // left.
                int oldNumLength = String.valueOf(oldCount).length();
                final int initialCount = oldCount;

                // Diamond i is posted at i × 6 × 40 ms by default: 0, 240, 480 ms… With count 0
                // no diamond is posted, so onEnd is posted directly below.
                if (count <= 0) {
                    mHandler.post(() -> {
                        if (showAnimListener != null) {
                            showAnimListener.onEnd();
                        }
                    });
                }
                for (int i = 0; i < count; i++) {
                    final int curPosition = i;
                    mHandler.postDelayed(() -> {
                        //总数位数是否增加
                        int currentTotalCount = initialCount + curPosition;
                        String stringCurrentTotalPlusOne = String.valueOf(currentTotalCount + 1);

                        if (stringCurrentTotalPlusOne.length() > oldNumLength) {
                            showBigDiamond(curPosition, curPosition == count - 1, true);
                        } else {
                            showBigDiamond(curPosition, curPosition == count - 1, false);
                        }
                    }, curPosition * bigDiamondPerDelayFpsCount * FPS_TIME);
                }
                if (!hideAddCountView) {
                    showCountView();
                }
                // Posted at a fixed 680 ms (17 frames at 40 ms), whatever fpsTime overrides were
                // given.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (showAnimListener != null) {
                            showAnimListener.onAnimDoingAfter17FpsCount();
                        }
                    }
                }, 680);
            } catch (Exception e) {
                // An exception while scheduling is logged and the total still goes up by one; this
                // path posts no onEnd.
                e.printStackTrace();

                //容灾
                addTextViewDiamondCount(tvTotal);
            }
        }

        /**
         * Maps a diamond index to sign flags for the x and y offsets, repeating every 4 indices. A
         * negative index gives a negative remainder, matches no case and yields {false, false};
         * start only passes indices from 0 upward.
         */
        public boolean[] getFlag(int i) {
            boolean x = false;
            boolean y = false;
            switch (i % 4) {
                case 0: {
                    x = false;
                    y = false;
                    break;
                }
                case 1: {
                    x = true;
                    y = false;
                    break;
                }
                case 2: {
                    x = false;
                    y = true;
                    break;
                }
                case 3: {
                    x = true;
                    y = true;
                    break;
                }
            }
            return new boolean[]{x, y};
        }
    }

    public CourseDiamondLayout(Context context) {
        super(context);
    }

    public CourseDiamondLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseDiamondLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the layout only through a weak reference. handleMessage does nothing beyond that
     * lookup, because every task in this class is posted as a Runnable, which Handler runs without
     * calling handleMessage.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CourseDiamondLayout> mReference;

        public MyHandler(CourseDiamondLayout courseDiamondLayout) {
            mReference = new WeakReference<>(courseDiamondLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            CourseDiamondLayout mReferenceObj = mReference.get();
            if (mReferenceObj == null) {
                return;
            }
        }
    }

    /**
     * Caller-facing callbacks: onEnd arrives after the last diamond lands, 400 ms before the
     * overlay is removed, and onAnimDoingAfter17FpsCount arrives 680 ms after the show starts.
     */
    public interface DiamondShowListener {
        /**
         * @描述： 当CourseDiamondLayout完全显示结束的时候回调
         **/
        void onEnd();

        /**
         * @描述： 当第17帧完成之后的时候调用
         **/
        void onAnimDoingAfter17FpsCount();
    }
}
