package com.calmevex.stu.bean;

/**
 * The signed OSS authorization for one upload request.
 */
public class OSSSignBean extends BaseBean {

    private String data;

    public String getData() {
        return data;
    }
}
