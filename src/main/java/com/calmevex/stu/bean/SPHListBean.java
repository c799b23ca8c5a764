/*
 * Holds a plain list of sph lesson items with no total field. Each item has ids, names,
 * description, index, award count, use flag, prepare and companion URLs, sub-schedule fields, and
 * buy, study and work status codes.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 功能：sph列表data
 */

public class SPHListBean extends BaseBean {

    public ArrayList<SPHListItem> data;

    public class SPHListItem {
        public long id;
        public long courseId;
        public String coverHPhoto;
        public String cnName;
        public String enName;
        public String description;
        public int index;
        public int awardCnt;
        public int isUse;
        public String prepareUrl;
        public String companionUrl;
        public long subClassSchId;
        public String subClassSchDate;
        public String subClassSchTime;
        public int isMvp;
        public boolean isSub;
        public int buyStatus;
        public int studyStatus;
        public int workStatus;
    }
}
