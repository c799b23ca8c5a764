/*
 * Holds one order record in data, with order and goods identifiers, creation info, two amounts and
 * free-form discount and attach strings.
 */
package com.calmevex.stu.bean;

/**
 * 发起评测，获取到 商品数据
 */
public class SendTestResultBean extends BaseBean {

    public class SendTestResult{
        public long id;
        public String orderNo;
        public long goodsId;
        public String goodsNo;
        public String creator;
        public String createTime;
        /**
         * Both amounts are long integers with no unit or scale applied here, so any conversion for
         * display falls to callers.
         */
        public long totalAmount;
        public long receiptAmount;
        public String discountsCode;
        public String attach;
    }

    public SendTestResult data;
}
