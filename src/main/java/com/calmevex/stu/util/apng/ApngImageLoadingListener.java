package com.calmevex.stu.util.apng;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

/**
 * What ApngLoader tells when an image is shown or could not be loaded: a shown animation gets
 * the play listener before it starts.
 */
public class ApngImageLoadingListener {

    private final ApngPlayListener playListener;

    public ApngImageLoadingListener(ApngPlayListener playListener) {
        this.playListener = playListener;
    }

    public void onLoadingComplete(String uri, ImageView view, Drawable drawable) {
        if (drawable instanceof ApngDrawable) {
            ((ApngDrawable) drawable).setPlayListener(playListener, view);
        }
    }

    public void onLoadFailed(String uri, ImageView view) {
        Log.w("ApngLoader", "could not load " + uri);
    }
}
