/*
 * Response bean whose data is the boolean result of the cancellation.
 */
package com.calmevex.stu.bean;

/**
 * 取消排课结果
 */
public class CancelClassBean extends BaseBean {
    public boolean data;
}
