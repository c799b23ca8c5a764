/*
 * Models a check-in activity response as three nested Parcelable levels: the record holds an
 * ActivityInfo and an AwardDetail, and the AwardDetail holds a NextAwardDetail. Each class writes
 * its fields in a fixed order, and its Parcel constructor reads them back in that same order.
 * Nested objects go through writeParcelable and readParcelable, which store the class name so that
 * the matching CREATOR rebuilds them. Changing the order in one method without the other corrupts
 * every field read after the change.
 */
package com.calmevex.stu.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ClockInActivity implements Parcelable {
    /**
     * Flags such as isShowActivity and isHasAward are kept as ints, not booleans, and are parceled
     * with writeInt.
     */
    public int isShowActivity;
    public ActivityInfo activityInfo;
    public int isHasAward;
    public AwardDetail userAwardDetail;
    public int isBubbleExist;
    public String copywriting;

    /**
     * Entry details for the activity, with separate desktop and mobile entry icons and the URL
     * that the entry leads to.
     */
    public static class ActivityInfo implements Parcelable {
        public int id;
        public String name;
        public String pcEntryIcon;
        public String mobileEntryIcon;
        public String jumpUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.pcEntryIcon);
            dest.writeString(this.mobileEntryIcon);
            dest.writeString(this.jumpUrl);
        }

        public ActivityInfo() {
        }

        protected ActivityInfo(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.pcEntryIcon = in.readString();
            this.mobileEntryIcon = in.readString();
            this.jumpUrl = in.readString();
        }

        public static final Creator<ActivityInfo> CREATOR = new Creator<ActivityInfo>() {
            @Override
            public ActivityInfo createFromParcel(Parcel source) {
                return new ActivityInfo(source);
            }

            @Override
            public ActivityInfo[] newArray(int size) {
                return new ActivityInfo[size];
            }
        };
    }

    /**
     * The award record attached to the user, with picture URLs, status integers and an optional
     * next award.
     */
    public static class AwardDetail implements Parcelable {
        public int id;
        public String name;
        public int threshold;
        public String smallAwardPic;
        public String bigAwardPic;
        public String awardName;
        public int isNeedAddress;
        public int awardStatus;
        public int popupStatus;
        public NextAwardDetail nextAwardDetail;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.threshold);
            dest.writeString(this.smallAwardPic);
            dest.writeString(this.bigAwardPic);
            dest.writeString(this.awardName);
            // awardStatus, popupStatus and isNeedAddress are written in a different order from
            // their declarations; the Parcel constructor reads them in this written order, which
            // is the one that matters.
            dest.writeInt(this.awardStatus);
            dest.writeInt(this.popupStatus);
            dest.writeInt(this.isNeedAddress);
            // A null nextAwardDetail is allowed: writeParcelable writes a null marker, and
            // readParcelable then returns null.
            dest.writeParcelable(this.nextAwardDetail, flags);
        }

        public AwardDetail() {
        }

        /**
         * Name and threshold of the following award; it is nested inside AwardDetail and parceled
         * with it.
         */
        public static class NextAwardDetail implements Parcelable {
            public String awardName;
            public int threshold;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.awardName);
                dest.writeInt(this.threshold);
            }

            public NextAwardDetail() {
            }

            protected NextAwardDetail(Parcel in) {
                this.awardName = in.readString();
                this.threshold = in.readInt();
            }

            public static final Creator<NextAwardDetail> CREATOR = new Creator<NextAwardDetail>() {
                @Override
                public NextAwardDetail createFromParcel(Parcel source) {
                    return new NextAwardDetail(source);
                }

                @Override
                public NextAwardDetail[] newArray(int size) {
                    return new NextAwardDetail[size];
                }
            };
        }

        protected AwardDetail(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.threshold = in.readInt();
            this.smallAwardPic = in.readString();
            this.bigAwardPic = in.readString();
            this.awardName = in.readString();
            this.awardStatus = in.readInt();
            this.popupStatus = in.readInt();
            this.isNeedAddress = in.readInt();
            // The class loader of NextAwardDetail lets the Parcel find that class by the name that
            // writeParcelable stored.
            this.nextAwardDetail = in.readParcelable(NextAwardDetail.class.getClassLoader());
        }

        public static final Creator<AwardDetail> CREATOR = new Creator<AwardDetail>() {
            @Override
            public AwardDetail createFromParcel(Parcel source) {
                return new AwardDetail(source);
            }

            @Override
            public AwardDetail[] newArray(int size) {
                return new AwardDetail[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two nested objects sit between integer flags, so a field inserted anywhere here
        // needs the same insert in the Parcel constructor.
        dest.writeInt(this.isShowActivity);
        dest.writeParcelable(this.activityInfo, flags);
        dest.writeInt(this.isHasAward);
        dest.writeParcelable(this.userAwardDetail, flags);
        dest.writeInt(this.isBubbleExist);
        dest.writeString(this.copywriting);
    }

    public ClockInActivity() {
    }

    /**
     * activityInfo and userAwardDetail come back null when null was written.
     */
    protected ClockInActivity(Parcel in) {
        this.isShowActivity = in.readInt();
        this.activityInfo = in.readParcelable(ActivityInfo.class.getClassLoader());
        this.isHasAward = in.readInt();
        this.userAwardDetail = in.readParcelable(AwardDetail.class.getClassLoader());
        this.isBubbleExist = in.readInt();
        this.copywriting = in.readString();
    }

    /**
     * Android looks up this static field to rebuild ClockInActivity objects and arrays from a
     * Parcel.
     */
    public static final Creator<ClockInActivity> CREATOR = new Creator<ClockInActivity>() {
        @Override
        public ClockInActivity createFromParcel(Parcel source) {
            return new ClockInActivity(source);
        }

        @Override
        public ClockInActivity[] newArray(int size) {
            return new ClockInActivity[size];
        }
    };
}
