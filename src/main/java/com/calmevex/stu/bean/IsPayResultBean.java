/*
 * Subclass of BaseBean whose data field is a boolean, false until it is set.
 */
package com.calmevex.stu.bean;

public class IsPayResultBean extends BaseBean {

    /**
     * data : true
     */

    public boolean data;
}
