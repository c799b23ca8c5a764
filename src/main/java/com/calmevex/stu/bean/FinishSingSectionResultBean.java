/*
 * Wraps one Result as data. A Result holds the total and per-skill scores, the award and star
 * counts, and links to a video and to the student's sound.
 */
package com.calmevex.stu.bean;

public class FinishSingSectionResultBean extends BaseBean {


    /**
     * data :
     * compositionVideo : 篇章进入页面
     */

    public Result data;

    /**
     * Non-static inner class, so creating one with new needs an enclosing
     * FinishSingSectionResultBean instance.
     */
    public class Result {
        public String compositionVideo;
        public int score;
        public int awardCnt;
        public int readScore;
        public int speakScore;
        public int writeScore;
        public int listenScore;
        public int starsCnt;
        public String studentSoundUrl;
    }
}
