package com.calmevex.stu.bean;

/**
 * H5跳转原生页面
 */

public class H5toNativeBean {

    /**
     * type : grammar
     * page : english_daily
     */

    public String type;
    /**
     * type and page are plain Strings, not enums, so any value the sender uses is kept.
     */
    public String page;
}
