package com.calmevex.stu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outer holder with only a reportId field. Its nested UserInfo is an Android Parcelable carrying
 * an id, an English name and a portrait; writeToParcel writes it, and CREATOR rebuilds it through
 * the protected Parcel constructor.
 */
public class NewestLearningInfoBean {

    public static class UserInfo implements Parcelable {

        private int id;
        private String enName;
        private String portrait;

        /**
         * Reads in exactly the order writeToParcel writes: the int id, then enName, then portrait.
         * Changing one side without the other misaligns every later value.
         */
        protected UserInfo(Parcel in) {
            id = in.readInt();
            enName = in.readString();
            portrait = in.readString();
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild single UserInfo
         * objects and arrays from a Parcel.
         */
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


        /**
         * Returns 0 because the parcel holds no special objects such as file descriptors.
         */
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

    public int reportId;


}
