/*
 * Builds the full-screen authorization page configuration for the one-key login SDK. A flag read
 * from AppSettings (a non-empty issue-touch URL together with isShowSyTouch) picks one of two
 * backgrounds and sets the vertical offsets of the number field, the privacy block and the login
 * button. It also sets the top margin of an inflated custom view that holds the SMS-login link. A
 * second inflated view carries a logo ImageView, hidden unless isShowSyTouch is true, into which
 * Glide loads the issue-touch URL once the config is built. Tapping the SMS-login link closes the
 * SDK page and reports an analytics event with the student id.
 */
package com.calmevex.stu.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.umeng.analytics.MobclickAgent;

import androidx.core.content.ContextCompat;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import app.config.AppSettings;
import app.config.ServerUrls;

import java.util.HashMap;

public class OneClickLoginUi {

    public static ShanYanUIConfig buildLoginView(final Context context) {

        // Both conditions are required: an empty URL, or isShowSyTouch being false, gives the
        // default layout.
        boolean isLocalTest = !TextUtils.isEmpty(AppSettings.getInstance().getIssueTouchUrl()) && AppSettings.getInstance().isShowSyTouch();

        Drawable background = isLocalTest ? ContextCompat.getDrawable(context, R.drawable.bg_login_2) : ContextCompat.getDrawable(context, R.drawable.bg_login);
        Drawable logoImge = context.getResources().getDrawable(R.mipmap.ic_launcher1);
        Drawable mUnClickDrawable = context.getResources().getDrawable(R.drawable.ic_common_login);

        // Despite their names, these three values are used only as Y offsets: numOriginX for the
        // number field, mCheckoutWidth for the privacy block and logoWidth for the login button.
        // In the isLocalTest layout each moves down by 59, 59 and 58, matching the custom view's
        // margin change from 374 to 433 dp.
        int numOriginX = isLocalTest ? 280 : 221;
        int mCheckoutWidth = isLocalTest ? 312 : 253;
        int logoWidth = isLocalTest ? 363 : 305;

        // 自定义按钮和文字
        View customView = LayoutInflater.from(context).inflate(R.layout.layout_shanyan_custom, null);
        RelativeLayout.LayoutParams tvlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The custom view is placed with a dp margin converted to pixels, while the builder
        // offsets are passed as plain numbers to the SDK.
        if (isLocalTest)
            tvlParams.topMargin = AppUtils.dpToPx(context, 433.0);
        else
            tvlParams.topMargin = AppUtils.dpToPx(context, 374.0);
        tvlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        customView.setLayoutParams(tvlParams);
        // The listener only closes the SDK auth activity and records the event; whatever follows
        // is left to the SDK's closing flow.
        customView.findViewById(R.id.tvSMSLogin).setOnClickListener(v -> {
            OneKeyLoginManager.getInstance().finishAuthActivity();

            HashMap<String, String> map = new HashMap<>();
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            MobclickAgent.onEvent(context, "c2_app_QuickLogin_CodeLogin", map);
        });

        // logo
        View logoView = LayoutInflater.from(context).inflate(R.layout.layout_shan_yan_logo, null);
        RelativeLayout.LayoutParams logoLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoView.setLayoutParams(logoLayoutParam);
        ImageView logoImg = logoView.findViewById(R.id.iv_logo);
        // INVISIBLE keeps the logo view's space, so the other elements do not shift when the logo
        // is hidden.
        if (!AppSettings.getInstance().isShowSyTouch()) {
            logoImg.setVisibility(View.INVISIBLE);
        }

                ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder();
        builder.setFullScreen(true);
        builder.setAuthBGImgPath(background);
        builder.setLogoImgPath(logoImge);
        builder.setLogoWidth(62);
        builder.setLogoHeight(58);
        builder.setLogoOffsetY(92);
        builder.setNavReturnImgHidden(true);
        builder.setNumberColor(0xFF333333);
        builder.setNumFieldOffsetY(numOriginX);
        builder.setNumberSize(26);
        builder.setNumberBold(true);
        builder.setLogBtnText("本机号码一键登录");
        builder.setLogBtnTextColor(0xFFFFFFFF);
        builder.setLogBtnImgPath(mUnClickDrawable);
        builder.setLogBtnOffsetY(logoWidth);
        builder.setLogBtnTextSize(18);
        builder.setLogBtnHeight(48);
        builder.setLogBtnWidth(311);
        builder.setLogBtnTextBold(true);
        // The two agreement links come from ServerUrls and are shown with the texts passed here.
        builder.setAppPrivacyOne("服务使用协议", ServerUrls.getCustomerRulesUrl());
        builder.setAppPrivacyTwo("隐私政策", ServerUrls.getPrivacyUrl());
        builder.setAppPrivacyColor(0xFFC1C2C4, 0xFF616265);
        // The privacy sentence is assembled by the SDK from the leading text and connectors placed
        // around the two agreement names.
        builder.setPrivacyText("登录即代表阅读并同意", "、" + "星辰学园"
                , "以及" + "星辰学园", "", "");
        builder.setPrivacyTextSize(12);
        // The checkbox is shown and starts unchecked.
        builder.setPrivacyState(false);
        builder.setPrivacyOffsetBottomY(19);
        builder.setSloganHidden(true);
        builder.setSloganOffsetY(24);
        builder.setShanYanSloganHidden(true);
        builder.setSloganTextColor(0xFFC1C2C4);
        builder.setSloganTextSize(12);
        builder.setCheckBoxHidden(false);
        builder.setPrivacyOffsetY(mCheckoutWidth);

        // The logo view is added before the SMS-link view, which sets their order on the page.
        builder.addCustomView(logoView, false, false, null);

        builder.addCustomView(customView, false, false, null);

        ShanYanUIConfig mLoginUi = builder.build();

        // The load starts after build(); logoImg is already part of the config through logoView,
        // so the image shows up in the page when Glide delivers it.
        Glide.with(customView.getContext())
                .load(AppSettings.getInstance().getIssueTouchUrl())
                .into(logoImg);

        return mLoginUi;
    }
}
