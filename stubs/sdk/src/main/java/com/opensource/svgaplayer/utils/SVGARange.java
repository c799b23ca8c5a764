package com.opensource.svgaplayer.utils;

/**
 * Stand-in for SVGAPlayer-Android's SVGARange: the frames [location, location + length) that
 * {@link com.opensource.svgaplayer.SVGAImageView#startAnimation(SVGARange, boolean)} plays.
 */
public class SVGARange {

    private final int location;
    private final int length;

    public SVGARange(int location, int length) {
        this.location = location;
        this.length = length;
    }

    public int getLocation() {
        return location;
    }

    public int getLength() {
        return length;
    }
}
