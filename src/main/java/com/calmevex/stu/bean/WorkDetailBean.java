/*
 * Holds a work item: image and audio references, question and answer text, and a sentence flag.
 */
package com.calmevex.stu.bean;

import java.io.Serializable;

public class WorkDetailBean implements Serializable {
    public String image;
    public String audioQuestion;
    public String audioAnswer;
    public String question;
    public String answer;
    public boolean sentence;

    @Override
    public String toString() {
        // Wraps every value in single quotes, the boolean included, so a null field prints as
        // 'null' and sentence true prints as sentence='true'.
        return "Work{" +
                "image='" + image + '\'' +
                ", audioQuestion='" + audioQuestion + '\'' +
                ", audioAnswer='" + audioAnswer + '\'' +
                ", question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                ", sentence='" + sentence + '\'' +
                '}';
    }
}
