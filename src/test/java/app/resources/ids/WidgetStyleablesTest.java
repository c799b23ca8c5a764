/*
 * Guards the slot each custom view reads its styled attributes from: every check compares one slot
 * of a WidgetStyleables array with the generated attribute id, so a reorder or a dropped attribute
 * in attrs.xml fails here instead of letting a view read the wrong value.
 */
package app.resources.ids;

import static org.junit.Assert.assertEquals;

import com.calmevex.stu.R;

import org.junit.Test;

/**
 * The views read their attributes by position: each position below is the one its view reads, so
 * attrs.xml must give the attribute that place.
 */
public class WidgetStyleablesTest {

    /**
     * Compares ids, not names; an index past the array's end throws
     * ArrayIndexOutOfBoundsException, which fails the test as well.
     */
    private static void at(int[] styleable, int index, int attr) {
        assertEquals(attr, styleable[index]);
    }

    @Test
    public void positionsTheViewsReadHoldTheirAttributes() {
        // A view with a single attribute needs it at slot 0.
        at(WidgetStyleables.CameraPreview, 0, R.attr.previewType);
        at(WidgetStyleables.CommonTitleBar, 0, R.attr.titleText);
        at(WidgetStyleables.ExoVideoView, 0, R.attr.surface_type);
        // LrcContainer's seven attributes must sit in this order: for example, slot 3 must hold
        // R.attr.lrcText, and swapping it with lrcTextSize fails both lines.
        at(WidgetStyleables.LrcContainer, 0, R.attr.changeColorDistanceRatio);
        at(WidgetStyleables.LrcContainer, 1, R.attr.highlightTextColor);
        at(WidgetStyleables.LrcContainer, 2, R.attr.normalTextColor);
        at(WidgetStyleables.LrcContainer, 3, R.attr.lrcText);
        at(WidgetStyleables.LrcContainer, 4, R.attr.lrcTextSize);
        at(WidgetStyleables.LrcContainer, 5, R.attr.lrcTextStyle);
        at(WidgetStyleables.LrcContainer, 6, R.attr.totalTime);
        at(WidgetStyleables.MarqueeProgressView, 0, R.attr.progressViewDrawable);
        at(WidgetStyleables.MarqueeProgressView, 1, R.attr.progressViewHeight);
        at(WidgetStyleables.MarqueeProgressView, 2, R.attr.progressViewWidth);
        at(WidgetStyleables.MarqueeProgressView, 3, R.attr.progressViewSpeed);
        at(WidgetStyleables.MaxHeightNestedScrollView, 0, R.attr.maxScrollHeight);
        // The six MultiFunction views share one attribute order, so each array is checked against
        // the same three slots.
        for (int[] multiFunction : new int[][]{WidgetStyleables.MultiFunctionConstraintLayout,
                WidgetStyleables.MultiFunctionFrameLayout, WidgetStyleables.MultiFunctionImageView,
                WidgetStyleables.MultiFunctionLinearLayout, WidgetStyleables.MultiFunctionRelativeLayout,
                WidgetStyleables.MultiFunctionTextView}) {
            at(multiFunction, 0, R.attr.delayTime);
            at(multiFunction, 1, R.attr.clickEffectType);
            at(multiFunction, 2, R.attr.strategyType);
        }
        at(WidgetStyleables.PagerIndicator, 0, R.attr.dotSpacing);
        at(WidgetStyleables.PagerIndicator, 1, R.attr.dotSize);
        at(WidgetStyleables.QzsangScaleView, 0, R.attr.heightWeight);
        at(WidgetStyleables.QzsangScaleView, 1, R.attr.widthWeight);
        at(WidgetStyleables.ScaleIconAndChangeBgTextView, 0, R.attr.textContent);
        at(WidgetStyleables.ScaleIconAndChangeBgTextView, 1, R.attr.contentTextSize);
        at(WidgetStyleables.ScaleIconAndChangeBgTextView, 2, R.attr.bgColorString);
        at(WidgetStyleables.ScaleIconAndChangeBgTextView, 3, R.attr.iconRes);
        at(WidgetStyleables.ScrollingBackgroundView, 0, R.attr.scrollingDrawable);
        at(WidgetStyleables.ScrollingBackgroundView, 1, R.attr.scrollingX);
        at(WidgetStyleables.ScrollingBackgroundView, 2, R.attr.scrollingY);
        // SoundWaveView's ten attributes are listed in slot order; the loop checks slot i against
        // wave[i], so the order of this list is itself the expectation.
        int[] wave = {R.attr.center_of_cycle_item_count_diff, R.attr.cycle_count, R.attr.wave_background_color,
                R.attr.wave_foreground_color, R.attr.item_height_diff_type, R.attr.item_interval,
                R.attr.item_max_height, R.attr.item_min_height, R.attr.item_width, R.attr.one_cycle_item_count};
        for (int i = 0; i < wave.length; i++) {
            at(WidgetStyleables.SoundWaveView, i, wave[i]);
        }
        at(WidgetStyleables.TintImageView, 0, R.attr.tintPressed);
        at(WidgetStyleables.TintImageView, 1, R.attr.tintSelected);
        // drawableSwitch's six attributes are checked the same way, slot i against
        // drawableSwitch[i].
        int[] drawableSwitch = {R.attr.circleColor, R.attr.isSwitchOn, R.attr.radius, R.attr.switchOffColor,
                R.attr.switchOnColor, R.attr.textColor};
        for (int i = 0; i < drawableSwitch.length; i++) {
            at(WidgetStyleables.drawableSwitch, i, drawableSwitch[i]);
        }
        // Style names are used as they stand in WidgetStyleables, lowercase included.
        at(WidgetStyleables.maxheight_scrollview, 0, R.attr.scrollMaxHeight);
        at(WidgetStyleables.roundrelative, 0, R.attr.roundRadius);
    }
}
