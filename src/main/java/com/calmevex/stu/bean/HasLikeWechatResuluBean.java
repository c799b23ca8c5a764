package com.calmevex.stu.bean;

public class HasLikeWechatResuluBean extends BaseBean{

    /**
     * success : true
     * errorCode :
     * message : null
     * data : {"isFollow":0,"templateId":""}
     */

    public HasLikeWechat data;

    public class HasLikeWechat {
        /**
         * isFollow : 0
         * templateId :
         */

        public int isFollow;
        /**
         * The sample sends an empty templateId, so expect an empty value as well as null.
         */
        public String templateId;
    }
}
