/*
 * A Glide bitmap transformation that center-crops the input to the requested size, then redraws it
 * with rounded corners into a pool bitmap through a clamped BitmapShader. The radius comes from
 * the constructor. The no-arg constructor passes 0, which roundBitmap turns into half the shorter
 * side, so square output becomes a circle.
 */
package com.calmevex.stu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 圆角处理
 */
public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels, where 0 means half the shorter side.
     */
    private int radius = 0;

    public RoundedCornersTransform(){
        this(0);
    }


    public RoundedCornersTransform(final int radius){
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the rounded rect covers exactly outWidth by outHeight.
        return roundBitmap(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source){
        if(source == null)return null;
        // A radius of 0 means half the shorter side, e.g. 200x100 gives 50. The value is computed
        // for each bitmap and is not stored in the field.
        int r = radius;
        if(r == 0){
            r = Math.min(source.getWidth(), source.getHeight()) / 2;
        }

        // ARGB_8888 gives the result an alpha channel for the cut-off corners.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f,0f, source.getWidth(), source.getHeight());
        // Both corner radii are r; for example, r 50 on a 200x100 bitmap turns each short side
        // into a half circle.
        canvas.drawRoundRect(rectF, r, r, paint);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
