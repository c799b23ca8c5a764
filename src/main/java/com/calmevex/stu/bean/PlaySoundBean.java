package com.calmevex.stu.bean;

/**
 * Plain value object for a sound: two file names, an id and an untyped identifier.
 */
public class PlaySoundBean {
    public String soundFileName;
    public int soundId;
    public String basicSoundFileName;
    public Object identifier;
}
