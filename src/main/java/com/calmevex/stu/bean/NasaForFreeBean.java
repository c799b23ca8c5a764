/*
 * Holds one order record for a NASA item: order and goods numbers, channel, goods and course ids,
 * amount, user and status, creator and creation time, plus course-opening and bought-class flags.
 */
package com.calmevex.stu.bean;

public class NasaForFreeBean extends BaseBean {

    public NasaForFree data;

    public class NasaForFree {
        public long id;
        public String orderNo;
        public int channelType;
        public int channelId;
        public int goodsId;
        public String goodsNo;
        public int totalAmount;
        public long userId;
        public int status;
        public int courseId;
        public String attach;
        public String creator;
        public String createTime;
        public int courseOpening;
        public boolean isBuyNasaClass;
    }
}
