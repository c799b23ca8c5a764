/*
 * Response for an issue trigger: a page-open flag, a picture URL and a nested jump configuration;
 * only the nested class is Serializable.
 */
package com.calmevex.stu.data.models;

import java.io.Serializable;

/**
 * 问题触发的实体类
 */

public class IssueTouchBean {
    public int isPageOpen;
    public String picUrl;
    public DrainageConfigInfo drainageConfigInfo;

    public static class DrainageConfigInfo implements Serializable {
        public int jumpType;
        public String jumpUrl;
        public String wechatOriginalId;
    }
}
