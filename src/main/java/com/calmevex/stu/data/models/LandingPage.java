package com.calmevex.stu.data.models;

/**
 *  直播间落地页 model
 */

public class LandingPage {
    /**
     * landingPage : 0 0 屏蔽分享，1 否，2 是
     */

    public int landingPage;
}
