/*
 * Wraps a goods list response: a total plus GoodsInfo entries for purchasable items tied to a
 * course. Each entry has amounts, buy limit, expiry days, poster and reminder text, and an
 * availability flag with a reason string for when it is unavailable.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 功能：Goods bean
 */
public class NGK_NASAGoodsInfoBean extends BaseBean {

    public int total;
    public ArrayList<GoodsInfo> data;

    public class GoodsInfo {
        public long id;
        public String goodsNo;
        public String name;
        public long courseId;
        public String courseCnName;
        public int buyLimit;
        public int receiptAmount;
        public int expireDays;
        public String posterUrl;
        public String purchaseReminder;
        public int totalAmount;
        public int scope;
        public boolean available;
        public String unavailableReason;
        public long courseOpenDate;
    }
}
