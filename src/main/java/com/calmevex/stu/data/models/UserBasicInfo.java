/*
 * Carries one user flag, isHasOrder, with no logic attached.
 */
package com.calmevex.stu.data.models;

public class UserBasicInfo {

    // 是否有可用课程  0：否1：是
    public int isHasOrder;

}
