/*
 * Wraps one HasAchieve object whose single int field flags a new achievement; the sample value is
 * 1.
 */
package com.calmevex.stu.bean;

public class HasNewAchieveResultBean extends BaseBean{

    /**
     * data : {"hasNewAchieve":1}
     */

    public HasAchieve data;

    public class HasAchieve {
        /**
         * hasNewAchieve : 1
         */

        public int hasNewAchieve;
    }
}
