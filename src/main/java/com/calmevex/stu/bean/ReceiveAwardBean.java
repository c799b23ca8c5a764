/*
 * Holds a list of award records under the class name BannerInfo. Each record has invite award ids
 * as a string, source, reason, order id, count and waybill number, user and invitee ids, long
 * timestamps, creator and updater, status, version flags, and row and start values.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class ReceiveAwardBean extends BaseBean {

    public ArrayList<BannerInfo> data;

    public class BannerInfo {
        public long id;
        public String inviteAwardIds;
        public long isUse;
        public long receiveSource;
        public String awardReason;
        public long orderId;
        public long num;
        public long waybillNumber;
        public long userId;
        public long createTime;
        public long inviteeId;
        public long updateTime;
        public String creator;
        public String updater;
        public long status;
        public long version;
        public String attach;
        public long isDel;
        public long row;
        public long start;
        public long versions;
    }
}
