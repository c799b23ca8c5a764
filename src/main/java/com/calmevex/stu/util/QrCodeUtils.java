/*
 * Renders QR codes into ARGB_8888 bitmaps with ZXing. Each method encodes text into a BitMatrix,
 * maps every module to a colour in an int pixel array, and copies that array into a Bitmap. One
 * variant takes caller colours and optional string hints. The other two use UTF-8, error
 * correction level H, zero margin and MyQRCodeWriter, and one of them paints a scaled app logo
 * over the centre. All three return null instead of throwing when encoding or drawing fails.
 */
package com.calmevex.stu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.calmevex.stu.R;
import com.calmevex.stu.widget.MyQRCodeWriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtils {


    /**
     * Returns null for empty content or a negative size, and also when encoding throws, since the
     * exception is swallowed. Each hint is added only when its string is non-empty, otherwise
     * ZXing's default applies.
     */
    public static Bitmap createQrBitmap(String url, int width, int height, String encode, String errcorlevel, String margin,
                                        int forecolor, int backcolor) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (width < 0 || height < 0) {//错误信息
            return null;
        }
        try {
            /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();

            if (!TextUtils.isEmpty(encode)) {
                hst.put(EncodeHintType.CHARACTER_SET, encode); //字符转码格式设置
            }
            if (!TextUtils.isEmpty(errcorlevel)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, errcorlevel); //容错级别设置
            }
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin); //空白边距设置
            }
            /** 2.创建BitMatrix(位矩阵)对象,根据字符串内容生成二维码(值为true的点区域),即填充位矩阵的元素值 */
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hst);

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[width * height];
            //生成二维码图片的格式,使用ARGB_8888
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) { //记录黑块信息
                        // Pixels are stored row-major, so module (x, y) goes to index y * width +
                        // x; in a 3-wide image, (1, 2) lands at index 7.
                        pixels[y * width + x] = forecolor;
                    } else {
                        pixels[y * width + x] = backcolor;
                    }
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // Offset 0 and stride width match the row-major layout filled above.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
        }
        return null;
    }



    /**
     * Error correction level H keeps the code readable even though the logo hides its centre
     * modules.
     */
    public static Bitmap createQrBitmapWithLogo(Context context, String url, int size) {
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_qrcode);
        try {
            /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); //字符转码格式设置
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); //容错级别设置
            hst.put(EncodeHintType.MARGIN, 0); //空白边距设置
            BitMatrix matrix = new MyQRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hst);

            /** 2.创建BitMatrix(位矩阵)对象,根据字符串内容生成二维码(值为true的点区域),即填充位矩阵的元素值 */
            int width = matrix.getWidth();//位矩阵宽度
            int height = matrix.getHeight();//位矩阵高度
            int pivotPoint = width / 2;
            // The logo's half-side is one seventh of the matrix width. For a 280-wide matrix,
            // logoWidth is 40, so the logo covers an 80-pixel square, about 29% of the side.
            int logoWidth = width / 7;
            int[] pixels = new int[width * width];
            int logoPivotX = pivotPoint;
            int logoPivotY = height / 2;
            Matrix logoMatrix = new Matrix();
            // Scales the logo to 2 * logoWidth on each side so its pixels cover the square tested
            // in the loop below.
            logoMatrix.setScale(logoWidth * 2f / logo.getWidth(), logoWidth * 2f / logo.getHeight());
            logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), logoMatrix, false);
            //生成二维码图片的格式,使用ARGB_8888
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < width; x++) {
                    // Strict comparisons limit the area to pivot - logoWidth + 1 through pivot +
                    // logoWidth - 1. Subtracting pivot - logoWidth maps that range to logo
                    // coordinates 1 through 2 * logoWidth - 1, inside the scaled logo.
                    if (x > logoPivotX - logoWidth && x < logoPivotX + logoWidth && y >
                            logoPivotY - logoWidth && y < logoPivotY + logoWidth) { //Logo限定区域
                        pixels[y * width + x] = logo.getPixel(x - logoPivotX + logoWidth, y -
                                logoPivotY + logoWidth);  //logo的(0,0)原点为bitmap最开始的(0.0)
                    } else if (matrix.get(x, y)) { //记录黑块信息
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // The matrix size comes from the writer, so the bitmap is rescaled with filtering to
            // exactly size by size.
            return Bitmap.createScaledBitmap(bitmap, size, size, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pipeline as createQrBitmapWithLogo without the overlay: black modules on white,
     * rescaled to size by size, and null on any exception.
     */
    public static Bitmap createSimpleQrBitmap(Context context, String url, int size) {
        try {
            /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); //字符转码格式设置
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); //容错级别设置
            hst.put(EncodeHintType.MARGIN, 0); //空白边距设置
            BitMatrix matrix = new MyQRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hst);

            /** 2.创建BitMatrix(位矩阵)对象,根据字符串内容生成二维码(值为true的点区域),即填充位矩阵的元素值 */
            int width = matrix.getWidth();//位矩阵宽度
            int height = matrix.getHeight();//位矩阵高度
            int[] pixels = new int[width * width];
            //生成二维码图片的格式,使用ARGB_8888
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) { //记录黑块信息
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return Bitmap.createScaledBitmap(bitmap, size, size, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
