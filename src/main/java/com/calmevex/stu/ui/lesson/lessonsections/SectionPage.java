package com.calmevex.stu.ui.lesson.lessonsections;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of a lesson's section queue, handed from screen to screen as the "sectionList" extra:
 * the section's type and page url, and its transition card (title, cover, narration audio).
 */
public class SectionPage implements Parcelable {
    public int type;
    public String url = "";
    public String title;
    public String cover;
    public String audioPath;
    public int courseSectionId;
    /** The id typed into the debug dialog of the "Mine" tab. */
    public String sectionId;

    public SectionPage() {
    }

    protected SectionPage(Parcel in) {
        type = in.readInt();
        url = in.readString();
        title = in.readString();
        cover = in.readString();
        audioPath = in.readString();
        courseSectionId = in.readInt();
        sectionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(audioPath);
        dest.writeInt(courseSectionId);
        dest.writeString(sectionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SectionPage> CREATOR = new Creator<SectionPage>() {
        @Override
        public SectionPage createFromParcel(Parcel in) {
            return new SectionPage(in);
        }

        @Override
        public SectionPage[] newArray(int size) {
            return new SectionPage[size];
        }
    };
}
