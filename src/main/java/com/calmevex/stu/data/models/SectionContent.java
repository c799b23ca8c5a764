/*
 * A video URL with English and Chinese subtitle strings for one section.
 */
package com.calmevex.stu.data.models;

public class SectionContent {

    /**
     * enSubTitle :
     * cnSubTitle :
     * videoUrl : http://vfx.mtime.cn/Video/2019/02/04/mp4/190204084208765161.mp4
     */

    public String enSubTitle;
    public String cnSubTitle;
    public String videoUrl;
}
