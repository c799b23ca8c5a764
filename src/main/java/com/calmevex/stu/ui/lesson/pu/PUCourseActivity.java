/*
 * Shows a purchasable course: a native header (cover image, learner count, validity, price, buy
 * button) sits above a WebView that loads the course detail page, with a tab strip that follows
 * scrolling. initUI picks the phone or tablet layout and configures the WebView with the
 * "JsToAndroid" bridge; initData then builds and loads the detail URL and registers the WeChat
 * API, so it depends on the views from initUI. Each onResume calls loadCourseInfo(false), whose
 * success calls loadPuConfig, whose success calls bindCourseInfo to fill the header. The page
 * sends JSON messages through JsInterface.prompt into handleJsMessage, which can return user
 * fields, open the login screen, show a confirm dialog answered through notifyAlertViewBack, or
 * resize the WebView and store tab offsets. onScrollChanged uses those offsets and the header
 * sizes from initPhoneView to fade the title bar, pick the highlighted tab and pin the tab card.
 */
package com.calmevex.stu.ui.lesson.pu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.AlertViewBean;
import com.calmevex.stu.bean.CourseInfoBean;
import com.calmevex.stu.bean.H5MessageBean;
import com.calmevex.stu.bean.PUConfigBean;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.util.AppBuildInfo;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.util.CommonUtils;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.FontUtil;
import com.calmevex.stu.util.JsonUtils;
import com.calmevex.stu.util.LineUrlSwitcher;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.UserJsonBuilder;
import com.calmevex.stu.widget.RoundTopRelativeLayout;
import com.calmevex.stu.widget.ScrollViewExtend;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.config.ServerUrls;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.share.data.ShareDataLoader;
import app.share.data.ShareDataType;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ShareDialog;

import com.google.gson.Gson;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable view registered here and dispatches on the view id; scroll
 * events arrive through the ScrollViewExtend listener.
 */
public class PUCourseActivity extends BaseActivity implements ScrollViewExtend.OnScollChangedListener, View.OnClickListener {
    private LinearLayout fatherView;
    private LinearLayout topFatherView;
    private ScrollViewExtend scrollView;
    private RelativeLayout topImageLayout;
    private TextView typeOneText;
    private TextView typeTwoText;
    private TextView typeThreeText;
    private View typeOneLine;
    private View typeTwoLine;
    private View typeThreeLine;
    private RelativeLayout typeOneLayout;
    private RelativeLayout typeTwoLayout;
    private RelativeLayout typeThreeLayout;
    /**
     * Highlighted tab number. It starts at 0 so that the first selectTab(1) is not skipped by
     * selectTab's equality check.
     */
    private int tabNum = 0;
    /**
     * Scroll offset at which the tab card becomes pinned: the header height minus the 47dp title
     * bar and the status bar height. It is also added to H5 section offsets to turn them into
     * scroll positions.
     */
    private int tabHeight = 0;
    /**
     * Half the header height. It is the scroll distance over which the title bar fades from
     * transparent to opaque.
     */
    private int tabHeightAlpha = 0;
    private long courseId = 0;
    /**
     * True while typeCardView sits in topFatherView (pinned under the title bar), false while it
     * sits in fatherView inside the scrolling content.
     */
    private boolean isSuspension = false;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView backButton;
    private CardView typeCardView;
    private ImageView headerImage;
    private WebView webView;
    private ImageView shareButton;
    private ShareDialog shareDialog;
    private IWXAPI wxApi;
    private AppShareData shareData;
    private PUConfigBean.PUConfig puConfig;
    private TextView goButton;
    private CourseInfoBean.CourseInfo courseInfo;
    private TextView studentNumText;
    private TextView timeEndText;
    private TextView priceText;
    private RoundTopRelativeLayout webViewLayout;
    private H5MessageBean h5Message;
    /**
     * Section offsets sent by the page in CSS pixels. Index 1 marks the start of the second
     * section and is multiplied by density before use.
     */
    private float[] tabItem;
    private ConfirmDialog alertDialog;

    /**
     * 防止课程信息请求重复执行
     */
    private boolean isCanReloadCourseInfo = true;
    /**
     * Detail URL as built from the query parameters, before LineUrlSwitcher rewrites it into
     * courseDetailUrl.
     */
    private String loadUrl = "";

