package com.calmevex.stu.bean;

/**
 * 导流信息实体
 */

public class DrainageInfoBean {

    /**
     * 来源：渠道
     * 类型：int
     * 是否为空：false
     * 备注：
     */
    public int id;

    /**
     * 来源：名称
     * 类型：String
     * 是否为空：false
     * 备注：
     */
    public String name;

    /**
     * 来源：渠道id
     * 类型：int
     * 是否为空：false
     * 备注：
     */
    public int userId;

    /**
     * 来源：渠道追踪码
     * 类型：int
     * 是否为空：false
     * 备注：
     */
    public int userTraceId;

    /**
     * 来源：跳转类型（1.原生跳转，2.回到APP首页，3.打开微信专用二维码<还没有做>）
     * 类型：int
     * 是否为空：false
     * 备注：
     */
    public int jumpType;

    /**
     * 来源：背景图
     * 类型：String
     * 是否为空：false
     * 备注：
     */
    public String picUrl;

    /**
     * 来源：跳转URL
     * 类型：String
     * 是否为空：false
     * 备注：
     */
    public String jumpUrl;

    /**
     * 来源：sort_no
     * 类型：int
     * 是否为空：false
     * 备注：
     */
    public int sortNo;

    /**
     * 来源：微信原始Id
     * 类型：String
     * 是否为空：false
     * 备注：
     */
    public String wechatOriginalId;

    /**
     * 来源：微信小程序路径
     * 类型：String
     * 是否为空：false
     * 备注：
     */
    public String wechatAppPath;


}
