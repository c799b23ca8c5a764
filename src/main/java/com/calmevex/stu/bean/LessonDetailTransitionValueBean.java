/*
 * Carries a view rectangle and a corner radius through a Parcel, using the Android Parcelable
 * interface. writeToParcel writes the Rect first and then the float. The protected Parcel
 * constructor reads them back in that same order. CREATOR calls that constructor to rebuild
 * instances and uses newArray for typed arrays.
 */
package com.calmevex.stu.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class LessonDetailTransitionValueBean implements Parcelable {

    private Rect imageViewRect;
    private float imageViewCornerRadius;

    /**
     * Keeps a reference to the given Rect rather than a copy, so later changes to the caller's
     * Rect show up here.
     */
    public LessonDetailTransitionValueBean(Rect viewRect, float cornerRadius) {
        this.imageViewRect = viewRect;
        this.imageViewCornerRadius = cornerRadius;
    }

    public float getImageViewCornerRadius() {
        return imageViewCornerRadius;
    }

    /**
     * Returns the stored Rect itself, so a caller that changes it also changes this bean.
     */
    public Rect getImageViewRect() {
        return imageViewRect;
    }

    public void setImageViewCornerRadius(float imageViewCornerRadius) {
        this.imageViewCornerRadius = imageViewCornerRadius;
    }

    public void setImageViewRect(Rect imageViewRect) {
        this.imageViewRect = imageViewRect;
    }


    @Override
    public int describeContents () {
        // Returns 0 to report that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        // The order here must match the Parcel constructor: the Rect goes first and the float
        // second. Changing one side without the other would misread the data.
        dest.writeParcelable( imageViewRect, flags );
        dest.writeFloat( imageViewCornerRadius );
    }

    protected LessonDetailTransitionValueBean (Parcel in) {
        // Rect's class loader lets readParcelable rebuild the Rect; if a null Rect was written, it
        // comes back as null.
        imageViewRect = in.readParcelable( Rect.class.getClassLoader() );
        imageViewCornerRadius = in.readFloat();
    }

    public static final Parcelable.Creator<LessonDetailTransitionValueBean> CREATOR
            = new Parcelable.Creator<LessonDetailTransitionValueBean>() {
        @Override
        public LessonDetailTransitionValueBean createFromParcel (Parcel in) {
            return new LessonDetailTransitionValueBean( in );
        }

        @Override
        public LessonDetailTransitionValueBean[] newArray (int size) {
            return new LessonDetailTransitionValueBean[size];
        }
    };
}
