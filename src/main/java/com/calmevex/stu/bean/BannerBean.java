/*
 * Describes one banner: name, picture URL, display window strings, ids, order, and the jump type
 * and target it opens.
 */
package com.calmevex.stu.bean;

//获取首页banner
public class BannerBean {
    public String name;
    public String picUrl;
    public String startTime;
    public String endTime;
    public int id;
    public int type;
    public int jumpType;  //跳转类型
    public String jumpTarget; // WEB获取PC跳转传过来的h5地址
    public int sequenceId;
    public String wechatOriginalId;
}
