/*
 * Loads a still or animated image from a file path or an assets URI into an ImageView. Decoding
 * runs on one shared background thread, and the result is applied through a handler on the main
 * looper. A lazily created single instance holds the executor, the application context and that
 * handler. init must run before any load, because the assets branch reads the context and every
 * load posts through the handler. On the main thread the code stops a different previous
 * ApngDrawable, sets the new drawable, tells the listener, and only then starts an animated
 * drawable.
 */
package com.calmevex.stu.util.apng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public class ApngLoader{
    /**
     * One worker thread runs the loads one at a time, in submission order; DiscardPolicy drops a
     * rejected task silently instead of throwing.
     */
    private ScheduledThreadPoolExecutor excutor = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.DiscardPolicy());
    private Context appContext = null;
    private Handler uiHandler = null;

    /**
     * Holder idiom: the JVM creates the instance the first time this nested class is touched,
     * which gives lazy, thread-safe creation without explicit locking.
     */
    private static class SingletonCreator {
        public static final ApngLoader instance = new ApngLoader();
    }

    public static Context getAppContext() {
        return getInstance().appContext;
    }

    private static ApngLoader getInstance() {
        return SingletonCreator.instance;
    }

    /**
     * Stores the application context taken from the argument, not the argument itself, so the
     * singleton never holds the passed context directly.
     */
    public static void init(Context context) {
        getInstance().appContext = context.getApplicationContext();
        getInstance().uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Behaves like the four-argument overload with decodeAnim fixed to true.
     */
    public static void loadImage(String uri, ImageView view, ApngImageLoadingListener listener) {
        getInstance().excutor.execute(() -> {
            ApngImageUtils.Scheme scheme = ApngImageUtils.Scheme.ofUri(uri);
            Bitmap bitmap = null;
            // Any scheme other than FILE or ASSETS leaves bitmap null, and that null is still
            // passed on to bitmapToDrawable.
            switch (scheme) {
                case FILE:
                    bitmap = ApngImageUtils.decodeFileToDrawable(uri, null);
                    break;
                case ASSETS:
                    String imgName = ApngImageUtils.Scheme.ASSETS.crop(uri);
                    // crop removes the scheme prefix to give the asset name; any exception while
                    // opening or decoding is printed and leaves bitmap null.
                    try (InputStream in = getAppContext().getAssets().open(imgName)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            Drawable drawable = ApngImageUtils.bitmapToDrawable(uri, view, bitmap, true);
            // Every step that touches the view or the listener runs on the main thread.
            getInstance().uiHandler.post(()->{
                if (drawable != null) {
                    Drawable preDrawable = view.getDrawable();
                    // If the view already shows this same drawable, it is left running; only a
                    // different previous ApngDrawable is stopped.
                    if (preDrawable != drawable) {
                        if (preDrawable instanceof ApngDrawable) {
                            ((ApngDrawable) preDrawable).stop();
                        }
                    }

                    view.setImageDrawable(drawable);
                    if (listener != null) {
                        listener.onLoadingComplete(uri, view, drawable);
                    }

                    // Started after setImageDrawable and the listener callback, so the drawable is
                    // already attached to the view when it starts.
                    if (drawable instanceof ApngDrawable) {
                        ((ApngDrawable) drawable).start();
                    }
                } else {
                    if (listener != null) {
                        listener.onLoadFailed(uri, view);
                    }
                }
            });
        });
    }

    /**
     * Passes decodeAnim to bitmapToDrawable instead of the fixed true used by the three-argument
     * overload; the rest of the flow is the same.
     */
    public static void loadImage(boolean decodeAnim, String uri, ImageView view, ApngImageLoadingListener listener) {
        getInstance().excutor.execute(() -> {
            ApngImageUtils.Scheme scheme = ApngImageUtils.Scheme.ofUri(uri);
            Bitmap bitmap = null;
            switch (scheme) {
                case FILE:
                    bitmap = ApngImageUtils.decodeFileToDrawable(uri, null);
                    break;
                case ASSETS:
                    String imgName = ApngImageUtils.Scheme.ASSETS.crop(uri);
                    try (InputStream in = getAppContext().getAssets().open(imgName)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            Drawable drawable = ApngImageUtils.bitmapToDrawable(uri, view, bitmap, decodeAnim);
            getInstance().uiHandler.post(()->{
                if (drawable != null) {
                    Drawable preDrawable = view.getDrawable();
                    if (preDrawable != drawable) {
                        if (preDrawable instanceof ApngDrawable) {
                            ((ApngDrawable) preDrawable).stop();
                        }
                    }

                    view.setImageDrawable(drawable);
                    if (listener != null) {
                        listener.onLoadingComplete(uri, view, drawable);
                    }

                    if (drawable instanceof ApngDrawable) {
                        ((ApngDrawable) drawable).start();
                    }
                } else {
                    if (listener != null) {
                        listener.onLoadFailed(uri, view);
                    }
                }
            });
        });
    }
}
