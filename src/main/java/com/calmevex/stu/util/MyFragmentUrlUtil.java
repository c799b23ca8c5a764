/*
 * Builds the web page addresses the app opens, each from a base address in ServerUrls plus query
 * parameters. Several pages get the student id from AppSettings and the channel id from AppUtils,
 * and in debug mode some pages add a debug flag. getHomeUrl and getReportUrl share one base
 * address, and getChannelUrl and getFeedbackUrl share another.
 */
package com.calmevex.stu.util;

import com.calmevex.stu.base.LawApplication;

import app.config.AppSettings;
import app.config.ServerUrls;

public class MyFragmentUrlUtil {

  public static String getPageUrl(int direction) {
    String pageUrl = ServerUrls.getStudyReportUrl(direction);
    if (AppSettings.getInstance().isDebug()) {
      // The leading ? assumes the base address carries no query yet.
      pageUrl = pageUrl + "?debug=1";
    }
    return pageUrl;
  }

  public static String getConvertCodeUrl() {
    return ServerUrls.getWxBaseUrl() + "/convertCode";
  }

  /**
   * Returns the same address as getFeedbackUrl, with &debug=true appended in debug mode.
   */
  public static String getChannelUrl() {
    String pageUrl = ServerUrls.getFeedbackUrl();
    long stuId = AppSettings.getInstance().getStuId();
    int channelId = com.calmevex.stu.util.AppUtils.getChannelId(LawApplication.instance);
    pageUrl = pageUrl + "?stuId=" + stuId + "&channel=" + channelId;
    // Here the flag follows existing parameters, so it starts with & and its value is true rather
    // than 1.
    if (AppSettings.getInstance().isDebug()) {
      pageUrl = pageUrl + "&debug=true";
    }
    return pageUrl;
  }

  public static String getHomeUrl() {
    String pageUrl = ServerUrls.getLearningReportUrl();
    if (AppSettings.getInstance().isDebug()) {
      pageUrl = pageUrl + "?debug=1";
    }
    return pageUrl;
  }

  /**
   * Uses the same parameters as getFeedbackUrl but on the learning report base, and adds no debug
   * flag even in debug mode.
   */
  public static String getReportUrl() {
    String pageUrl = ServerUrls.getLearningReportUrl();
    long stuId = AppSettings.getInstance().getStuId();
    int channelId = com.calmevex.stu.util.AppUtils.getChannelId(LawApplication.instance);
    pageUrl = pageUrl + "?stuId=" + stuId + "&channel=" + channelId;
    return pageUrl;
  }

  public static String getFeedbackUrl() {
    String pageUrl = ServerUrls.getFeedbackUrl();
    long stuId = AppSettings.getInstance().getStuId();
    int channelId = com.calmevex.stu.util.AppUtils.getChannelId(LawApplication.instance);
    pageUrl = pageUrl + "?stuId=" + stuId + "&channel=" + channelId;
    return pageUrl;
  }

  public static String getPlayUrl() {
    String pageUrl = ServerUrls.getWorksUrl();
    if (AppSettings.getInstance().isDebug()) {
      pageUrl = pageUrl + "?debug=1";
    }
    return pageUrl;
  }

  public static String getRecordUrl() {
    String pageUrl = ServerUrls.getDiamondListUrl();
    long stuId = AppSettings.getInstance().getStuId();
    int channelId = com.calmevex.stu.util.AppUtils.getChannelId(LawApplication.instance);
    pageUrl = pageUrl + "?stuId=" + stuId + "&channel=" + channelId;
    return pageUrl;
  }
}
