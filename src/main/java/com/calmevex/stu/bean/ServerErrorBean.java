/*
 * Holds error info in data: an expiredTime as a long, plus title and desc text.
 */
package com.calmevex.stu.bean;

/**
 * 返回更新 相关 数据
 */
public class ServerErrorBean extends BaseBean{

    public class ServerErrorInfo {
        public long expiredTime;
        public String desc;
        public String title;

    }

    public ServerErrorInfo data;

}
