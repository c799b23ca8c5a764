/*
 * Wraps start data: a beginner guidance URL, a first-class flag and a voice evaluation int.
 */
package com.calmevex.stu.bean;

public class PostStartResultBean extends BaseBean {

    public PostStartData data;

    public class PostStartData {
        public String beginnerGuidanceUrl;
        public boolean isFirstClass;
        public int voiceEvaluateOnline;
    }
}
