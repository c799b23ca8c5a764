package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * Description：
 * data: [
 * {
 * userId: 1,
 * popupType:4,
 * popupInfoId:123
 * target:1,
 * deviceType:1,
 * status:2,
 * jumpUrl:'',
 * picUrl:'',
 * wechatOriginalId:''
 * }
 * ]
 */
public class PushedTipsBean extends BaseBean {
    /**
     * Elements are top-level PopupInfoBean objects, so they can be built without an enclosing
     * bean.
     */
    public ArrayList<PopupInfoBean> data;
}
