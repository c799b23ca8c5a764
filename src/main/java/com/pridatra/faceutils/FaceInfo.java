/*
 * Holds one detected face as a bounding rectangle plus landmark points. get_landmarksCount throws
 * if face_landmarks is null.
 */
package com.pridatra.faceutils;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Vector;

public class FaceInfo {

    public Rect face_rect;
    public Vector<Point> face_landmarks;

    public Integer get_landmarksCount() {
        return this.face_landmarks.size();
    }
}
