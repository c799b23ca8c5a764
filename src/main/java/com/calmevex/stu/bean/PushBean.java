/*
 * Push message model with a logo, a title, a subtitle and a Data content block. Both classes
 * implement Serializable; the inner Data is non-static, so serializing it also carries its
 * enclosing PushBean.
 */
package com.calmevex.stu.bean;

import java.io.Serializable;

/**
 * 功能：推送模型
 */
public class PushBean implements Serializable {

    public String logo;
    public String title;
    public String subTitle;
    public Data content;

    public class Data implements Serializable {
        public String param;
        public String link;
        public int page;
        public String sound;
        public long timeout;
        public int runningShow;      //app在线，是否上层显示0:不显示1:显示	0
        public int type;
    }
}
