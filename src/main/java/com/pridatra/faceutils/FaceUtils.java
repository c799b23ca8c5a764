/*
 * Java front end to the PDFFaceUtils-JNI native library, which is loaded when the class
 * initialises. All detection work is native. Frames are passed with one of the colour-format and
 * rotation codes declared here, and results come back by filling a Vector<FaceInfo> supplied by
 * the caller.
 */
package com.pridatra.faceutils;

import java.util.Vector;

public class FaceUtils {
    /**
     * 颜色编码
     */
    public static int COLOR_TYPE_NV21 = 0;
    public static int COLOR_TYPE_I420 = 1;
    /**
     * 图像旋转角度：
     */
    public static int ROTATE_0 = 0;
    /**
     * Rotation codes are indices from 0 to 3, not degrees, so a 90° rotation is passed as 1.
     */
    public static int ROTATE_90 = 1;
    public static int ROTATE_180 = 2;
    public static int ROTATE_270 = 3;

    static {
        System.loadLibrary("PDFFaceUtils-JNI");
    }

    /**
     * 获取两眼距离
     */
    public native float getEyeDistance();

    /**
     * 获取检测结果
     * @param fi                检测到的结果
     */
    public native void detectFaces (byte[] image, int image_width, int image_height, int pixel_format, int rotate, Vector<FaceInfo> fi);

    /**
     * Overload of detectFaces without a rotation argument.
     */
    public native void detectFaces (byte[] image, int image_width, int image_height, int pixel_format, Vector<FaceInfo> fi);

    /**
     * 初始化人脸检测线程
     *
     * @param face_detection_modelPath 人脸检测模型路径
     * @return 是否初始化成功
     */
    public native boolean createFaceDetectEngine(String face_detection_modelPath);

    /**
     * 释放人脸检测线程
     */
    public native void destroyFaceDetectEngine();

}
