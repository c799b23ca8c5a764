package com.calmevex.stu.util.apng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.github.penfeizhou.animation.loader.FileLoader;
import com.github.penfeizhou.animation.loader.Loader;

/**
 * Where ApngLoader's images come from, and turning a decoded image into the drawable to show.
 */
public class ApngImageUtils {

    public enum Scheme {
        FILE("file"), ASSETS("assets"), UNKNOWN("");

        private final String scheme;
        private final String prefix;

        Scheme(String scheme) {
            this.scheme = scheme;
            this.prefix = scheme + "://";
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s != UNKNOWN && uri.startsWith(s.prefix)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        /** "phone_check.png" becomes "assets://phone_check.png". */
        public String wrap(String path) {
            return prefix + path;
        }

        /** The path without this scheme's prefix. */
        public String crop(String uri) {
            return uri.startsWith(prefix) ? uri.substring(prefix.length()) : uri;
        }
    }

    /** Decodes the image file a file:// uri names; null when it cannot be read. */
    public static Bitmap decodeFileToDrawable(String uri, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(Scheme.FILE.crop(uri), options);
    }

    /**
     * The drawable for bitmap, decoded from uri: an ApngDrawable when decodeAnim is set and the
     * image has more than one frame, else a still picture. null for a null bitmap.
     */
    public static Drawable bitmapToDrawable(String uri, ImageView view, Bitmap bitmap, boolean decodeAnim) {
        if (bitmap == null) {
            return null;
        }
        if (decodeAnim) {
            Loader loader = null;
            switch (Scheme.ofUri(uri)) {
                case FILE:
                    loader = new FileLoader(Scheme.FILE.crop(uri));
                    break;
                case ASSETS:
                    loader = new AssetStreamLoader(ApngLoader.getAppContext(), Scheme.ASSETS.crop(uri));
                    break;
                default:
                    break;
            }
            if (loader != null) {
                try {
                    ApngFrameDecode decode = new ApngFrameDecode(loader);
                    if (decode.frameCount > 1) {
                        return new ApngDrawable(bitmap, decode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}
