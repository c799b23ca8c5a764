/*
 * Gives app code one place to reach the styleable arrays of its custom views. Each field holds the
 * same array object as the matching R field, not a copy, so a view's indices stay valid for
 * exactly that array. The field names, lowercase ones included, are the same as R's.
 */
package app.resources.ids;

import com.calmevex.stu.R;

/**
 * The styleables of the app's own views, which read their attributes by position. Each array is
 * aapt's entry of the same name in res/values/attrs.xml; that file declares each entry's
 * attributes in the order of the indices its view reads.
 */
public final class WidgetStyleables {
    public static final int[] CameraPreview = R.styleable.CameraPreview;
    public static final int[] CommonTitleBar = R.styleable.CommonTitleBar;
    public static final int[] ExoVideoView = R.styleable.ExoVideoView;
    public static final int[] LrcContainer = R.styleable.LrcContainer;
    public static final int[] MarqueeProgressView = R.styleable.MarqueeProgressView;
    public static final int[] MaxHeightNestedScrollView = R.styleable.MaxHeightNestedScrollView;
    public static final int[] MultiFunctionConstraintLayout = R.styleable.MultiFunctionConstraintLayout;
    public static final int[] MultiFunctionFrameLayout = R.styleable.MultiFunctionFrameLayout;
    public static final int[] MultiFunctionImageView = R.styleable.MultiFunctionImageView;
    public static final int[] MultiFunctionLinearLayout = R.styleable.MultiFunctionLinearLayout;
    public static final int[] MultiFunctionRelativeLayout = R.styleable.MultiFunctionRelativeLayout;
    public static final int[] MultiFunctionTextView = R.styleable.MultiFunctionTextView;
    public static final int[] PagerIndicator = R.styleable.PagerIndicator;
    public static final int[] QzsangScaleView = R.styleable.QzsangScaleView;
    public static final int[] ScaleIconAndChangeBgTextView = R.styleable.ScaleIconAndChangeBgTextView;
    public static final int[] ScrollingBackgroundView = R.styleable.ScrollingBackgroundView;
    public static final int[] SoundWaveView = R.styleable.SoundWaveView;
    public static final int[] TintImageView = R.styleable.TintImageView;
    /**
     * Lowercase names keep the spelling declared in attrs.xml, which R copies; renaming the field
     * here leaves R's name unchanged.
     */
    public static final int[] drawableSwitch = R.styleable.drawableSwitch;
    public static final int[] maxheight_scrollview = R.styleable.maxheight_scrollview;
    public static final int[] roundrelative = R.styleable.roundrelative;

    /**
     * Private so no instance can be made from outside; the class only carries static fields,
     * filled when it is first loaded.
     */
    private WidgetStyleables() {
    }
}
