/*
 * Wraps one HasNewAward object whose single int field flags a new award; the sample value is 1.
 */
package com.calmevex.stu.bean;

public class HasNewAwardBean extends BaseBean {

    /**
     * data : {"hasNewAward":1}
     */

    public class HasNewAward {
        /**
         * hasNewAward : 1
         */

        public int hasNewAward;
    }

    public HasNewAward data;
}
