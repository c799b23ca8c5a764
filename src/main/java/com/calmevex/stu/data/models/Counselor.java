/*
 * Models a counselor record so that it can pass between Android components: display text, follow
 * type, mini-program identifiers and two nested Parcelable objects. writeToParcel and the
 * protected Parcel constructor must keep one field sequence. The nested ConfigJson and
 * UserTraceInfo keep their own sequences inside it. Each of the three classes declares only a
 * Parcel constructor.
 */
package com.calmevex.stu.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  辅导员model
 */

public class Counselor implements Parcelable {
    /**
     * userId and isReachOff are declared in the opposite order to how they are parceled; the
     * parcel sequence, not the declaration order, must match between the two methods.
     */
    public long id;
    public String name;
    public String copywriting;
    public int followType;
    public String wechatAppId;
    public String wechatAppPath;
    public String wechatOriginalId;
    public ConfigJson configJson;
    public UserTraceInfo userTraceInfo;
    public int isReachOff;
    public long userId;

    /**
     * Read order must mirror writeToParcel: id, four strings with followType in between, the two
     * nested objects, then userId and isReachOff.
     */
    protected Counselor(Parcel in) {
        id = in.readLong();
        name = in.readString();
        copywriting = in.readString();
        followType = in.readInt();
        wechatAppId = in.readString();
        wechatAppPath = in.readString();
        wechatOriginalId = in.readString();
        // Both nested objects may be null, since readParcelable returns null for whatever
        // writeParcelable wrote as null; the class loaders let it resolve the stored class names.
        configJson = in.readParcelable(ConfigJson.class.getClassLoader());
        userTraceInfo = in.readParcelable(UserTraceInfo.class.getClassLoader());
        userId = in.readLong();
        isReachOff = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(copywriting);
        dest.writeInt(followType);
        dest.writeString(wechatAppId);
        dest.writeString(wechatAppPath);
        dest.writeString(wechatOriginalId);
        // flags passes through to the nested objects, so they receive the same write context as
        // this one.
        dest.writeParcelable(configJson, flags);
        dest.writeParcelable(userTraceInfo, flags);
        dest.writeLong(userId);
        dest.writeInt(isReachOff);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Counselor> CREATOR = new Creator<Counselor>() {
        @Override
        public Counselor createFromParcel(Parcel in) {
            return new Counselor(in);
        }

        @Override
        public Counselor[] newArray(int size) {
            return new Counselor[size];
        }
    };

    /**
     * Picture URLs and button texts in three variants, prefixed mp, pc and pad; all six are
     * strings parceled in declaration order.
     */
    public static class ConfigJson implements Parcelable {
        public String mpPicUrl;
        public String pcPicUrl;
        public String padPicUrl;
        public String mpButtonText;
        public String pcButtonText;
        public String padButtonText;

        /**
         * The read order matches writeToParcel below exactly: the three picture URLs, then the
         * three button texts.
         */
        protected ConfigJson(Parcel in) {
            mpPicUrl = in.readString();
            pcPicUrl = in.readString();
            padPicUrl = in.readString();
            mpButtonText = in.readString();
            pcButtonText = in.readString();
            padButtonText = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mpPicUrl);
            dest.writeString(pcPicUrl);
            dest.writeString(padPicUrl);
            dest.writeString(mpButtonText);
            dest.writeString(pcButtonText);
            dest.writeString(padButtonText);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ConfigJson> CREATOR = new Creator<ConfigJson>() {
            @Override
            public ConfigJson createFromParcel(Parcel in) {
                return new ConfigJson(in);
            }

            @Override
            public ConfigJson[] newArray(int size) {
                return new ConfigJson[size];
            }
        };
    }

    /**
     * Identity details carried inside Counselor: a long id, a name, wxAccount, a QR code image URL
     * and a portrait.
     */
    public static class UserTraceInfo implements Parcelable {
        public long id;
        public String name;
        public String wxAccount;
        public String accountQrcodeUrl;
        public String portrait;

        /**
         * The long id is read first and the four strings after it; swapping readLong with a
         * readString would shift every later value.
         */
        protected UserTraceInfo(Parcel in) {
            id = in.readLong();
            name = in.readString();
            wxAccount = in.readString();
            accountQrcodeUrl = in.readString();
            portrait = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(wxAccount);
            dest.writeString(accountQrcodeUrl);
            dest.writeString(portrait);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserTraceInfo> CREATOR = new Creator<UserTraceInfo>() {
            @Override
            public UserTraceInfo createFromParcel(Parcel in) {
                return new UserTraceInfo(in);
            }

            @Override
            public UserTraceInfo[] newArray(int size) {
                return new UserTraceInfo[size];
            }
        };
    }
}
