/*
 * Checks the shared custom views in two ways. First, every class in VIEWS must be constructed by
 * reflection from an empty attribute set, the way a layout inflater builds it, and all failures
 * are collected and reported together. Second, a few views get behaviour checks: the scroll view's
 * height cap, looping animators stopping, the lyric line's size and sweep, and ClipViewPager's
 * tap-to-select of a neighbour page. Views are built on the Robolectric application; those that
 * need a window are added to an Activity that has been set up.
 */
package com.calmevex.stu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.afterclassshare.widget.ShakeFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * The shared views come up as the layout inflater makes them, through their (Context,
 * AttributeSet) constructor, with the attributes layouts give them.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsInflateTest {

    /**
     * Entries are short names under com.calmevex.stu.widget, or a subpackage path below it, unless
     * they are full names of their own.
     */
    private static final String[] VIEWS = {
            "com.calmevex.stu.video.ExoVideoView", "AtMostGridView", "AtMostListView", "BreatheView",
            "CircleImageView", "ClipViewPager", "CommonTitleBar", "CountDownTimeShowView",
            "CoursePrepareStepView", "CustomViewPager", "DrawableSwitch", "DropZoomInScrollView",
            "H5ProgressView", "HWRelativeLayout", "InterceptConstraintLayout", "LCardView",
            "LiveRoomTransitionView", "LogTextView", "LrcContainer", "MaxHeightNestedScrollView",
            "MaxHeightRecyclerView", "MultiShapeView", "MyLoadMoreFooterView", "MyLoadMoreHeaderView",
            "MyFrameLayout", "MyProgressBar", "OfflineResourceDownloadProgressView", "PopShakeImageView",
            "PopTextView", "PressScaleFrameLayout", "PressScaleImageView", "RecyclerStepView",
            "RoundCornerImageView", "RunWrapContentHeightViewPager", "ScaleBounceTextView",
            "ScrollViewExtend", "SectionProgress", "ShakingFrameLayout", "SoundWaveView", "StateLayout",
            "StorkeTextView", "SwitchButton", "TailLayout", "VolumeDeviceView", "VolumeUserView",
            "VolumeView", "WHImageView", "WHRelativeLayout", "WebCardView",
            "marqueeprogress.MarqueeProgressView", "marqueeprogress.RoundRectScrollingView",
            "tintimage.TintImageView",
    };

    @Test
    public void everySharedViewComesUpFromAnAttributeSet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> failed = new ArrayList<>();
        for (String name : VIEWS) {
            // A name containing ".calmevex." is used as written. Any other name gets the widget
            // package put in front, so "tintimage.TintImageView" becomes
            // com.calmevex.stu.widget.tintimage.TintImageView.
            String className = name.contains(".calmevex.") ? name : "com.calmevex.stu.widget." + name;
            try {
                Class<?> viewClass = Class.forName(className);
                // A fresh empty attribute set is built for each view, so views only see the
                // defaults they fall back to without layout attributes.
                AttributeSet attrs = Robolectric.buildAttributeSet().build();
                // getConstructor finds only a public (Context, AttributeSet) constructor; if a
                // class lacks one, the NoSuchMethodException is recorded like any other failure.
                viewClass.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            } catch (Exception | Error e) {
                // newInstance wraps an exception thrown by the constructor in
                // InvocationTargetException, so the cause is recorded when there is one, to show
                // the real error. Catching Error too means a class that fails to load or
                // initialise is listed, and the loop does not stop there.
                failed.add(className + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        // Comparing with an empty list makes a failure print every failing class and its cause in
        // one message.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void maxHeightCapsTheScrollView() {
        // maxScrollHeight is 100px, while the child asks for 500 px and the parent allows up to
        // 1000 px. Without the cap, the measured height would be larger than 100.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxScrollHeight, "100px").build();
        MaxHeightNestedScrollView view = new MaxHeightNestedScrollView(RuntimeEnvironment.getApplication(), attrs);
        View child = new View(view.getContext());
        child.setMinimumHeight(500);
        view.addView(child);

        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));

        assertTrue(view.getMeasuredHeight() <= 100);
    }

    /**
     * The looping bounces stop when stopped or taken out of the window; the lyric line ends once
     * however often it was resumed, and new text ends the running line.
     */
    @Test
    public void animationsStopWhenTold() {
        Context context = RuntimeEnvironment.getApplication();
        PopTextView pop = new PopTextView(context);
        pop.start();
        pop.stop();
        // The animator fields are private and read by reflection, so renaming "animator" or
        // "shakeAnimator" breaks this test at run time, not at compile time.
        assertFalse(ReflectionHelpers.<Animator>getField(pop, "animator").isRunning());
        ScaleBounceTextView bounce = new ScaleBounceTextView(context);
        bounce.startBounce();
        bounce.stopBounce();
        // ScaleBounceTextView's animator can be read directly from the test's package.
        assertFalse(bounce.animator.isRunning());
        PopShakeImageView shake = new PopShakeImageView(context);
        shake.start();
        shake.stop();
        assertFalse(ReflectionHelpers.<Animator>getField(shake, "animator").isRunning());
        ShakeFrameLayout shaking = new ShakeFrameLayout(context);
        shaking.startShake();
        shaking.stopShake();
        assertFalse(ReflectionHelpers.<Animator>getField(shaking, "shakeAnimator").isRunning());
        // They stop too when taken out of the window while they loop.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup window = activity.findViewById(android.R.id.content);
        pop = new PopTextView(context);
        shake = new PopShakeImageView(context);
        bounce = new ScaleBounceTextView(context);
        shaking = new ShakeFrameLayout(context);
        window.addView(pop);
        window.addView(shake);
        window.addView(bounce);
        window.addView(shaking);
        pop.start();
        shake.start();
        bounce.startBounce();
        shaking.startShake();
        // Removing the views detaches them from the window, and no stop method is called. The
        // checks below expect each loop to have stopped through that detach alone.
        window.removeAllViews();
        assertFalse(ReflectionHelpers.<Animator>getField(pop, "animator").isRunning());
        assertFalse(ReflectionHelpers.<Animator>getField(shake, "animator").isRunning());
        assertFalse(bounce.animator.isRunning());
        assertFalse(ReflectionHelpers.<Animator>getField(shaking, "shakeAnimator").isRunning());

        LrcContainer lrc = new LrcContainer(context);
        // layout gives the view a 1000 by 60 size without a parent, so the line has width to sweep
        // across.
        lrc.layout(0, 0, 1000, 60);
        List<LrcContainer.State> states = new ArrayList<>();
        // The listener records every State the line reports and ignores the time. It returns
        // Unit.INSTANCE because the listener is a Kotlin function type.
        lrc.addAnimationState((state, time) -> {
            states.add(state);
            return Unit.INSTANCE;
        });
        lrc.setText("twinkle");
        lrc.setTotalTime(1000);
        // Two pause and resume rounds come before the end; however often the line was resumed,
        // exactly one STOP may be reported.
        lrc.start();
        lrc.pause();
        lrc.resume();
        lrc.pause();
        lrc.resume();
        // end() jumps the animator straight to its end instead of waiting out the 1000 ms total
        // time.
        ReflectionHelpers.<Animator>getField(lrc, "mTextAnimator").end();
        assertEquals(1, Collections.frequency(states, LrcContainer.State.STOP));
        // New text ends the running line.
        lrc.start();
        // The running animator is held before setText, so the check can see whether that same
        // animator was ended.
        Animator line = ReflectionHelpers.getField(lrc, "mTextAnimator");
        lrc.setText("little star");
        assertFalse(line.isStarted());
    }

    /**
     * The lyric view takes the size its parent gives it, padding inside, and sweeps a line given
     * in the layout across the text.
     */
    @Test
    public void lyricLineFitsItsSpaceAndSweepsTheLayoutText() {
        // Text and total time come only from the attributes here, with no setText or setTotalTime
        // call, to show that the attribute path feeds the sweep.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.lrcText, "twinkle")
                .addAttribute(R.attr.totalTime, "1000").build();
        LrcContainer lrc = new LrcContainer(RuntimeEnvironment.getApplication(), attrs);
        lrc.setPadding(10, 5, 10, 5);
        // Exact specs of 300 by 60 must be kept as given; the padding of 10 and 5 must lie inside
        // them and not add to them.
        lrc.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        assertEquals(300, lrc.getMeasuredWidth());
        assertEquals(60, lrc.getMeasuredHeight());
        lrc.layout(0, 0, 300, 60);
        lrc.start();
        ReflectionHelpers.<Animator>getField(lrc, "mTextAnimator").end();
        // A positive mTextTranslateX after the animator ends shows that the sweep moved the line
        // from its start.
        assertTrue(ReflectionHelpers.<Float>getField(lrc, "mTextTranslateX") > 0);
    }

    /** A tap on a neighbour page selects that page, also once the pages before it were destroyed. */
    @Test
    public void clipPagerSelectsTheTappedPage() {
        ClipViewPager pager = new ClipViewPager(RuntimeEnvironment.getApplication());
        // Five plain views, each its own key; isViewFromObject compares identity because
        // instantiateItem returns the page itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager makes its pages only once it is in a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The 100 by 100 size makes each page 100 px wide, which sets where the tap below lands.
        activity.setContentView(pager, new ViewGroup.LayoutParams(100, 100));
        // Idling the main looper runs the pending layout, so the pager creates its pages.
        shadowOf(Looper.getMainLooper()).idle();
        // Jumping to page 2 without smooth scrolling keeps pages 1 and 3 beside it, as ViewPager
        // keeps one page on each side by default.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 3 shows right of the 100 px pager, under a parent that does not clip it.
        pager.setIsSelf(false);
        int[] at = new int[2];
        pager.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // x is the pager's screen left plus 150, which is 50 px into the space right of the 100 px
        // pager where page 3 shows; y is at mid-height. A down and an up at the same point and
        // time make a tap.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 150, at[1] + 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 150, at[1] + 50, 0));
        // The tapped neighbour, page 3, must become the current item.
        assertEquals(3, pager.getCurrentItem());
    }
}
