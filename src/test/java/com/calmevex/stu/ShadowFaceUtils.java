package com.calmevex.stu;

import com.pridatra.faceutils.FaceInfo;
import com.pridatra.faceutils.FaceUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Vector;

/**
 * Stand-in for the face-detection device library behind FaceUtils (a native library no JVM can
 * load): the class loads without it, and it finds no face.
 */
@Implements(value = FaceUtils.class, isInAndroidSdk = false)
public class ShadowFaceUtils {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected float getEyeDistance() {
        return 0f;
    }

    @Implementation
    protected void detectFaces(byte[] image, int width, int height, int pixelFormat, int rotate, Vector<FaceInfo> faces) {
    }

    @Implementation
    protected void detectFaces(byte[] image, int width, int height, int pixelFormat, Vector<FaceInfo> faces) {
    }

    @Implementation
    protected boolean createFaceDetectEngine(String modelPath) {
        return false;
    }

    @Implementation
    protected void destroyFaceDetectEngine() {
    }
}