    /**
     * 实际加载的课程详情页地址及当前页面地址
     */
    private volatile String courseDetailUrl = "";
    /**
     * Set in onPageStarted on the UI thread and read by isCourseDetailPage on the JavaScript
     * bridge thread, hence volatile.
     */
    private volatile String currentPageUrl = "";

    /**
     * Display density set in initUI. It converts page pixels to device pixels: an offsetHeight of
     * 800 at density 3 gives a 2400 px WebView.
     */
    private float density = 1;

    /**
     * Makes the wait dialog appear only for the first page start, not for later navigations inside
     * the WebView.
     */
    private boolean firstLoad = true;

    /**
     * Builds a WeChat transaction id by appending the current milliseconds to the prefix; a null
     * prefix yields the milliseconds alone.
     */
    private String timeId(String time) {
        return time == null ? System.currentTimeMillis() + "" : time + System.currentTimeMillis();
    }

    /**
     * Registered as "JsToAndroid" in initUI. WebView calls prompt on a background thread, so
     * handleJsMessage hands every view change to runOnUiThread and returns its JSON string
     * straight to the page.
     */
    final class JsInterface {
        @JavascriptInterface
        public String prompt(String data) {
            return handleJsMessage(data);
        }
    }

    /**
     * Read only in onClick, where tablets opened from the course list get a toast instead of the
     * lesson list.
     */
    private int fromLessonShop = 0;  // '来源' 0 默认 1 来自课程列表页

