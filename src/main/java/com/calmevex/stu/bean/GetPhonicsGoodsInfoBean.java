/*
 * Holds a list of goods records, each with an id, a course id, a goods number, a total amount and
 * a name.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class GetPhonicsGoodsInfoBean extends BaseBean {

    public class PhonicsGoodsInfoBean {
        public long id;
        public long courseId;
        public String goodsNo;
        public long totalAmount;
        public String name;
    }

    public ArrayList<PhonicsGoodsInfoBean> data;
}
