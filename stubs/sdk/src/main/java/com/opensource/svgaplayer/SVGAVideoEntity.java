package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer-Android's SVGAVideoEntity: a parsed .svga file, reduced to what the
 * player steps through (its frame count and frame rate).
 */
public class SVGAVideoEntity {

    private final int frames;
    private final int fps;

    public SVGAVideoEntity(int frames, int fps) {
        this.frames = frames;
        this.fps = fps;
    }

    public int getFrames() {
        return frames;
    }

    public int getFps() {
        return fps;
    }
}
