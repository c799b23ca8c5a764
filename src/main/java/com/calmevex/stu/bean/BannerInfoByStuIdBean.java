/*
 * Response bean with a student's banner data: invite and promotion pictures and icons for each
 * device form, subscription picture URLs, purchase flags, student status and sign-up settings.
 * boughtNGK2 starts as false, while hasNGK is a boxed Boolean that starts null.
 */
package com.calmevex.stu.bean;

public class BannerInfoByStuIdBean extends BaseBean {
    public BannerInfo data;

    public class BannerInfo {
        public String invite;
        public String invitePic;
        public String ngk5daysPic;
        public String ngk5daysIconiPad;
        public Boolean boughtNGK2 = false;
        public Boolean hasNGK;
        public String inviteIconiPad;
        public String ngk5days;
        public String wxSubscribePicUrliPad;
        public String wxSubscribePicUrlPc;
        public String wxSubscribePicUrlPad;
        public String wxSubscribeIconPad;
        public int stuStatus;
        public String PUSignUrl;
        public int PUSignEnable;
        public String PUSignQrCode;
    }
}
