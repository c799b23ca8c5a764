/*
 * Standalone holder that does not extend BaseBean, with an int error code, an int data value and a
 * success flag.
 */
package com.calmevex.stu.bean;

public class EndClassResultBean {

    /**
     * errorCode : 2002100008
     * data : 1
     * success : false
     */

    public int errorCode;
    public int data;
    public boolean success;
}
