/*
 * Holds one activity entry in data; isShow and isShowRedPoint are int flags rather than booleans,
 * read numerically.
 */
package com.calmevex.stu.bean;

public class ShowActivityBean extends BaseBean {

    public class ActivityBean {

        public String proFileKey;
        public int isShow;
        public String pictureUrl;
        public String desc;
        public String URL;
        public int isShowRedPoint;
    }


    public ActivityBean data;


}
