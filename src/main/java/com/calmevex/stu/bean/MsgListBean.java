package com.calmevex.stu.bean;

import java.util.List;

/**
 * One page of the message center; currentTimestamp is the base time the list is shown against.
 */
public class MsgListBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /** A message as the list sends it: the fields of MessageBean. */
    public static class DataBean extends MessageBean {
    }
}
