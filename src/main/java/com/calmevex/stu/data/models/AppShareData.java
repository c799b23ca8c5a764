/*
 * Carries the data a share action needs, including titles, images, a URL and a list of image
 * addresses, and can pass between Android components as a Parcel. writeToParcel and the Parcel
 * constructor form a pair: one writes the fields in a fixed sequence and the other reads them back
 * in that same sequence. CREATOR calls that constructor when the system rebuilds an object.
 */
package com.calmevex.stu.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *  分享需要的数据
 */
public class AppShareData implements Parcelable {
    public String key;
    public int type;
    public String name;
    public String longTitle;
    public String shortTitle;
    public String description;
    public String icon; //微信分享用
    public String image; //显示在App上的分享图片
    public String shareUrl; //分享的URL
    public String shareContent; //分享的小程序的内容

    public String firstImage;
    public String secondImage;
    public List<String> shareImagesList;

    public AppShareData() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.longTitle);
        dest.writeString(this.shortTitle);
        dest.writeString(this.description);
        dest.writeString(this.icon);
        dest.writeString(this.image);
        dest.writeString(this.shareUrl);
        dest.writeString(this.shareContent);
        dest.writeString(this.firstImage);
        dest.writeString(this.secondImage);
        // The list goes last, as a string list; createStringArrayList below reads it back as a new
        // list, or as null when null was written.
        dest.writeStringList(this.shareImagesList);
    }

    /**
     * Any field added to writeToParcel must be read here at the same position, or every later
     * field reads the wrong bytes.
     */
    protected AppShareData(Parcel in) {
        this.key = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        this.longTitle = in.readString();
        this.shortTitle = in.readString();
        this.description = in.readString();
        this.icon = in.readString();
        this.image = in.readString();
        this.shareUrl = in.readString();
        this.shareContent = in.readString();
        this.firstImage = in.readString();
        this.secondImage = in.readString();
        this.shareImagesList = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppShareData> CREATOR = new Creator<AppShareData>() {
        @Override
        public AppShareData createFromParcel(Parcel source) {
            return new AppShareData(source);
        }

        @Override
        public AppShareData[] newArray(int size) {
            return new AppShareData[size];
        }
    };
}