    /**
     * scene 1 shares to the timeline and any other value to a chat. The share runs on a new thread
     * because doShare downloads the icon over the network, which Android forbids on the main
     * thread. Any exception there is only printed.
     */
    private void shareToWeChat(final int scene) {
        // 微信未安装或版本过低
        if (wxApi.getWXAppSupportAPI() < 553779201) {
            ToastUtils.showToastSafely(this, "没有安装微信", 0);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    doShare(scene);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Does nothing when the tab is already selected. Otherwise it resets all three tabs and
     * highlights the one requested; a value outside 1 to 3 leaves every tab reset. Both style
     * helpers post their work, so the visible change happens on a later UI frame.
     */
    private void selectTab(int tabNum) {
        if (tabNum == this.tabNum) {
            return;
        }
        this.tabNum = tabNum;
        resetTabStyle(typeOneText, typeOneLine);
        resetTabStyle(typeTwoText, typeTwoLine);
        resetTabStyle(typeThreeText, typeThreeLine);
        switch (tabNum) {
            case 1:
                highlightTab(typeOneText, typeOneLine);
                break;
            case 2:
                highlightTab(typeTwoText, typeTwoLine);
                break;
            case 3:
                highlightTab(typeThreeText, typeThreeLine);
                break;
        }
    }

    /**
     * Fills the header from courseInfo, which must be non-null, and also stores the expiry date in
     * AppSettings. goButton gets its click listener only here, so the buy button does nothing
     * until course info has loaded. configuredGoods 0 shows a disabled sold-out button; 1 shows an
     * active button whose label depends on stuStatus. Any other value leaves the button as the
     * layout defined it.
     */
    private void bindCourseInfo() {
        goButton.setOnClickListener(this);
        priceText.setVisibility(View.VISIBLE);
        AppSettings.getInstance().setPuExpireDate(DateUtils.formatDateOfTimestamp(courseInfo.stuExpireDate));

        if (courseInfo.configuredGoods == 0) {
            goButton.setBackgroundColor(getResources().getColor(R.color.color_DFDFDF));
            goButton.setTextColor(getResources().getColor(R.color.color_8C8C8C));
            goButton.setText("已售罄");
            goButton.setEnabled(false);
            priceText.setVisibility(View.GONE);
        } else if (courseInfo.configuredGoods == 1) {
            goButton.setBackgroundColor(getResources().getColor(R.color.color_00A0FF));
            // stuStatus 2 and 4 mean the course is already owned and hide the price; 0, 1 and 3
            // offer purchase.
            switch (courseInfo.stuStatus) {
                case 0:
                case 1:
                    goButton.setTextColor(getResources().getColor(R.color.white));
                    goButton.setText("立即报名");
                    break;
                case 2:
                    goButton.setTextColor(getResources().getColor(R.color.half_white));
                    goButton.setText("已拥有本课程");
                    priceText.setVisibility(View.GONE);
                    break;
                case 3:
                    goButton.setTextColor(getResources().getColor(R.color.white));
                    goButton.setText("立即报名");
                    break;
                case 4:
                    goButton.setTextColor(getResources().getColor(R.color.half_white));
                    goButton.setText("已拥有本课程");
                    priceText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // The yuan sign is prepended to the converted amount, so the size spans can treat
            // index 0 as the sign and the rest as digits.
            String price = "\u00A5" + CommonUtils.centsToYuan(courseInfo.goodsMaxPrice);
            SpannableStringBuilder builder = new SpannableStringBuilder(price);
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#00a0ff"));
            builder.setSpan(foregroundColorSpan, 0, price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            //加粗
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 首字符为17号字体，其余为19号字体
            builder.setSpan(new AbsoluteSizeSpan(17, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(19, true), 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            priceText.setText(builder);
        }

        // Tablets skip this block: initTabletView3 never looks up headerImage, studentNumText or
        // timeEndText, so they stay null there.
        if (!DeviceUtils.isTablet()) {
            //平板暂不加载图片
            if(Util.isOnMainThread()){
                try {
                    Glide.with(this).load(courseInfo.coverHPhoto)
                            .into(headerImage);
                } catch (IllegalArgumentException e) {
                }
            }
            studentNumText.setText(courseInfo.stuCnt + "人加入学习");
            // Statuses 1 and 2 show the validity period, 3 and 4 show the past expiry date, and
            // any other status clears the text.
            switch (courseInfo.stuStatus) {
                case 1:
                    timeEndText.setText("课程有效期：" + DateUtils.formatValidity(DateUtils.formatDateOfTimestamp(courseInfo.stuExpireDate), courseInfo.isPermanent));
                    break;
                case 2:
                    timeEndText.setText("课程有效期：" + DateUtils.formatValidity(DateUtils.formatDateOfTimestamp(courseInfo.stuExpireDate), courseInfo.isPermanent));
                    break;
                case 3:
                    timeEndText.setText("已于" + DateUtils.formatDateOfTimestamp(courseInfo.stuExpireDate) + "到期");
                    break;
                case 4:
                    timeEndText.setText("已于" + DateUtils.formatDateOfTimestamp(courseInfo.stuExpireDate) + "到期");
                    break;
                default:
                    timeEndText.setText("");
                    break;
            }
        }
    }

    /**
     * Parses the page's JSON and branches on msgTag. getClientDataSync returns an object of user
     * fields; errorOccuredInH5 returns "{}"; alertView, h5Message, unknown tags and JSON parse
     * errors return "".
     */
    public String handleJsMessage(String message) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            String msgTag = jsonObject.getString("msgTag");
            if (msgTag.equals("getClientDataSync")) {
                JSONObject retObj = new JSONObject();
                // data lists the requested field names, for example ["stuId"]. UserJsonBuilder
                // fills them only when the current page shares the detail URL's host and scheme;
                // otherwise, or when the list is empty, "{}" is returned.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<String> keys = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String key = (String) jsonArray.get(i);
                    keys.add(key);
                }
                if (keys.size() > 0 && isCourseDetailPage()) {
                    UserJsonBuilder.fillFields(retObj, keys);
                }
                return retObj.toString();
            } else if (msgTag.equals("errorOccuredInH5")){
                // result is set before errorCode is read, so a message without errorCode still
                // returns "{}" after the JSONException is caught.
                result = new JSONObject().toString();
                int errorCode = jsonObject.getInt("errorCode");
                // Code 102 means the login expired. The global isLoginExpiredShown flag lets only
                // the first such error reset user data and open the login screen, even when
                // several arrive.
                if(errorCode == 102) {
                    if(!LawApplication.isLoginExpiredShown) {
                        LawApplication.isLoginExpiredShown = true;
                        LawApplication.resetUserData();
                        Intent jumpIntent = new Intent(getContext(), NewLoginActivity.class);
                        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        jumpIntent.putExtra("msg", "登录信息已过期，请重新登录");
                        startActivity(jumpIntent);
                    }
                }
            } else if (msgTag.equals("alertView")) {
                //获取h5传递得数据，弹出确认取消框
                AlertViewBean alertView = JsonUtils.fromJson(jsonObject.toString(), AlertViewBean.class);
                String title = alertView.title;
                String dismiss = alertView.cancel;
                String callback = alertView.content;
                String action = alertView.confirm;
                final String id = alertView.id;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // Any dialog still showing is dismissed first, so a new alertView replaces the old
                // one instead of stacking on it.
                if (!isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new ConfirmDialog(PUCourseActivity.this, callback, new ConfirmDialog.ConfirmListener(){

                    @Override
                    public void onConfirm() {
                        alertDialog.dismiss();
                        try {
                            // Only ids containing "H5_" get a reply. For example id "H5_1"
                            // confirmed sends
                            // {"msgTag":"alertViewBack","id":"H5_1","select":"confirm"} to the
                            // page.
                            if (id.contains("H5_")) {
                                JSONObject json = new JSONObject();
                                json.put("msgTag", "alertViewBack");
                                json.put("id", id);
                                json.put("select","confirm");
                                notifyAlertViewBack(json.toString());
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onCancel() {
                        alertDialog.dismiss();
                        try {
                            if (id.contains("H5_")) {
                                JSONObject json = new JSONObject();
                                json.put("msgTag", "alertViewBack");
                                json.put("id", id);
                                json.put("select","cancel");
                                notifyAlertViewBack(json.toString());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // An empty cancel label gives a single confirm button; otherwise both buttons are
                // labelled.
                if (TextUtils.isEmpty(dismiss)) {
                    alertDialog.setConfirmText(action);
                } else {
                    alertDialog.setButtonTexts(action, dismiss);
                }
                if (!isFinishing() && alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
                    }
                });
            } else if (msgTag.equals("h5Message")) {
               // data is itself a JSON string, parsed by Gson. Each message replaces tabItem and,
               // on phones, resizes the WebView to the page height: an offsetHeight of 1200 at
               // density 2.75 gives 3300 px.
               String data = jsonObject.getString("data");
               h5Message = new Gson().fromJson(data,H5MessageBean.class);
               tabItem = h5Message.tabItem;
               final int height = (int) h5Message.offsetHeight;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //根据h5内容设置webView高度
                        if(DeviceUtils.isPhone()) {
                            webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                                    (int)(height*density)));
                        }
                    }
                });
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the worker thread started by shareToWeChat and builds a webpage message for WeChat.
     * Toasts use a safe helper or runOnUiThread because this is not the UI thread.
     */
    public void doShare(int scene) {
        if (shareData == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showDefaultToastSafely(PUCourseActivity.this, "信息获取失败（数据为空）");
                }
            });
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        String webpageFormat;
        try {
            // shareUrl is used as a format string taking 1000 and the student id in that order. If
            // it does not match those arguments, a toast is shown and nothing is shared.
            webpageFormat = String.format(shareData.shareUrl, 1000, AppSettings.getInstance().getStuId());
        } catch (Exception ex) {
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误");
            return;
        }
        webpage.webpageUrl = webpageFormat;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        Bitmap bmp = null;
        if (shareData != null && !TextUtils.isEmpty(shareData.icon)) {
            try {
                URL iconUrl = new URL(shareData.icon);
                // try-with-resources closes the stream before scaling. If decoding yields null,
                // createScaledBitmap throws and the catch falls back to the launcher icon, as it
                // does on any download failure.
                try (InputStream input = iconUrl.openStream()) {
                    bmp = BitmapFactory.decodeStream(input);
                }
                bmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            } catch (Exception ex) {
                ex.printStackTrace();
                bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
            }
        } else {
            bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
        }
        // The bitmap is shrunk by BitmapUtils before its JPEG bytes become the message thumbnail.
        Bitmap thumBitmap =
                BitmapUtils.compressToLimit(bmp);
        msg.thumbData = BitmapUtils.toJpegBytes(thumBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fresh time-based transaction id lets each share request be told apart.
        req.transaction = timeId("webpage");
        req.message = msg;
        // The timeline message gets longTitle only; the chat message gets shortTitle plus
        // description.
        if (scene == 1) {
            msg.title = shareData.longTitle;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            msg.title = shareData.shortTitle;
            msg.description = shareData.description;
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

    /**
     * courseId defaults to 0 when the intent lacks it. On phones the share data loads
     * asynchronously, and the share button is shown only once non-null data arrives.
     */
    @Override
    protected void initData() {
        super.initData();
        courseId = getIntent().getLongExtra("courseId", 0);
        if(DeviceUtils.isPhone()) {
            ShareDataLoader shareDataLoader = ShareDataLoader.Companion.create(ShareDataType.PURCHASE_PAGE);
            shareDataLoader.resolveKey(courseId);
            shareDataLoader.loadShareData(result -> {
                shareData = result;
                if (shareData != null) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            });
        }
        //滚动回顶部
        if(scrollView != null){
            scrollView.smoothScrollTo(0,0);
        }
        // With courseId 42 the URL ends in "?stuId=<id>&channel=<channel>&courseId=42". The
        // line-switched result is kept in courseDetailUrl because isCourseDetailPage compares
        // against it.
        loadUrl = ServerUrls.getPuDetailUrl();
        loadUrl += "?stuId=" + AppSettings.getInstance().getStuId();
        loadUrl += "&channel=" + AppUtils.getChannelId(this);
        loadUrl += "&courseId=" + courseId;
        courseDetailUrl = LineUrlSwitcher.switchLineUrl(loadUrl);
        webView.loadUrl(courseDetailUrl);
        // shareToWeChat uses wxApi, so sharing depends on initData having run.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Looks up the phone views and sizes the header to 16:9 of the screen width. With width 1080,
     * pxPerUnit is 67.5 and the layout height is (int)67.5 * 9 = 603. topImgHeight stays 607.5, so
     * tabHeightAlpha is 607 / 2 = 303.
     */
    @Override
    public void initPhoneView() {
        scrollView = (ScrollViewExtend) findViewById(R.id.scrollView);
        titleLayout = (RelativeLayout) findViewById(R.id.rlTitle);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        webView = (WebView) findViewById(R.id.webView);
        typeCardView = (CardView) findViewById(R.id.cardView_type);
        fatherView = (LinearLayout) findViewById(R.id.ll_father_view);
        topFatherView = (LinearLayout) findViewById(R.id.ll_top_father_view);
        goButton = (TextView) findViewById(R.id.tv_go);
        studentNumText = (TextView) findViewById(R.id.tv_student_num);
        timeEndText = (TextView) findViewById(R.id.tv_time_end);
        topImageLayout = (RelativeLayout) findViewById(R.id.rlTopImg);
        typeOneLayout = (RelativeLayout) findViewById(R.id.rl_type_1);
        typeTwoLayout = (RelativeLayout) findViewById(R.id.rl_type_2);
        typeThreeLayout = (RelativeLayout) findViewById(R.id.rl_type_3);
        typeOneText = (TextView) findViewById(R.id.tv_type_1);
        typeTwoText = (TextView) findViewById(R.id.tv_type_2);
        typeThreeText = (TextView) findViewById(R.id.tv_type_3);
        typeOneLine = findViewById(R.id.view_type_1_line);
        typeTwoLine = findViewById(R.id.view_type_2_line);
        typeThreeLine = findViewById(R.id.view_type_3_line);

        scrollView.setOnScollChangedListener(this);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        typeOneLayout.setOnClickListener(this);
        typeTwoLayout.setOnClickListener(this);
        typeThreeLayout.setOnClickListener(this);
        // The third tab is hidden, and scrolling only ever selects tabs 1 or 2.
        typeThreeLayout.setVisibility(View.GONE);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = (int) AppUtils.getScreenWidth(this);
        int screenHeight = (int) AppUtils.getScreenHeight(this);
        float density = metrics.density;
        float pxPerUnit = (float) screenWidth / (float) 16;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, (int) pxPerUnit * 9);
        topImageLayout.setLayoutParams(lp);

        float topImgHeight = pxPerUnit * (float) 9;
        tabHeightAlpha = (int) topImgHeight / 2;
        // With density 3 (47dp = 141 px) and a 72 px status bar, tabHeight is (int)(607.5 - 141 -
        // 72) = 394.
        tabHeight = (int) (topImgHeight - AppUtils.dpToPx(this, 47.0) - ImmersionBar.getStatusBarHeight(this));

        // Works because tabNum starts at 0; it gives the first tab its highlight before any page
        // message arrives.
        selectTab(1);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void initUI() {
        super.initUI();

        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_course_pu);
            initTabletView3();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_course_pu);
            initPhoneView();
        }

        fromLessonShop = getIntent().getIntExtra("fromLessonShop", 0);

        priceText = (TextView) findViewById(R.id.tv_price);

        // onPageStarted records the URL for the bridge's host check and blocks focus until
        // onPageFinished. The wait dialog opened on the first start is closed by either
        // onPageFinished or onReceivedError.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWaitDialog();
                webView.setFocusable(true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentPageUrl = url == null ? "" : url;
                if(firstLoad) {
                    firstLoad = false;
                    showWaitDialog(true);
                }
                webView.setFocusable(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hideWaitDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // No cache is used, so each load fetches the page again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // The page reaches the bridge as JsToAndroid.prompt(jsonString).
        webView.addJavascriptInterface(new JsInterface(), "JsToAndroid");
        //设置UA
        String webUA = webView.getSettings().getUserAgentString();
        // Appends " ACAndroidClient/" plus the version name, with " ACAndroidTabClient/" added on
        // tablets, so the page can detect the app and the device type.
        webView.getSettings().setUserAgentString(webUA + (DeviceUtils.isTablet() ? " ACAndroidClient/ ACAndroidTabClient/" : " ACAndroidClient/") + AppBuildInfo.getVersionName());

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The density field used by handleJsMessage and the scroll math is set here.
        density = metrics.density;

    }

    /**
     * Loads the purchase config. On success with non-null data it stores puConfig and binds the
     * header; onError is ignored and onFailed shows the server message. puConfig.total is later
     * used as goodsId for stuStatus 0.
     */
    public void loadPuConfig() {
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getPuConfig()
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<PUConfigBean>() {
                        @Override
                        protected void onSuccess(PUConfigBean data) {
                            PUConfigBean.PUConfig puConfig = data.data;
                            if (puConfig != null) {
                                PUCourseActivity.this.puConfig = puConfig;
                                bindCourseInfo();
                            }
                        }

                        @Override
                        protected void onError(int code, String message) {

                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            ToastUtils.showDefaultToastSafely(PUCourseActivity.this, message);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * rl_type_2 scrolls to the same offset that updateTabByScroll uses as its threshold, so
     * landing there selects tab 2. tv_go can fire only after bindCourseInfo has set its listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // The share dialog is anchored to the bottom at full width. The selected item
                // index is passed straight to shareToWeChat as the scene.
                shareDialog = new ShareDialog(this, new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(int which) {
                        shareToWeChat(which);
                        shareDialog.dismiss();
                    }
                });
                Window window = shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                windowLayoutParams.y = 0;
                windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(windowLayoutParams);
                shareDialog.show();
                if(DeviceUtils.isPhone()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("stuId", "" + AppSettings.getInstance().getStuId());
                    MobclickAgent.onEvent(this, "c2_app_Discovery_STEM2_Share", params);
                }
                break;
            case R.id.rl_type_1:
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, 0);
                }
                break;
            case R.id.rl_type_2:
                if (scrollView != null && tabItem != null && tabItem.length > 1) {
                    scrollView.smoothScrollTo(0, (int) (tabItem[1] * density + tabHeight));
                }
                break;
            case R.id.tv_go:
                // 购买成功跳转到课程列表
                if ( (courseInfo.stuStatus == 2 || courseInfo.stuStatus == 4)) {
                    if (fromLessonShop == 1 && DeviceUtils.isTablet()) {  //来自平板课程列表
                        ToastUtils.showDefaultToastSafely(getContext(), "已拥有本课程");
                        return;
                    }
                    Intent intent = new Intent(this, PULessonListActivity.class);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                    if(DeviceUtils.isPhone()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("stuId", "" + AppSettings.getInstance().getStuId());
                        MobclickAgent.onEvent(this, "c2_app_Discovery_STEM2_STEM2Detail", params);
                    }
                } else {
                    Intent intent;
                    if(DeviceUtils.isPhone()) {
                        intent = new Intent(this, WebActivity.class);
                    } else {
                        intent = new Intent(this, TabWebActivity.class);
                        intent.putExtra("isBot",true);
                    }
                    // The payment URL always ends with "&goodsId=", but puConfig.total is appended
                    // only for stuStatus 0. A status-3 user therefore sends an empty goodsId.
                    // "&debug=1" is added in debug builds.
                    String payUrl = ServerUrls.getUniverseMkUrl();
                    payUrl += "?stuId=" + AppSettings.getInstance().getStuId();
                    payUrl += "&channel=" + AppUtils.getChannelId(this);
                    payUrl += "&courseId=" + courseId;
                    payUrl += "&goodsId=";
                    if (courseInfo.stuStatus == 0) {
                        payUrl += puConfig.total;
                    }
                    if (AppSettings.getInstance().isDebug()) {
                        payUrl += "&debug=1";
                    }
                    intent.putExtra("url", payUrl);
                    startActivity(intent);
                    if (courseInfo != null) {
                        if(DeviceUtils.isPhone()) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("stuId", "" + AppSettings.getInstance().getStuId());
                            if (courseInfo.stuStatus == 2 || courseInfo.stuStatus == 4) {
                                params.put("type", "1");
                            } else {
                                params.put("type", "0");
                            }
                            MobclickAgent.onEvent(this, "c2_app_Discovery_STEM2_Purchase", params);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Pauses the WebView's timers and media along with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * WXShareSuccess is a static flag read once and reset here, so the success toast and event
     * fire once per share. Every resume reloads course info, so the button and status reflect a
     * purchase made in another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isTablet()) {
            mImmersionBar.navigationBarEnable(false).init();
        } else {
            mImmersionBar.titleBar(titleLayout).navigationBarEnable(false).init();
        }

        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            if(DeviceUtils.isPhone()) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("stuId", "" + AppSettings.getInstance().getStuId());
                MobclickAgent.onEvent(this, "c2_app_Discovery_STEM2_Share_OK", params);
            }
        }
        // false makes the reload also fetch the purchase config before binding.
        loadCourseInfo(false);
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * The distance is clamped to [0, tabHeightAlpha] and the ratio rounded to two decimals. With
     * tabHeightAlpha 303 and y 150, the ratio 0.495 rounds to 0.50. That gives background alpha
     * 127 and, not being above 0.5, keeps the white icons.
     */
    @Override
    public void onScrollChanged(ScrollViewExtend scrollViewExtend, int x, int y, int oldX, int oldY, boolean clampedX, boolean clampedY) {
        //通过ScrollView上下滚动的距离计算当前所显示的真实view里面的TabView
        updateTabByScroll(y);

        int deY = 0;
        if (y < 0) {
            deY = 0;
        } else {
            if (y > tabHeightAlpha) {
                deY = tabHeightAlpha;
            } else {
                deY = y;
            }
        }
        BigDecimal b = new BigDecimal((float) deY / (float) tabHeightAlpha);
        float alpha = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        titleLayout.setBackgroundColor(Color.argb((int) (255 * alpha), 255, 255, 255));
        titleText.setAlpha(alpha);
        // Above half opacity the status bar switches to light mode, with dark icons on the now
        // white bar, and the dark back and share icons are used; below it, white icons on the
        // transparent bar.
        if (alpha > 0.5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            backButton.setImageResource(R.drawable.js_return_normal_2);
            shareButton.setImageResource(R.drawable.icon_share_g);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            backButton.setImageResource(R.drawable.js_return_normal_white);
            shareButton.setImageResource(R.drawable.icon_share);
        }

        // The card is moved only when y crosses tabHeight, and isSuspension prevents re-adding it
        // on every scroll event. Both containers are emptied first because a view can have only
        // one parent.
        if (y <= tabHeight) {
            if (isSuspension) {
                fatherView.removeAllViews();
                topFatherView.removeAllViews();
                fatherView.addView(typeCardView);
                isSuspension = false;
            }
        } else {
            if (!isSuspension) {
                fatherView.removeAllViews();
                topFatherView.removeAllViews();
                topFatherView.addView(typeCardView);
                isSuspension = true;
            }
        }
    }

    /**
     * The tablet layout wires only the back button and the buy button. There is no scroll
     * listener, tab strip or share button, and the WebView container gets 23-unit rounded corners.
     */
    public void initTabletView3() {
        goButton = findViewById(R.id.tv_go);
        webView = findViewById(R.id.webView);
        backButton = (ImageView)findViewById(R.id.iv_back);
        webViewLayout = findViewById(R.id.rl_webview);
        //画个圆角
        webViewLayout.setRound(23);
        backButton.setOnClickListener(this);
    }

    /**
     * The threshold is tabItem[1] * density + tabHeight. With 500, 3 and 394 that is 1894, so y
     * below it selects tab 1 and anything else tab 2. selectTab ignores repeats, so ordinary
     * scrolling does not restyle the tabs.
     */
    private void updateTabByScroll(int y) {
        if (tabItem != null && tabItem.length > 1 ) {
            if (y < (int)(tabItem[1]*density + tabHeight)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(1);
                    }
                });
            } else if (y >= (int)(tabItem[1]*density + tabHeight)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(2);
                    }
                });
            }
        }
    }

    /**
     * Posts the restyle to the tab's queue so the method can be called from any thread. The lock
     * covers only the posting. It applies 14sp grey text in jianti.TTF and hides the underline.
     */
    private void resetTabStyle(final TextView tab, final View line) {
        synchronized (tab) {
            tab.post(new Runnable() {
                @Override
                public void run() {
                    tab.setTextSize(14f);
                    tab.setTextColor(getResources().getColor(R.color.color_999999));
                    tab.setTypeface(FontUtil.getTypeface("jianti.TTF", LawApplication.instance));
                    line.post(new Runnable() {
                        @Override
                        public void run() {
                            line.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Applies 17sp black text in cuti.TTF. The underline update is posted from inside the tab's
     * runnable, so it runs after the restyle and copies the tab's current width before showing the
     * line.
     */
    private void highlightTab(final TextView tab, final View line) {
        synchronized (tab) {
            tab.post(new Runnable() {
                @Override
                public void run() {
                    tab.setTextSize(17f);
                    tab.setTextColor(getResources().getColor(R.color.color_000000));
                    tab.setTypeface(FontUtil.getTypeface("cuti.TTF", LawApplication.instance));
                    line.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)line.getLayoutParams();
                            params.width = tab.getWidth();
                            line.setLayoutParams(params);
                            line.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

    /**
     * isCanReloadCourseInfo is cleared before the request and set again in all three callbacks, so
     * repeated resumes do not overlap requests. true binds directly with the existing puConfig;
     * false, the value onResume passes, loads the config first.
     */
    public void loadCourseInfo(final boolean isLoadTwoInfo) {
        //判断非在请求或者还没获取
        if(isCanReloadCourseInfo) {
            isCanReloadCourseInfo = false;
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("stuId", AppSettings.getInstance().getStuId());
                params.put("channelId", AppUtils.getChannelId(this));
                RetrofitManager.getInstance().getService(StudentApi.class)
                        .getCourseInfo(courseId, params)
                        .compose(RxSchedulers.observableSchedulers())
                        .subscribe(new ApiObserver<CourseInfoBean>() {
                            @Override
                            protected void onSuccess(CourseInfoBean data) {
                                isCanReloadCourseInfo = true;
                                CourseInfoBean.CourseInfo course = data.data;
                                if (course != null) {
                                    courseInfo = course;
                                    if (isLoadTwoInfo) {
                                        bindCourseInfo();
                                    } else {
                                        loadPuConfig();
                                    }
                                }
                            }

                            @Override
                            protected void onError(int code, String message) {
                                isCanReloadCourseInfo = true;
                            }

                            @Override
                            protected void onFailed(int code, String message) {
                                isCanReloadCourseInfo = true;
                                ToastUtils.showDefaultToastSafely(PUCourseActivity.this, message);
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Compares only host and scheme, case-insensitively, so any page on the detail page's host
     * counts and path or query are ignored. Before the first onPageStarted, currentPageUrl is "",
     * whose host is null, so the result is false.
     */
    private boolean isCourseDetailPage() {
        Uri page = Uri.parse(currentPageUrl);
        Uri detail = Uri.parse(courseDetailUrl);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(detail.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(detail.getScheme());
    }

    /**
     * Called from the dialog callbacks, which run on the UI thread as WebView requires.
     * evaluateJavascript is used from API 19; older versions load a javascript: URL, which
     * discards the result.
     */
    public void notifyAlertViewBack(String message) {
        if (message != null) {
            // 以JS字符串字面量传入，避免内容中的引号破坏脚本
            if (Build.VERSION.SDK_INT > 18) {
                webView.evaluateJavascript("javascript:webapi.alertViewBack(" + JSONObject.quote(message) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            } else {
                webView.loadUrl("javascript:webapi.alertViewBack(" + JSONObject.quote(message) + ")");
            }
        }
    }
}
