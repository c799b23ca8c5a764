/*
 * Public-field data holder with no methods. Its nested Colors and Principle classes are declared
 * here. The colors, wordPrinciples and principles fields are typed with Evaluate.Colors and
 * Evaluate.Principle instead, so code that fills those fields works with the Evaluate types.
 */
package com.calmevex.stu.ui.live.bean;

import com.calmevex.stu.bean.Evaluate;

import java.util.ArrayList;

public class H5EvaluateBean {

    public String msgTag;

    public int style;

    //说话时间
    public int time;

    public int prepare;

    public ArrayList<Evaluate.Principle> wordPrinciples;

    public ArrayList<Evaluate.Principle> principles;

    public int pageIndex;

    public Evaluate.Colors colors;

    public String sentence;

    public String word;

    public boolean needResult;

    public int userStop;

    public float centerX;

    public float centerY;

    public static class Colors {

        public String foreground;

        public String microphone;

        public String background;
    }

    public static class Principle {

        public float minimum;

        public int style;

        public float centerX;

        public float centerY;

        public String title;

        public int awardCount;
    }
}
