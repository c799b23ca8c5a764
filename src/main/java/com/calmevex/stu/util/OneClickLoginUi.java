package com.calmevex.stu.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.c_2;
import com.calmevex.stu.R;
import com.umeng.analytics.MobclickAgent;

import f.c.a.g.b;
import app.config.AppSettings;
import app.config.ServerUrls;

import java.util.HashMap;

public class OneClickLoginUi {

    /**
     * Builds the one-click login screen config. Two layouts exist, chosen by isLocalTest.
     */
    public static b buildLoginView(final Context context) {

        // True only when the issue touch URL is non-empty and isShowSyTouch is set. It also
        // selects bg_login_2.
        boolean isLocalTest = !TextUtils.isEmpty(AppSettings.getInstance().getIssueTouchUrl()) && AppSettings.getInstance().isShowSyTouch();

        Drawable background = isLocalTest ? androidx.core.content.a.c(context, R.drawable.bg_login_2) : androidx.core.content.a.c(context, R.drawable.bg_login);
        Drawable logoImge = context.getResources().getDrawable(R.mipmap.ic_launcher1);
        Drawable mUnClickDrawable = context.getResources().getDrawable(R.drawable.ic_common_login);

        // These values move with the background. Each is about 59 larger in the isLocalTest layout
        // (280/221, 312/253, 363/305), as is the top margin (433/374 dp).
        int numOriginX = isLocalTest ? 280 : 221;
        int mCheckoutWidth = isLocalTest ? 312 : 253;
        int logoWidth = isLocalTest ? 363 : 305;

        // 自定义按钮和文字
        View customView = LayoutInflater.from(context).inflate(R.layout.layout_shanyan_custom, null);
        RelativeLayout.LayoutParams tvlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isLocalTest)
            tvlParams.topMargin = AppUtils.dpToPx(context, 433.0);
        else
            tvlParams.topMargin = AppUtils.dpToPx(context, 374.0);
        tvlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        customView.setLayoutParams(tvlParams);
        customView.findViewById(R.id.tvSMSLogin).setOnClickListener(v -> {
            f.c.a.a.c().a();

            HashMap<String, String> map = new HashMap<>();
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            MobclickAgent.onEvent(context, "c2_app_QuickLogin_CodeLogin", map);
        });

        // logo
        View logoView = LayoutInflater.from(context).inflate(R.layout.layout_shan_yan_logo, null);
        RelativeLayout.LayoutParams logoLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoView.setLayoutParams(logoLayoutParam);
        ImageView logoImg = (ImageView) logoView.findViewById(R.id.iv_logo);
        // INVISIBLE rather than GONE, so the logo keeps its space in the layout.
        if (!AppSettings.getInstance().isShowSyTouch()) {
            logoImg.setVisibility(View.INVISIBLE);
        }

        // Many setters share one name and differ only by argument type, e.g. a(true),
        // a(background), a(48), a("..."). Changing a literal's type or reordering calls can pick a
        // different setter.
        b.b_2 builder = new b.b_2();
        builder.a(true);
        builder.a(background);
        builder.c(logoImge);
        builder.h(62);
        builder.f(58);
        builder.g(92);
        builder.d(true);
        builder.j(0xFF333333);
        builder.i(numOriginX);
        builder.k(26);
        builder.e(true);
        builder.a("本机号码一键登录");
        builder.c(0xFFFFFFFF);
        builder.b(mUnClickDrawable);
        builder.b(logoWidth);
        builder.d(18);
        builder.a(48);
        builder.e(311);
        builder.c(true);
        builder.a("服务使用协议", ServerUrls.getCustomerRulesUrl());
        builder.b("隐私政策", ServerUrls.getPrivacyUrl());
        builder.a(0xFFC1C2C4, 0xFF616265);
        builder.a("登录即代表阅读并同意", "、" + "星辰学园"
                , "以及" + "星辰学园", "", "");
        builder.n(12);
        builder.f(false);
        builder.l(19);
        builder.g(true);
        builder.m(24);
        builder.b(true);
        builder.p(0xFFC1C2C4);
        builder.q(12);
        builder.h(false);
        builder.o(mCheckoutWidth);

        builder.a(logoView, false, false, null);

        builder.a(customView, false, false, null);

        b mLoginUi = builder.a();

        // The load runs asynchronously, so the logo may be filled after this method has returned.
        c_2.d(customView.getContext())
                .a(AppSettings.getInstance().getIssueTouchUrl())
                .a(logoImg);

        return mLoginUi;
    }
}
