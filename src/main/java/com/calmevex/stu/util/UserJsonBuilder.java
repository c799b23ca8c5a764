/*
 * Fills JSON request bodies with the signed-in user's stored values from AppSettings. fillFields
 * adds one entry for each recognised name found in fields and ignores other names. buildUserInfo
 * produces a fixed set of the same values serialized to a string, which fillFields nests under
 * "userInfo".
 */
package com.calmevex.stu.util;

import app.config.AppSettings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonBuilder {

    /**
     * Changes and returns the passed object, so existing keys with the same names are overwritten.
     * Names are looked up with contains on the list, so order and duplicates do not matter, and a
     * null list throws NullPointerException. As with org.json put, a null setting removes the key
     * instead of storing null.
     */
    public static JSONObject fillFields(JSONObject json, ArrayList<String> fields) throws JSONException {

        // The device value follows DeviceUtils.isPhone: Android for phones, AndroidPad otherwise.
        if (fields.contains("device")) {
            if (DeviceUtils.isPhone()) {
                json.put("device", "Android");
            } else {
                json.put("device", "AndroidPad");
            }
        }

        if (fields.contains("token")) {
            json.put("token", AppSettings.getInstance().getAccessToken());
        }

        if (fields.contains("userId")) {
            json.put("userId", AppSettings.getInstance().getStuId());
        }
        if (fields.contains("mode")) {
            json.put("mode", AppSettings.getInstance().getModeExtremeMode());
        }
        if (fields.contains("phone")) {
            json.put("phone", AppSettings.getInstance().getPhone());
        }
        if (fields.contains("cnName")) {
            json.put("cnName", AppSettings.getInstance().getCnName());
        }

        if (fields.contains("enName")) {
            json.put("enName", AppSettings.getInstance().getEnName());
        }
        if (fields.contains("traceId")) {
            json.put("traceId", AppSettings.getInstance().getTraceId());
        }
        if (fields.contains("portrait")) {
            json.put("portrait", AppSettings.getInstance().getPortrait());
        }

        if (fields.contains("mvpCnt")) {
            json.put("mvpCnt", AppSettings.getInstance().getMvpCnt());
        }
        if (fields.contains("awardCnt")) {
            json.put("awardCnt", AppSettings.getInstance().getAwardCnt());
        }
        if (fields.contains("hasLessonCnt")) {
            json.put("hasLessonCnt", AppSettings.getInstance().getHasLessonCnt());
        }

        if (fields.contains("isCompleteInfo")) {
            json.put("isCompleteInfo", AppSettings.getInstance().getIsCompleteInfo());
        }
        if (fields.contains("firstCouponStatus")) {
            json.put("firstCouponStatus", AppSettings.getInstance().getFirstCouponStatus());
        }
        if (fields.contains("achievePointCnt")) {
            json.put("achievePointCnt", AppSettings.getInstance().getAchievePointCnt());
        }

        if (fields.contains("firstLoginTime")) {
            json.put("firstLoginTime", AppSettings.getInstance().getFirstLoginTime());
        }
        if (fields.contains("birDate")) {
            json.put("birDate", AppSettings.getInstance().getBirDate());
        }
        // Requested as gender but filled from getSex.
        if (fields.contains("gender")) {
            json.put("gender", AppSettings.getInstance().getSex());
        }
        // Stored as a JSON string, not a nested object, so the receiver has to parse it again. It
        // is an empty string if buildUserInfo failed.
        if (fields.contains("userInfo")) {
            json.put("userInfo", buildUserInfo());
        }
        if (fields.contains("version")) {
            json.put("version", AppUtils.getAppVersionName());
        }
        return json;
    }

    /**
     * Three keys differ from fillFields: the student id goes under id, the token under
     * accessToken, and the sex under sex. Any exception while reading or putting returns an empty
     * string instead of partial JSON.
     */
    public static String buildUserInfo() {
        JSONObject json = new JSONObject();
        try {
            AppSettings setting = AppSettings.getInstance();
            json.put("phone", setting.getPhone());
            json.put("cnName", setting.getCnName());
            json.put("enName", setting.getEnName());
            json.put("id", setting.getStuId());
            json.put("traceId", setting.getTraceId());
            json.put("portrait", setting.getPortrait());
            json.put("mvpCnt", setting.getMvpCnt());
            json.put("awardCnt", setting.getAwardCnt());
            json.put("hasLessonCnt", setting.getHasLessonCnt());
            json.put("accessToken", setting.getAccessToken());
            json.put("isCompleteInfo", setting.getIsCompleteInfo());
            json.put("firstCouponStatus", setting.getFirstCouponStatus());
            json.put("achievePointCnt", setting.getAchievePointCnt());
            json.put("firstLoginTime", setting.getFirstLoginTime());
            json.put("birDate", setting.getBirDate());
            json.put("sex", setting.getSex());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
