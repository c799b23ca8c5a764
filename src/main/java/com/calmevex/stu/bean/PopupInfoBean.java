package com.calmevex.stu.bean;

/**
 * Plain value object for one popup record: ids, type, target, device type, status, and jump and
 * picture URLs.
 */
public class PopupInfoBean {

    public long userId;
    public int popupType;
    public long popupInfoId;
    public int target;
    public int deviceType;
    public int status;
    public String jumpUrl;
    public String picUrl;
    public String wechatOriginalId;
}
