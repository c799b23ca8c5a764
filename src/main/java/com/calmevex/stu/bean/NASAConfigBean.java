/*
 * Wraps one NASAConfig of three int counts; the sample above shows those counts as quoted strings.
 */
package com.calmevex.stu.bean;

public class NASAConfigBean extends BaseBean {

    /**
     * data : {"total":"0","residue":"0","trail":"0"}
     */

    public class NASAConfig {
        /** 所有课 */
        public int total;
        /** 正式课 */
        public int residue;
        /** 试听课 */
        public int trail;
    }

    public NASAConfig data;
}
