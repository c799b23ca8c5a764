/*
 * Plays a diamond reward animation over the screen. playReward records the screen positions of a
 * sender view and a target view and hands them to a new DiamondAnimator, which adds its own image
 * and label views to this layout. The animator posts one diamond per reward on the shared handler,
 * 240 ms apart. Each diamond fades in while drifting near the sender, waits, then flies and
 * shrinks onto the target, and its arrival pulses the target and a floating "+N" label. The last
 * diamond's pulse fades that label out and only then writes the total into the caller's text view.
 */
package com.calmevex.stu.ui.live;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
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
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.SoundManager;

import java.lang.ref.WeakReference;
import java.util.Random;

public class LiveDiamondLayout extends FrameLayout {

    /**
     * One handler is shared by every animator started from this layout, so onDetachedFromWindow
     * can cancel all of their pending steps at once. It refers to the layout only weakly.
     */
    private WeakHandler handler = new WeakHandler(this);

    public LiveDiamondLayout(Context context) {
        super(context);
    }

    public LiveDiamondLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveDiamondLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void playReward(int speed, int rewardCount, int totalCount, View sender, View target, TextView totalCountView, int rewardType) {
        DiamondAnimator animator = new DiamondAnimator();

        int[] location1 = new int[2];
        int[] location2 = new int[2];
        // Screen coordinates of both views are stored, and later they are used directly as margins
        // and translations inside this layout.
        sender.getLocationOnScreen(location1);
        target.getLocationOnScreen(location2);

        animator.rewardCount = rewardCount;
        animator.totalCount = totalCount;
        animator.container = LiveDiamondLayout.this;
        animator.target = target;
        animator.totalCountView = totalCountView;
        animator.startLocation = location1;
        animator.endLocation = location2;
        animator.handler = handler;
        animator.direction = rewardType;
        // The sound plays once per call, before the first diamond is added.
        SoundManager.playBasicSound();
        animator.start();
    }


    /**
     * Each instance drives one reward sequence. container, target, totalCountView, handler and
     * both locations are dereferenced later, so they must be set before start, as playReward does.
     */
    public static class DiamondAnimator {

        ViewGroup container;
        View target;

        int[] startLocation = new int[2];

        int[] endLocation = new int[2];

        int rewardCount;

        int totalCount;

        TextView totalCountView;

        /**
         * Created by showCount and removed by fadeOutCount. pulseCount does nothing while it is
         * null.
         */
        TextView floatingCountView;

        WeakHandler handler;

        /**
         * Zero keeps the scatter around the sender; any other value moves it 90 dp to the left.
         */
        int direction;

        /**
         * Adds a 47 dp diamond at the sender's top-left corner and, over 520 ms, fades it in while
         * it drifts to a random offset. After a further 1080 ms on the handler, its flight starts.
         * isLast is passed along to mark the diamond whose arrival ends the sequence.
         */
        private void spawnDiamond(final boolean isLast) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setImageResource(R.drawable.live_room_icon_diamond_big);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtils.dipToPx(47), AppUtils.dipToPx(47));
            params.leftMargin = startLocation[0];
            params.topMargin = startLocation[1];
            container.addView(imageView, params);

            Random random = new Random();
            float horizontalCoefficient = random.nextFloat();
            float horizontalValue = random.nextFloat();
            // One draw picks the horizontal sign and a fresh draw picks the size, giving between
            // -60 and 60 dp. The vertical offset is built the same way within plus or minus 20 dp.
            if (horizontalCoefficient > 0.50) {
                horizontalCoefficient = 60.0f * random.nextFloat();
            } else {
                horizontalCoefficient = -60.0f * random.nextFloat();
            }

            // the second draw decides the vertical sign
            float verticalCoefficient;
            if (horizontalValue > 0.50) {
                verticalCoefficient = 20.0f * random.nextFloat();
            } else {
                verticalCoefficient = -20.0f * random.nextFloat();
            }

            // The offsets are truncated to whole dp before conversion. For example, 35.7 becomes
            // 35, and with a nonzero direction 35 - 90 gives -55 dp.
            int horizontalOffset = (int) horizontalCoefficient;
            if (direction != 0) {
                horizontalOffset -= 90;
            }

