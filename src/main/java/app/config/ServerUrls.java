/*
 * Builds every server address the app uses from one environment code taken from
 * AppSettings.getHost. Each base-URL getter starts from the production address and swaps in the
 * pre-release, development or test address for codes 2, 3 or 4. The socket, API and bp addresses
 * are then passed through LineUrlSwitcher.switchLineUrl. The code is cached in a static field on
 * first use, so later host changes reach these getters only after initEnvironment runs again. The
 * page getters append fixed paths to the client or wx base, so they follow the same environment
 * choice.
 */
package app.config;

import com.calmevex.stu.util.LineUrlSwitcher;

public class ServerUrls {

    // 当前环境：1 正式，2 预发布，3 开发，4 测试；小于 0 表示尚未读取
    private static int environment = -1;

    /**
     * 环境初始化
     */
    public static void initEnvironment() {
        // Copies the stored host into the cache. Calling it again after AppSettings.setHost is how
        // the getters pick up a new environment.
        environment = AppSettings.getInstance().getHost();
    }

    public static boolean isEnvProduction() {
        // Reads the stored host directly instead of the cached environment, so right after setHost
        // this can differ from what the URL getters return.
        return AppSettings.getInstance().getHost() == 1;
    }

    public static String getSocketUrl() {
        String url = "wss://socket.lessons.example/websocket";
        // Reloads only while the cache is negative, so a stored host that is itself negative makes
        // every call read the store again.
        if (environment < 0) {
            initEnvironment();
        }
        // Codes other than 2, 3 and 4 leave the production wss address in place.
        switch (environment) {
            case 2:// 预发布环境
                url = "wss://pre-socket.lessons.example/websocket";
                break;
            case 3:// 开发环境
                url = "ws://dev-socket.lessons.example/websocket";
                break;
            case 4:// 测试环境
                url = "ws://test-socket.lessons.example/websocket";
                break;
        }
        // The environment-specific address is handed to LineUrlSwitcher last, and its return value
        // is what callers get.
        url = LineUrlSwitcher.switchLineUrl(url);
        return url;
    }

    /**
     * Returned without LineUrlSwitcher, unlike the socket, API and bp addresses.
     */
    public static String getWxBaseUrl() {
        String url = "https://wx.lessons.example";
        if (environment < 0) {
            initEnvironment();
        }
        switch (environment) {
            case 2:// 预发布环境
                url = "https://pre-wx.lessons.example";
                break;
            case 3:// 开发环境
                url = "http://dev-wx.lessons.example";
                break;
            case 4:// 测试环境
                url = "http://test-wx.lessons.example";
                break;
        }
        return url;
    }

    /**
     * Also returned without LineUrlSwitcher, so every h5 page built on this base keeps the
     * environment's fixed host.
     */
    public static String getClientBaseUrl() {
        String url = "https://client.lessons.example";
        if (environment < 0) {
            initEnvironment();
        }
        switch (environment) {
            case 2:// 预发布环境
                url = "https://pre-client.lessons.example";
                break;
            case 3:// 开发环境
                url = "http://dev-client.lessons.example";
                break;
            case 4:// 测试环境
                url = "http://test-client.lessons.example";
                break;
        }
        return url;
    }

    public static String getApiBaseUrl() {
        String url = "https://api.lessons.example";
        if (environment < 0) {
            initEnvironment();
        }
        switch (environment) {
            case 2:// 预发布环境
                url = "https://pre-api.lessons.example";
                break;
            case 3:// 开发环境
                url = "http://dev-api.lessons.example";
                break;
            case 4:// 测试环境
                url = "http://test-api.lessons.example";
                break;
        }
        url = LineUrlSwitcher.switchLineUrl(url);
        return url;
    }


    public static String getBpUrl() {
        String url = "https://bp.lessons.example";
        if (environment < 0) {
            initEnvironment();
        }
        // Pre-release, development and test share one test address here, and any other code keeps
        // the production one.
        switch (environment) {// 非正式环境
            case 2:
            case 3:
            case 4:
                url = "http://test-bp.lessons.example";
                break;
        }

        url = LineUrlSwitcher.switchLineUrl(url);

        return url;
    }

    public static String getCourseDetailUrl() {
        return getClientBaseUrl() + "/h5/coursedetail";
    }

