/*
 * Holds one course level, with titles, cover images and status flags; isLevelOn turns the integer
 * isAvailable flag into a boolean.
 */
package com.calmevex.stu.data.models;

public class AccLevel {
    public long id;
    public int level;
    public String cnTitle;
    public String enTitle;
    public String coverPhoto;
    public String coverPhotoSecond;
    public long courseId;
    public int isAvailable;
    public int isUse;
    public String videoUrl;
    public int studyStatus;


    public boolean isLevelOn() {
        return isAvailable == 1;
    }


}
