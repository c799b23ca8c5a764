/*
 * Holds a list of actions, each an action code, page index and timestamp, together with one shared
 * timeOffset.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
* @class :   ActionListBean
* @function ： 布尔js数据分析model
*/

public class ActionListBean {
    public long timeOffset;//调用js的本地起始时间戳
    public ArrayList<Action> actions;

    public class Action {
        public int action;
        public int pageIndex;
        public long timeStamp;
    }
}