            // The pixel offsets are kept so that flyDiamond starts from where the drift ended.
            final int[] directions = {AppUtils.dipToPx(horizontalOffset), AppUtils.dipToPx((int) verticalCoefficient)};

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "translationX", 0, directions[0]);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "translationY", 0, directions[1]);

            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorX, animatorY, animator);
            set.setDuration(520);

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The pause runs through the shared handler, so detaching the layout before it
                    // elapses cancels the flight, and the diamond stays where it drifted.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flyDiamond(directions, imageView, isLast);
                        }
                    }, 1080);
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
         * Scales the target up to 1.4 and back again over 520 ms.
         */
        private void pulseTarget(boolean isLast) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 1.4f, 1.0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 1.4f, 1.0f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX, animatorY);
            animatorSet.setDuration(520);

            animatorSet.addListener(new Animator.AnimatorListener() {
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
            animatorSet.start();
        }

        /**
         * Spawn i is posted at 240 * i ms, for example at 0, 240 and 480 for three rewards, and
         * only the last spawn gets isLast true. The count label appears at once, before any
         * diamond. With rewardCount 0 or less nothing is spawned, so no pulse reaches fadeOutCount
         * and the label stays. If anything here throws, the total is written straight to
         * totalCountView.
         */
        public void start() {
            try {
                for (int i = 0; i < rewardCount; i++) {
                    final int finalI = i;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            spawnDiamond(finalI == rewardCount - 1);
                        }
                    }, 6 * 40 * i);
                }
                showCount();
            } catch (Exception e) {
                e.printStackTrace();
                totalCountView.setText(String.valueOf(totalCount));
            }

        }

        /**
         * Runs after the last diamond's count pulse. Over 400 ms the label drops 25 dp and fades
         * out; it is then removed, and only then is totalCount written to the caller's view.
         */
        private void fadeOutCount() {
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(floatingCountView, "translationY", 0, AppUtils.dipToPx(25));
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(floatingCountView, "alpha", 1, 0);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorY, animatorAlpha);

            set.setDuration(400);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    container.removeView(floatingCountView);
                    totalCountView.setText(String.valueOf(totalCount));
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
         * Moves the diamond from its drift offset to the difference between the target and sender
         * screen positions, over 520 ms while it shrinks to 0.3. For example, a sender at (100,
         * 800) and a target at (900, 50) give an end translation of (800, -750) px.
         */
        private void flyDiamond(int[] direction, final ImageView imageView, final boolean isLast) {
            final ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "translationX", direction[0], (float) endLocation[0] - startLocation[0]);
            final ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "translationY", direction[1], (float) endLocation[1] - startLocation[1]);
            ObjectAnimator animatorX2 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.3f);
            ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 0.3f);
            // With the pivot at the top-left, that corner follows the path while the diamond
            // shrinks, so it lands on the target's top-left, which endLocation records.
            imageView.setPivotX(0);
            imageView.setPivotY(0);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX, animatorY, animatorX2, animatorY2);
            animatorSet.setDuration(520);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The pulses start 400 ms into the 520 ms flight, just before arrival. They go
                    // through the handler, so detaching the layout cancels them.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pulseTarget(isLast);
                            pulseCount(isLast);
                        }
                    }, 400);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each diamond removes its own view when its flight ends.
                    container.removeView(imageView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }

        /**
         * Scales the label to 1.2 and back once per arriving diamond. When the pulse of the
         * diamond marked last ends, the fade-out starts.
         */
        private void pulseCount(boolean isLast) {
            if (floatingCountView != null) {
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(floatingCountView, "scaleX", 1.0f, 1.2f, 1.0f);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(floatingCountView, "scaleY", 1.0f, 1.2f, 1.0f);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorY);
                animatorSet.setDuration(520);

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isLast) {
                            fadeOutCount();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.start();
            }

        }

        /**
         * Places a 36 by 22 dp "+N" label 25 dp above the target's top-left and, over 320 ms,
         * slides it down from 30 dp higher while fading it in. For example, rewardCount 5 shows
         * "+5" moving from 55 dp to 25 dp above the target.
         */
        private void showCount() {
            floatingCountView = new TextView(container.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtils.dipToPx(36), AppUtils.dipToPx(22));

            floatingCountView.setBackgroundResource(R.drawable.shape_live_diamond_count);
            floatingCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            floatingCountView.setGravity(Gravity.CENTER);
            floatingCountView.setTextColor(Color.WHITE);
            floatingCountView.setText("+" + rewardCount);

            params.leftMargin = endLocation[0];
            params.topMargin = endLocation[1] - AppUtils.dipToPx(25);
            container.addView(floatingCountView, params);

            ObjectAnimator animator = ObjectAnimator.ofFloat(floatingCountView, "translationY", AppUtils.dipToPx(-30), 0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(floatingCountView, "alpha", 0, 1);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator, alphaAnimator);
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
    }


    /**
     * Runs the delayed steps of every animator, which arrive as posted runnables. handleMessage
     * only checks the weak reference and acts on no message.
     */
    private static class WeakHandler extends Handler {

        private final WeakReference<LiveDiamondLayout> layoutRef;

        public WeakHandler(LiveDiamondLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveDiamondLayout layout = layoutRef.get();
            if (layout == null) {
                return;
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null removes every pending callback and message, which cancels queued spawns,
        // flights and pulses. Animations already running keep going. If the cut comes before the
        // last pulse, fadeOutCount never runs, so the total is not written.
        handler.removeCallbacksAndMessages(null);
    }
}
