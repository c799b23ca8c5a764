package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ShanYan SDK's ShanYanUIConfig: the look of the one-click authorization page.
 * The stand-in shows no such page (see OneKeyLoginManager), so the builder only records what it is
 * given, each setting under its setter's name, and the custom views.
 */
public class ShanYanUIConfig {

    /**
     * No method hands these settings or the custom views back out, so a built config changes
     * nothing. In the SDK these values lay out its authorization page.
     */
    private final Map<String, Object> settings;
    private final List<View> customViews;

    private ShanYanUIConfig(Builder builder) {
        settings = Collections.unmodifiableMap(new LinkedHashMap<>(builder.settings));
        customViews = Collections.unmodifiableList(new ArrayList<>(builder.customViews));
    }

    public static class Builder {

        private final Map<String, Object> settings = new LinkedHashMap<>();
        private final List<View> customViews = new ArrayList<>();

        private Builder set(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            return set("fullScreen", fullScreen);
        }

        public Builder setAuthBGImgPath(Drawable background) {
            return set("authBGImgPath", background);
        }

        public Builder setLogoImgPath(Drawable logo) {
            return set("logoImgPath", logo);
        }

        public Builder setLogoWidth(int width) {
            return set("logoWidth", width);
        }

        public Builder setLogoHeight(int height) {
            return set("logoHeight", height);
        }

        public Builder setLogoOffsetY(int offsetY) {
            return set("logoOffsetY", offsetY);
        }

        public Builder setNavReturnImgHidden(boolean hidden) {
            return set("navReturnImgHidden", hidden);
        }

        public Builder setNumberColor(int color) {
            return set("numberColor", color);
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return set("numFieldOffsetY", offsetY);
        }

        public Builder setNumberSize(int size) {
            return set("numberSize", size);
        }

        public Builder setNumberBold(boolean bold) {
            return set("numberBold", bold);
        }

        public Builder setLogBtnText(String text) {
            return set("logBtnText", text);
        }

        public Builder setLogBtnTextColor(int color) {
            return set("logBtnTextColor", color);
        }

        public Builder setLogBtnImgPath(Drawable image) {
            return set("logBtnImgPath", image);
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return set("logBtnOffsetY", offsetY);
        }

        public Builder setLogBtnTextSize(int size) {
            return set("logBtnTextSize", size);
        }

        public Builder setLogBtnHeight(int height) {
            return set("logBtnHeight", height);
        }

        public Builder setLogBtnWidth(int width) {
            return set("logBtnWidth", width);
        }

        public Builder setLogBtnTextBold(boolean bold) {
            return set("logBtnTextBold", bold);
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return set("appPrivacyOne", new String[]{name, url});
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return set("appPrivacyTwo", new String[]{name, url});
        }

        public Builder setAppPrivacyColor(int baseColor, int privacyColor) {
            return set("appPrivacyColor", new int[]{baseColor, privacyColor});
        }

        public Builder setPrivacyText(String before, String afterOne, String afterTwo, String afterThree, String end) {
            return set("privacyText", new String[]{before, afterOne, afterTwo, afterThree, end});
        }

        public Builder setPrivacyTextSize(int size) {
            return set("privacyTextSize", size);
        }

        public Builder setPrivacyState(boolean checked) {
            return set("privacyState", checked);
        }

        public Builder setPrivacyOffsetBottomY(int offsetY) {
            return set("privacyOffsetBottomY", offsetY);
        }

        public Builder setCheckBoxHidden(boolean hidden) {
            return set("checkBoxHidden", hidden);
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            return set("privacyOffsetY", offsetY);
        }

        public Builder setShanYanSloganHidden(boolean hidden) {
            return set("shanYanSloganHidden", hidden);
        }

        public Builder setSloganTextColor(int color) {
            return set("sloganTextColor", color);
        }

        public Builder setSloganTextSize(int size) {
            return set("sloganTextSize", size);
        }

        public Builder setSloganHidden(boolean hidden) {
            return set("sloganHidden", hidden);
        }

        public Builder setSloganOffsetY(int offsetY) {
            return set("sloganOffsetY", offsetY);
        }

        /**
         * Only the view is kept. finishOnClick, inTitleBar and listener are ignored, so the
         * listener is never called. In the SDK the listener is called when the view is clicked on
         * the authorization page, and finishOnClick closes that page.
         */
        public Builder addCustomView(View view, boolean finishOnClick, boolean inTitleBar, ShanYanCustomInterface listener) {
            customViews.add(view);
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
