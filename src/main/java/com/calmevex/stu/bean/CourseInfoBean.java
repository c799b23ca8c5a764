package com.calmevex.stu.bean;

public class CourseInfoBean extends BaseBean {

    public CourseInfo data;

    /**
     * Non-static inner class, so creating one in code needs an enclosing bean: bean.new
     * CourseInfo().
     */
    public class CourseInfo {
        public long stuCnt;  //上过课学生数
        public int level;  //课程等级
        public String coverHPhoto;  //首页封面
        /**
         * Starts as an empty string rather than null whenever the constructor runs.
         */
        public String coverVPhoto = "";  //大厅封面
        public String description;  //课程介绍
        public String stuExpireDate;  //学生课程到期日期
        public String cnName;  //课程中文名称
        public String enName;  //课程英文名称
        public long id;  //ID
        public long goodsMinPrice;  //课程售卖最低价格
        public long goodsMaxPrice;  //课程售卖最高价格
        public int configuredGoods;  //是否有配置课程售卖,0.没有配置，1.有配置
        public int stuStatus;  //课程学生状态
        public int isPermanent;  //是否是永久码
        public int stuLevel;  //该等级是否已经购买  0:无权限，1:普通算法身份，2：提高算法身份，3：vip算法身份，4：vip特训算法身份
        public int noticeStatus;  //是否开启了到课提醒。0,没有开启，1,开启
        public int trailNoticeStatus;   //是否开启了免费课购买成功推送。0,没有开启，1,开启

    }

}
