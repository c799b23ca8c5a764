package com.calmevex.stu.bean;

public class H5ShareBean {

    /**
     * desc : glink desc
     * imgUrl : data://imgUrl
     * isShareByUrl : false
     * imageUrl : glink2
     * shareUrl : null
     * title :
     */

    public int type;
    public String desc;
    public String imgUrl;
    public boolean isShareByUrl;
    public String imageUrl;
    /**
     * The sample shows shareUrl as null, so callers must allow for it.
     */
    public String shareUrl;
    public String title;
}
