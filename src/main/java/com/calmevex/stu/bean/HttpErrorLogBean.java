/*
 * Flat log record of one HTTP exchange: method, url, headers, params, body, an int status code,
 * time and elapsed time as strings.
 */
package com.calmevex.stu.bean;

public class HttpErrorLogBean {
    public String method;
    public String ErrorMessage;
    public String time;
    public String url;
    public String headersToStr;
    public int code;
    public String body;
    public String params;
    public String tookMs;
    public String activity;
    public String headers;
}
