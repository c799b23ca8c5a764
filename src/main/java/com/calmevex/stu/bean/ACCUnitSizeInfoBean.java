/*
 * Response for a level's unit list: the payload carries level titles, student level and status,
 * system and teacher info, and the unit array, while firstRequestList, levelList and lastUnitId
 * sit beside it for the caller. Units compare equal when both unit number and id match. The info
 * types are static, but the unit and payload classes are inner classes tied to an enclosing bean.
 */
package com.calmevex.stu.bean;

import com.calmevex.stu.data.models.AccLevel;

import java.util.List;

public class ACCUnitSizeInfoBean extends BaseBean {
    public ACCUuitInfoBean data;
    public List<ACCSingleUnitInfoBean> firstRequestList;
    public List<AccLevel> levelList;

    public int lastUnitId;

    public static class UpgradeBuyUrl {
        public String androidUrl = "";
        public String padUrl = "";
    }

    public static class TeacherInfo {
        public long id;
        public String accountQrcodeUrl;
        public String wxAccount;
    }

    public static class SystemInfo {
        public String ptUrl;
        public int levelLockStatus;
        public ACCUnitSizeInfoBean.UpgradeBuyUrl upgradeBuyUrl;
        public String studyLevelCnTitle;
        public String studyLevelEnTitle;
        public int isHasUnLock;
    }

    public static class RegularSystemInfo {
        public ACCUnitSizeInfoBean.TeacherInfo userTraceInfo;
    }

    public class ACCSingleUnitInfoBean {
        public int id;
        public String enTitle;
        public String cnTitle;
        public int unit;
        public int level;
        public String videoUrl;
        public String coverPhoto;
        public String backgroundPhoto;
        public int courseLevelId;
        public int courseId;

        /**
         * True when both are exactly ACCSingleUnitInfoBean with the same unit and id, e.g. unit 3
         * id 40 against unit 3 id 40; unit 3 id 40 against unit 4 id 40 falls through to Object
         * identity, so it is false unless both references are the same object.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || obj.getClass() != ACCUnitSizeInfoBean.ACCSingleUnitInfoBean.class) {
                return false;
            } else {
                ACCUnitSizeInfoBean.ACCSingleUnitInfoBean other = (ACCUnitSizeInfoBean.ACCSingleUnitInfoBean)obj;
                return this.unit == other.unit && this.id == other.id ? true : super.equals(obj);
            }
        }
    }

    public class ACCUuitInfoBean {
        public String levelCnTitle = "";
        public String levelEnTitle = "";
        public int isAll;
        public int stuLevel;
        public int stuStatus;
        public int requestLevel;
        public ACCUnitSizeInfoBean.RegularSystemInfo regularSystemInfo;
        public ACCUnitSizeInfoBean.SystemInfo systemInfo;
        public ACCUnitSizeInfoBean.ACCSingleUnitInfoBean[] units;
        public String selectLevelEnTitle = "";
        public String selectLevelCnTitle = "";
        public int currentUnit;
    }
}
