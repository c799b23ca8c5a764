/*
 * Static helpers for Android bitmaps: rounding corners, downloading an image from a URL on a new
 * thread or on the calling thread, re-encoding as JPEG toward a size target, scaling and
 * center-cropping to a square, writing a PNG to external storage and then broadcasting a media
 * scan, and drawing a View into a bitmap. The methods keep no shared state. jpegUnderLimit is the
 * quality-stepping loop behind both compressToLimit and compressBytes. saveBitmap passes the
 * written file to scanMediaFile, which broadcasts through the application instance rather than the
 * caller's context.
 */
package com.calmevex.stu.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.calmevex.stu.base.LawApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @desc: Bitmap处理的公共方法， 异步加载，剪裁，保存为本地文件等
 */
public class BitmapUtils {
    /**
     * 绘制圆角图片效果
     *
     * @param bitmap 原始图片
     * @param pixels 圆角弧度
     * @return 圆角图片
     */
    public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
        //创建一个和原始图片一样大小的位图
        Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        //创建带有位图roundCornerBitmap的画布
        Canvas canvas = new Canvas(roundCornerBitmap);
        // One paint does two jobs: it first draws the opaque rounded mask, then, once the transfer
        // mode is set, it draws the picture. Anti-aliasing softens the curved mask edge.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The same full-size rect is used as both source and destination, so the picture is copied
        // 1:1 with no scaling.
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // SRC_IN later keeps source pixels only where the rounded rectangle left opaque pixels, so
        // the corners outside the arcs stay transparent.
        RectF rectF = new RectF(rect);
        //将画布清为透明
        canvas.drawARGB(0, 0, 0, 0);
        //画出一个圆角矩形
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        //设置图像的叠加模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //将原始图片画到画布上
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is neither changed nor recycled, so the caller still owns both bitmaps.
        return roundCornerBitmap;
    }


    // 异步获取图片
    public static void loadBitmapAsync(final String url, final BitmapCallback callback) {
        // Every call starts its own Thread, and the callback runs on that worker thread, so
        // callers that touch views have to post back to the main thread.
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty url reports null at once, with no network attempt.
                if (TextUtils.isEmpty(url)) {
                    callback.onBitmapLoaded(null);
                    return;
                }
                URL loadURL;
                InputStream in;
                Bitmap bmp = null;
                try {
                    //创建URL对象。并获取连接
                    loadURL = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) loadURL.openConnection();
                    //设置允许在连接上进行输入
                    connection.setDoInput(true);
                    //与网络建立连接
                    connection.connect();
                    //打开输入流，返回输入流，获取一张图片
                    in = connection.getInputStream();
                    // decodeStream returns null for bytes that are not a decodable image, and the
                    // callback receives that null just as it would a failure.
                    bmp = BitmapFactory.decodeStream(in);
                    //关闭输入流
                    in.close();

                    //回调加载的图片
                    callback.onBitmapLoaded(bmp);
                } catch (Exception e) {
                    // Any Exception, including a malformed URL or an HTTP error thrown by
                    // getInputStream, is reported as a null bitmap.
                    callback.onBitmapLoaded(null);
                }

            }
        });
        task.start();
    }


    /**
     * Runs on the calling thread and returns null when decoding yields nothing, on an IOException
     * (which includes a malformed URL), or on OutOfMemoryError.
     */
    public static Bitmap loadBitmap(String path) {
        URL loadURL;
        InputStream in = null;
        Bitmap bmp = null;
        try {
            loadURL = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) loadURL.openConnection();
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            bmp = BitmapFactory.decodeStream(in);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Receives the decoded bitmap, or null for an empty url, a failed request or undecodable data.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bmp);
    }

    /**
     * The JPEG round-trip makes the returned bitmap carry the quality loss and lose any alpha. Its
     * pixel dimensions stay those of bm; only the encoded byte size is limited.
     */
    public static Bitmap compressToLimit(Bitmap bm) {
        ByteArrayInputStream isBm = new ByteArrayInputStream(jpegUnderLimit(bm));
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * Encodes at quality 100, then lowers quality by 10 and re-encodes until length/1024 is 30 or
     * less (under 31744 bytes) or quality reaches 0. Example: a large first pass is retried at 90,
     * 80 and so on; if it still exceeds the limit at 0, those bytes are returned anyway.
     */
    private static byte[] jpegUnderLimit(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while ((baos.toByteArray().length / 1024) > 30 && options > 0) {
            // reset drops the previous attempt, so each check measures only the newest encoding.
            baos.reset();
            options -= 10;
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        return baos.toByteArray();
    }

    /**
     * Encodes at full quality with no size limit. With needRecycle the bitmap is recycled right
     * after compressing, so the caller must not use it afterwards.
     */
    public static byte[] toJpegBytes(Bitmap bm, boolean needRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (needRecycle) {
            bm.recycle();
        }
        byte[] ret = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * JPEG bytes of the picture held in data, brought under the size limit of compressToLimit.
     * The decoded picture is recycled when needRecycle is set.
     */
    public static byte[] compressBytes(byte[] data, boolean needRecycle) {
        // data must be non-null and hold a decodable image, because the decoded bitmap is passed
        // straight to the encoder.
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
        byte[] limited = jpegUnderLimit(decoded);
        if (needRecycle) {
            decoded.recycle();
        }
        return limited;
    }

    // 按短边缩放后居中裁剪为正方形
    public static Bitmap scaleAndCropSquare(Bitmap original, int dstSquareSize) {
        Bitmap ret = null;
        // A null source or a non-positive size returns null.
        if (null == original || dstSquareSize <= 0) {
            return ret;
        }
        int sw = original.getWidth();
        int sh = original.getHeight();
        int dstWidth;
        int dstHeight;
        // A source smaller than the target on either side is returned as is, neither scaled nor
        // cropped, so the result may not be square. The method never upscales.
        if (sw < dstSquareSize || sh < dstSquareSize) {
            return original;
        }
        int sx, sy;
        int min = Math.min(sw, sh);
        int max = Math.max(sw, sh);
        // Example with 800x600 and a target of 300: min=600, max=800, so
        // dstHeight=800*300/600=400. Because width > height, the scaled size becomes 400x300; the
        // short side matches the target and the aspect ratio is kept.
        dstHeight = (max * dstSquareSize) / min;
        if (sw > sh) {
            dstWidth = dstHeight;
            dstHeight = dstSquareSize;
        } else {
            dstWidth = dstSquareSize;
        }
        Bitmap scaled = null;
        try {
            scaled = Bitmap.createScaledBitmap(original, dstWidth, dstHeight, true);
        } catch (Exception ex) {
            return ret;
        }

        // The offsets center the crop. For 400x300, sx=(400-300)/2=50 and sy=0, so a 300x300
        // square is cut from the middle.
        sx = (dstWidth - dstSquareSize) / 2;
        sy = (dstHeight - dstSquareSize) / 2;
        try {
            ret = Bitmap.createBitmap(scaled, sx, sy, dstSquareSize, dstSquareSize);
        } catch (Exception ex) {
            return ret;
        }

        // createScaledBitmap and createBitmap may hand back their input when nothing changes. The
        // intermediate is therefore recycled only when it is neither the caller's bitmap nor the
        // result.
        if (scaled != original && scaled != ret) {
            scaled.recycle();
        }
        return ret;
    }


    //保存图片到本地
    public static void saveBitmap(Context context, Bitmap bitmap, String photoName) {
        // A null bitmap returns silently, with no file written and no toast shown.
        if (bitmap == null) {
            return;
        }

        // The folder sits directly under the external storage root, and mkdir creates only that
        // one level.
        String path = Environment.getExternalStorageDirectory() + "/AirCourse";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // photoName gets a .png suffix, and an existing file with that name is overwritten.
        File myCaptureFile = new File(path, photoName + ".png");
        FileOutputStream bos = null;
        try {
            bos = new FileOutputStream(myCaptureFile);
            // PNG is lossless, so the encoder ignores the quality value 50.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
            ToastUtils.showDefaultToastSafely(context, "图片已保存到本地");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                // The scan runs in finally, after the stream is closed, so the file is complete
                // before it is indexed. It also runs when writing failed.
                scanMediaFile(myCaptureFile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the media store picks up the
     * image. It uses the application instance and swallows any failure.
     */
    private static void scanMediaFile(File myCaptureFile) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(myCaptureFile);
            mediaScanIntent.setData(contentUri);
            LawApplication.instance.sendBroadcast(mediaScanIntent);
        } catch (Exception ex) {

        }
    }

    /**
     * 将一个view转化成bitmap
     **/
    public static Bitmap viewToBitmap(View view, int width, int height) {
        // EXACTLY specs force the view to width x height whatever its layout params say. Both
        // measure and layout must run before getWidth and getHeight report those sizes for a view
        // that is not attached.
        int w = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // ARGB_8888 keeps full color and alpha. A zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.TRANSPARENT);
        view.draw(c);
        return b;
    }
}
