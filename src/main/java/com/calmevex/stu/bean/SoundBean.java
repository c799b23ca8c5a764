/*
 * Pairs a sound path string with an identifier of any type, both stored exactly as passed.
 */
package com.calmevex.stu.bean;

public class SoundBean {
    public String suondPath;
    public Object identifier;

    public SoundBean(String suondPath,Object identifier) {
        this.suondPath = suondPath;
        this.identifier = identifier;
    }
}
