/*
 * Plain holder for an alert's title, content, confirm and cancel labels, and id.
 */
package com.calmevex.stu.bean;

public class AlertViewBean {
    public String confirm;
    public String cancel;
    public String title;
    public String content;
    public String id;
}
