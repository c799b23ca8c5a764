/*
 * Carries a user's info and a level certificate through an Android Parcel. The outer class writes
 * its two nested Parcelables in a fixed order, userInfo then levelCertificate, and its Parcel
 * constructor reads them back in that same order. Each nested class does the same with its own
 * int, string and byte fields. The only constructors are protected and take a Parcel, so instances
 * are normally produced by the CREATOR fields; after that, the setters fill or change the state.
 */
package com.calmevex.stu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AccCertificateBean implements Parcelable {

    private LevelCertificate levelCertificate;
    private UserInfo userInfo;

    protected AccCertificateBean(Parcel in) {
        // Reads must follow writeToParcel's order exactly: swapping these two lines would hand
        // UserInfo bytes to the LevelCertificate reader. Each call passes the nested type's own
        // class loader so the written class can be resolved. A null written by writeParcelable
        // comes back here as null.
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        levelCertificate = in.readParcelable(LevelCertificate.class.getClassLoader());
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, so it must stay public,
     * static and final; the nested classes keep the same rule.
     */
    public static final Creator<AccCertificateBean> CREATOR = new Creator<AccCertificateBean>() {
        @Override
        public AccCertificateBean createFromParcel(Parcel in) {
            return new AccCertificateBean(in);
        }

        @Override
        public AccCertificateBean[] newArray(int size) {
            return new AccCertificateBean[size];
        }
    };

    public LevelCertificate getLevelCertificate() {
        return levelCertificate;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setLevelCertificate(LevelCertificate levelCertificate) {
        this.levelCertificate = levelCertificate;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors travel in the parcel; the nested classes return
        // the same value.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either field may be null, because writeParcelable records a null marker instead of the
        // object.
        dest.writeParcelable(userInfo, flags);
        dest.writeParcelable(levelCertificate, flags);
    }

    /**
     * Parcel layout is id as an int, then enName and portrait as strings. The Parcel constructor
     * and writeToParcel must change together to keep that order in step.
     */
    public static class UserInfo implements Parcelable {
        private String enName;

        private String portrait;

        private int id;

        protected UserInfo(Parcel in) {
            id = in.readInt();
            enName = in.readString();
            portrait = in.readString();
        }

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel in) {
                return new UserInfo(in);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };

        public String getEnName() {
            return enName;
        }

        public int getId() {
            return id;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setEnName(String enName) {
            this.enName = enName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(enName);
            dest.writeString(portrait);
        }
    }

    /**
     * Parcel layout follows writeToParcel, not the field declarations: lockStatus comes before
     * completeStatus, and buyStatus is last. A new field has to be added at the same position in
     * both the constructor and writeToParcel.
     */
    public static class LevelCertificate implements Parcelable {

        private int completeStatus;
        private int lockStatus;
        private int lockAnimationStatus;
        private String backgroundUrl;
        private boolean isNowProgress;
        private String thumbnailsPhoto;
        private String completeThumbnailsPhoto;
        private int buyStatus;

        protected LevelCertificate(Parcel in) {
            lockStatus = in.readInt();
            completeStatus = in.readInt();
            lockAnimationStatus = in.readInt();
            backgroundUrl = in.readString();
            // The boolean travels as a byte, written as 1 or 0, and any non-zero byte reads back
            // as true.
            isNowProgress = in.readByte() != 0;
            thumbnailsPhoto = in.readString();
            completeThumbnailsPhoto = in.readString();
            buyStatus = in.readInt();
        }

        public static final Creator<LevelCertificate> CREATOR = new Creator<LevelCertificate>() {
            @Override
            public LevelCertificate createFromParcel(Parcel in) {
                return new LevelCertificate(in);
            }

            @Override
            public LevelCertificate[] newArray(int size) {
                return new LevelCertificate[size];
            }
        };

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public int getBuyStatus() {
            return buyStatus;
        }

        public int getCompleteStatus() {
            return completeStatus;
        }

        public String getCompleteThumbnailsPhoto() {
            return completeThumbnailsPhoto;
        }

        public int getLockAnimationStatus() {
            return lockAnimationStatus;
        }

        public int getLockStatus() {
            return lockStatus;
        }

        public String getThumbnailsPhoto() {
            return thumbnailsPhoto;
        }

        public boolean isNowProgress() {
            return isNowProgress;
        }

        public void setBackgroundUrl(String backgroundUrl) {
            this.backgroundUrl = backgroundUrl;
        }

        public void setBuyStatus(int buyStatus) {
            this.buyStatus = buyStatus;
        }

        public void setCompleteStatus(int completeStatus) {
            this.completeStatus = completeStatus;
        }

        public void setCompleteThumbnailsPhoto(String completeThumbnailsPhoto) {
            this.completeThumbnailsPhoto = completeThumbnailsPhoto;
        }

        public void setLockAnimationStatus(int lockAnimationStatus) {
            this.lockAnimationStatus = lockAnimationStatus;
        }

        public void setLockStatus(int lockStatus) {
            this.lockStatus = lockStatus;
        }

        public void setNowProgress(boolean nowProgress) {
            isNowProgress = nowProgress;
        }

        public void setThumbnailsPhoto(String thumbnailsPhoto) {
            this.thumbnailsPhoto = thumbnailsPhoto;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(lockStatus);
            dest.writeInt(completeStatus);
            dest.writeInt(lockAnimationStatus);
            dest.writeString(backgroundUrl);
            dest.writeByte((byte) (isNowProgress ? 1 : 0));
            dest.writeString(thumbnailsPhoto);
            dest.writeString(completeThumbnailsPhoto);
            dest.writeInt(buyStatus);
        }
    }
}
