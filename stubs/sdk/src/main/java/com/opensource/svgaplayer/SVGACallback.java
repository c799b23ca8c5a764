package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer-Android's SVGACallback: what an {@link SVGAImageView} reports while it
 * plays. onStep has an empty default, so an adapter may leave it out.
 */
public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    /** Called for each frame shown; percentage is (frame + 1) / frames. */
    default void onStep(int frame, double percentage) {
    }
}
