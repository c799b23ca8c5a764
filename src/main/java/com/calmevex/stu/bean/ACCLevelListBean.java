/*
 * Response holding the selectable course levels, each with its level number, English and Chinese
 * titles, and promo video and images.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class ACCLevelListBean extends BaseBean {

    /**
     * 课程等级，可选列表
     */
    public ArrayList<ACCLevelBean> data;

    public class ACCLevelBean {
        public int level;
        public String enTitle;
        public String cnTitle;
        public String videoUrl;
        public String coverPhoto;
        public String backgroundPhoto;
    }

}