    public static String getPrivacyUrl() {
        return getClientBaseUrl() + "/h5/privacy";
    }

    /** The service agreement, beside the privacy policy. */
    public static String getServiceAgreementUrl() {
        return getClientBaseUrl() + "/h5/agreement";
    }

    /**
     * 会员中心的URL链接
     */
    public static String getMemberUrl() {// 会员中心的URL链接
        return getClientBaseUrl() + "/h5/membernew";
    }

    public static String getNasaMkUrl() {
        return getClientBaseUrl() + "/h5/nasamk";
    }

    public static String getUniverseMkUrl() {
        return getClientBaseUrl() + "/h5/universemk";
    }

    public static String getHomeworkUrl() {
        return getClientBaseUrl() + "/h5/homework";
    }

    public static String getPuDetailUrl() {
        return getClientBaseUrl() + "/h5/pudetail";
    }

    public static String getNasaDetailUrl() {
        return getClientBaseUrl() + "/h5/nasadetail";
    }

    public static String getPhonicsMkUrl() {
        return getClientBaseUrl() + "/h5/phonicsmk";
    }

    /**
     * Phonics课程介绍URL链接
     */
    public static String getPhonicsDetailUrl() {// Phonics课程介绍URL链接
        return getClientBaseUrl() + "/h5/phonicsdetail";
    }

    /**
     * 物流信息URL链接
     */
    public static String getLogisticsUrl() {// 物流信息URL链接
        return getClientBaseUrl() + "/h5/logistics";
    }

    public static String getPracticeUrl() {
        return getClientBaseUrl() + "/practice";
    }

    public static String getSpeakUrl() {
        return getClientBaseUrl() + "/speak";
    }

    public static String getSphPracticeUrl() {// SPH课程-刷题URL链接
        return getClientBaseUrl() + "/sph-practice";
    }

    /**
     * SPH课程-口语URL链接
     */
    public static String getSphSpeakUrl() {// SPH课程-口语URL链接
        return getClientBaseUrl() + "/sph-speak";
    }

    /**
     * 课程简介URL链接
     */
    public static String getWxCourseDetailUrl() {// 课程简介URL链接
        return getWxBaseUrl() + "/coursedetail";
    }


    public static String getFeedbackUrl() {
        return getClientBaseUrl() + "/h5/feedback";
    }

    public static String getDailyAddressUrl(long orderId, int courseType) {
        // The base URL is joined into the format string before formatting. For example, orderId 7
        // and courseType 3 give .../h5/daily/address?stuId=7&activityId=3, with orderId filling
        // stuId and courseType filling activityId.
        return String.format(getClientBaseUrl() + "/h5/daily/address?stuId=%d&activityId=%d", orderId, courseType);
    }

    /**
     * 钻石榜URL链接
     */
    public static String getDiamondListUrl() {// 钻石榜URL链接
        return getWxBaseUrl() + "/diamondlist";
    }

    /**
     * 成就规则说明URL链接
     */
    public static String getAchievementRulesUrl() {// 成就规则说明URL链接
        return getClientBaseUrl() + "/h5/achievementrules";
    }

    /**
     * 优秀作品URL链接
     */
    public static String getWorksUrl() {// 优秀作品URL链接
        return getClientBaseUrl() + "/h5/read/works";
    }

    /**
     * 课评URL链接
     */
    public static String getStudyReportUrl(int isClassReport) {// 课评URL链接
        return getWxBaseUrl() + "/grow/studyReport";
    }

    public static String getNgk2PracticeUrl() {
        return getClientBaseUrl() + "/homework-ngk2/practice";
    }

    public static String getNgk2PreviewUrl() {
        return getClientBaseUrl() + "/homework-ngk2/preview";
    }

    public static String getCustomerRulesUrl() {//客服规则
        return getClientBaseUrl() + "/h5/customerrules";
    }

    public static String getLearningReportUrl() {//学习报告
        return getClientBaseUrl() + "/h5/learning-report";
    }

    public static String getAccountManageUrl() {
        return getClientBaseUrl() + "/h5/account/manage?appType=ac";
    }

    public static String getClassRegularPlanUrl(long planId) {
        // planId is appended as the courseId query value in decimal form, e.g. 12 gives
        // ...?courseId=12.
        return getClientBaseUrl() + "/h5/classRegularPlan?courseId=" + planId;
    }
}
