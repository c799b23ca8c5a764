/*
 * Response bean with one nested field, the client IP string.
 */
package com.calmevex.stu.bean;

public class ClientInfoBean extends BaseBean {
    public ClientInfo data;

    public class ClientInfo {
        public String ip;//根据请求返回IP
    }
}
