/*
 * Flat record of one evaluation attempt: ids, an audio link, the words, time spent, raw and
 * optimized scores, type flags and any error code and message.
 */
package com.calmevex.stu.bean;

public class EvaluateLogBean {
    public String recordId;
    public String audioUrl;
    public String words;
    public int timeSpent;
    public float score;
    public long classSchId;
    public int type;
    public int online;
    public float optimizedScore;
    public int isOutDict;
    public int wordsType;
    public int errorCode;
    public String errorMsg;
}
