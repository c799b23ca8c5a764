/*
 * Holds float timing, count, position and gap values, plus a string tag and prompt text.
 */
package com.calmevex.stu.bean;

public class MonitorVolume {
    public String msgTag;
    public String prompt;
    public float prepare;
    public float interval;
    public float count;
    public float centerX;
    public float centerY;
    public float gap;
}
