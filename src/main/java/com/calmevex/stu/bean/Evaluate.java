/*
 * Plain data holder for an evaluation prompt. It holds the timing, page index, screen centre, the
 * target word or sentence, style and prepare values, two lists of Principle thresholds and one
 * Colors set.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class Evaluate {
    public int time;
    public String msgTag;
    public int pageIndex;
    public float centerX;
    public float centerY;
    public String word;
    public String sentence;
    public boolean needResult;
    public int userStop;
    public int style;
    public int prepare;

    public ArrayList<Principle> principles;
    public ArrayList<Principle> wordPrinciples;
    public Colors colors;

    /**
     * Static nested class, so a Principle can exist without an Evaluate. EvaluateUploadData reuses
     * it for its own lists.
     */
    public static class Principle {
        public float minimum;
        public String title;
        public int style;
        public int awardCount;
        public float centerX;
        public float centerY;
    }

    /**
     * Three colour strings, all null until set.
     */
    public static class Colors {
        public String foreground;
        public String background;
        public String microphone;
    }
}
