package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for SVGAPlayer-Android's SVGADynamicEntity: images that replace a layer of the
 * animation, by the layer's key.
 */
public class SVGADynamicEntity {

    final Map<String, Bitmap> dynamicImages = new LinkedHashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImages.put(forKey, bitmap);
    }
}
