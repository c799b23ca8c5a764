/*
 * Subclass of BaseBean whose only added field is one int flag, data, which stays 0 until it is
 * set.
 */
package com.calmevex.stu.bean;

public class EndResultBean extends BaseBean {

    /** 1:点击过提示音 0:未点击过提示音*/
    public int data;
}
