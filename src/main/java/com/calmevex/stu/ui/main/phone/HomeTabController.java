/*
 * Drives the phone profile tab: it shows the student's name, portrait, coupon count, invite badge
 * and counselor card, and opens web pages or activities from each card. onCreateView inflates the
 * layout, onActivityCreated binds views and wires the first set of cards, and setupListeners wires
 * the rest, starts the first fetches and fades the header as the app bar collapses. onResume,
 * onHiddenChanged(false) and setUserVisibleHint(true) each re-run the student-info, invite and
 * counselor requests when a student id is stored, and set the status-bar style. Student data is
 * written into AppSettings, then a message through WeakHandler makes refreshHeader redraw the
 * header from those settings. Two idle flags keep at most one student-info request and one invite
 * request in flight, while coupon requests have no such guard.
 */
package com.calmevex.stu.ui.main.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;
import com.github.penfeizhou.animation.FrameAnimationDrawable;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.BaseUMFragment;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.CouponListByUsableBean;
import com.calmevex.stu.bean.GetTokenByPhoneAndSmsResultBean;
import com.calmevex.stu.bean.InviteStatusResultBean;
import com.calmevex.stu.bean.ProfileResultBean;
import com.calmevex.stu.data.models.Counselor;
import com.calmevex.stu.data.subscriber.SingleSubscriber;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity;
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage;
import com.calmevex.stu.ui.phonecheck.NewPhoneCheckActivityPhone;
import com.calmevex.stu.ui.set.CouponListActivity;
import com.calmevex.stu.ui.set.NewMyInfoPhoneActivity;
import com.calmevex.stu.ui.set.NewSetActivityPhone;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.CounselorDialogUtils;
import com.calmevex.stu.util.LearningReportLoader;
import com.calmevex.stu.util.MyFragmentUrlUtil;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.StatEventTracker;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.WeChatHelper;
import com.calmevex.stu.widget.MultiShapeView;

import app.config.AppSettings;
import app.config.ServerUrls;
import app.analytics.TrackEventBuilder;
import app.analytics2.EventBuilder;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class HomeTabController extends BaseUMFragment {
    private MultiShapeView headView;
    private TextView nameView;
    public RelativeLayout phoneCheckLayout;
    public ImageView settingsIcon;
    private RelativeLayout logisticsLayout;
    private RelativeLayout couponLayout;
    private RelativeLayout invitationLayout;
    private RelativeLayout lessonLayout;
    private RelativeLayout awardLayout;
    private RelativeLayout myTeacherLayout;
    private ImageView myTeacherIcon;
    private TextView myTeacherText;
    /**
     * Set only by the success callback of loadCounselor; the teacher card's click handler reads
     * its followType and id, and the card is hidden when followType is 0.
     */
    private Counselor counselor;
    private CustomDialog likeWechatDialog;
    private RelativeLayout likeWechatLayout;
    private RelativeLayout learningReportLayout;
    private RelativeLayout speakingLayout;
    private RelativeLayout exchangeLayout;
    /**
     * Assigned from getActivity() cast to MainPhoneActivity in onActivityCreated, and lazily in
     * the visibility callbacks when still null; the invite callback casts it back to
     * MainPhoneActivity to reach bottomNavigationBar.
     */
    private BaseActivity activity;
    /**
     * Captured in onAttach, which runs before onActivityCreated, so the version check and
     * trackPage can use it.
     */
    private Context context;
    private TextView couponCountView;
    private TextView nameTitleView;
    private MultiShapeView titleIconView;
    private FrameLayout editInfoLayout;
    private TextView debugInfoView;
    private RelativeLayout phonicsWorkLayout;
    private RelativeLayout helpFeedbackLayout;
    private CustomDialog debugWorkDialog;
    /**
     * Stays true until the first onResume or onHiddenChanged(false); only that first pass applies
     * the transparent status bar, and until then setUserVisibleHint neither changes the window nor
     * refetches.
     */
    private boolean firstShow = true;
    /**
     * Guard for fetchStudentInfo: false while a request is outstanding and set back to true on
     * success, failure, error or a thrown exception, so overlapping triggers from the lifecycle
     * callbacks start one request.
     */
    private boolean studentInfoIdle = true;
    /**
     * Guard for requestInvite with the same meaning, set back to true in each of the three network
     * callbacks.
     */
    private boolean inviteIdle = true;
    private View rootView;
    /**
     * Last value passed to setUserVisibleHint; the first-show status-bar setup runs only when this
     * is true.
     */
    private boolean visibleToUser2;
    private ImageView shareNewsIcon;
    /**
     * Receives message 1000 from fetchStudentInfo and calls refreshHeader; it holds this fragment
     * only through a weak reference.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Last non-empty coupon list from loadCouponCount, passed on to CouponListActivity; stays null
     * until a response with at least one coupon arrives.
     */
    private ArrayList<CouponListByUsableBean.CouponInfo> coupons = null;
    /**
     * Stored version info from AppSettings; its buildId is compared with the installed version
     * code to choose the settings icon.
     */
    private ProfileResultBean.VersionInfo versionInfo;
    /**
     * In-page red dot that mirrors the badge set on bottom tab 3 by the invite status.
     */
    private View redPointView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView is already inflated and every findViewById below
        // depends on that order.
        super.onActivityCreated(savedInstanceState);
        // The host must be a MainPhoneActivity or this cast throws; the field's declared type is
        // BaseActivity, which MainPhoneActivity therefore extends.
        activity = (MainPhoneActivity) getActivity();
        nameView = (TextView) rootView.findViewById(R.id.TextView_name);
        phoneCheckLayout = (RelativeLayout) rootView.findViewById(R.id.CardView_phone_check);
        settingsIcon = (ImageView) rootView.findViewById(R.id.ImageView_icon);
        headView = (MultiShapeView) rootView.findViewById(R.id.ImageView_head);
        logisticsLayout = (RelativeLayout) rootView.findViewById(R.id.CardView_logistics);
        invitationLayout = (RelativeLayout) rootView.findViewById(R.id.CardView_Invitation);
        couponLayout = (RelativeLayout) rootView.findViewById(R.id.CardView_coupon);
        lessonLayout = (RelativeLayout) rootView.findViewById(R.id.CardView_lesson);
        awardLayout = (RelativeLayout) rootView.findViewById(R.id.CardView_award);

        likeWechatLayout = (RelativeLayout) rootView.findViewById(R.id.CardViewLikeWechat);
        learningReportLayout = (RelativeLayout) rootView.findViewById(R.id.CardViewLearningReport);
        speakingLayout = (RelativeLayout) rootView.findViewById(R.id.CardViewSpeaking);
        myTeacherLayout = (RelativeLayout) rootView.findViewById(R.id.CardViewMyTeacher);

        couponCountView = (TextView) rootView.findViewById(R.id.tv_coupon_num);
        exchangeLayout = (RelativeLayout) rootView.findViewById(R.id.CardView_exchange);
        phonicsWorkLayout = (RelativeLayout) rootView.findViewById(R.id.CardView_phonics_work);
        helpFeedbackLayout = (RelativeLayout) rootView.findViewById(R.id.CardView_help_feedback);
        nameTitleView = (TextView) rootView.findViewById(R.id.tv_name_title);
        titleIconView = (MultiShapeView) rootView.findViewById(R.id.iv_title_icon);
        editInfoLayout = (FrameLayout) rootView.findViewById(R.id.fl_edit_info);
        debugInfoView = (TextView) rootView.findViewById(R.id.tvDebug);
        myTeacherIcon = (ImageView) rootView.findViewById(R.id.ivMyTeacher);
        myTeacherText = (TextView) rootView.findViewById(R.id.tvMyTeacher);

        // Outside debug builds the phonics-work card keeps whatever visibility the layout gives
        // it.
        if (AppSettings.getInstance().isDebug()) {
            phonicsWorkLayout.setVisibility(View.VISIBLE);
        }

        // Reports one tracking event whose click name depends on followType, 1 or 2 (other values
        // report nothing), then opens the counselor dialog with the loaded counselor for every
        // value.
        myTeacherLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            if (counselor.followType == 1) {
                TrackEventBuilder eventBuilder = TrackEventBuilder.obtain();
                eventBuilder.setPageName("多个页面");
                eventBuilder.setClickName("班主任");
                eventBuilder.setPosition(1);
                eventBuilder.setId((int) counselor.id);
                eventBuilder.setProject("客户端 3.9.0");
                eventBuilder.report();
            }

            if (counselor.followType == 2) {
                TrackEventBuilder eventBuilder = TrackEventBuilder.obtain();
                eventBuilder.setPageName("多个页面");
                eventBuilder.setClickName("课程顾问");
                eventBuilder.setPosition(1);
                eventBuilder.setId((int) counselor.id);
                eventBuilder.setProject("客户端 3.9.0");
                eventBuilder.report();
            }
            CounselorDialogUtils.showCounselorDialog(getChildFragmentManager(), null, null, 2, counselor);
        });

        learningReportLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            // Because the field is typed BaseActivity, this check is false only when activity is
            // null; the work done after the permission request is carried by the
            // HomeTabRefreshTask built from this fragment.
            if (activity instanceof BaseActivity) {
                activity.requestASPermission(new HomeTabRefreshTask(this));
            }

        });
        speakingLayout.setOnClickListener(v -> {
            // This card has no fast-click guard, and it does nothing when the fragment is no
            // longer attached to a context.
            if (getContext() != null) {
                String decodeUrl = MyFragmentUrlUtil.getPlayUrl();
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", decodeUrl);
                getContext().startActivity(intent);

                TrackEventBuilder eventBuilder = TrackEventBuilder.obtain();
                eventBuilder.setProject("客户端3.12.0");
                eventBuilder.setType(1);
                eventBuilder.setPageName("多个页面");
                eventBuilder.setClickName("跟读作品");
                eventBuilder.report();
            }
        });

        // A new dialog is built on each click and kept in likeWechatDialog so the button listeners
        // can dismiss it later; back and outside taps are disabled, so only the close and
        // subscribe buttons close it.
        likeWechatLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            StatEventTracker.Companion.reportOfficialAccountEvent();
            CustomDialog.Builder dialogBuilder_wx = new CustomDialog.Builder(activity);
            dialogBuilder_wx.setContentView(R.layout.dialog_go_to_like_wechat);
            dialogBuilder_wx.setWidthRes(R.dimen.DP_271);
            dialogBuilder_wx.setHeightRes(R.dimen.DP_362);
            dialogBuilder_wx.setTheme(R.style.CommProgressDialog);
            dialogBuilder_wx.setCancelable(false);
            dialogBuilder_wx.setCanceledOnTouchOutside(false);
            // The lambda reads likeWechatDialog at click time, after create() below has assigned
            // it, so it dismisses the dialog built on this same click.
            dialogBuilder_wx.setClickListener(R.id.ivClose, dialogView -> likeWechatDialog.dismiss());
            dialogBuilder_wx.setClickListener(R.id.btnGoToLikeWechat, dialogView -> {
                likeWechatDialog.dismiss();
                StatEventTracker.Companion.reportSubscribeEvent();
                // Subscription uses the template id stored in AppSettings, after the dialog is
                // closed and the subscribe event is reported.
                WeChatHelper.Companion.requestSubscribe(activity, AppSettings.getInstance().getWechatTemplateId());
            });
            likeWechatDialog = dialogBuilder_wx.create();
            likeWechatDialog.show();
        });
        //帮助与反馈
        helpFeedbackLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            String decodeUrl = MyFragmentUrlUtil.getFeedbackUrl();
            // The page event is sent before the feedback page starts; trackPage sends it only on
            // phones.
            trackPage("c2_app_My_Help");
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", decodeUrl);
            startActivity(intent);
        });

        lessonLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            trackPage("c2_app_My_CourseDetails");
            // Opens the course-detail report page in WebActivity, the same host used for every URL
            // card here.
            String url = MyFragmentUrlUtil.getReportUrl();
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        });

        awardLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            trackPage("c2_app_My_DiamondDetails");

            // Opens the diamond record page; like the other URL cards it relies on the fast-click
            // guard to avoid stacking duplicate pages.
            String decodeUrl = MyFragmentUrlUtil.getRecordUrl();
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", decodeUrl);
            startActivity(intent);
        });

        phonicsWorkLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            // The dialog is kept in debugWorkDialog because the sure listener looks up the
            // EditText through its contentView when clicked.
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setCanceledOnTouchOutside(false);
            builder.setContentView(R.layout.dialog_ac_debug_work);
            builder.setWidthRes(R.dimen.DP_274);
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.setTheme(R.style.CommProgressDialog);
            builder.setClickListener(R.id.tv_cancel, dialogView -> debugWorkDialog.dismiss());
            // The sure handler never dismisses the dialog, so it stays open behind the launched
            // activity until cancel is pressed.
            builder.setClickListener(R.id.tv_sure, dialogView -> {
                try {
                    EditText editText = (EditText) debugWorkDialog.contentView.findViewById(R.id.EditText);
                    //没有输入workId不能跳
                    String lessonId = editText.getText().toString();
                    // An empty input does nothing. Otherwise a single-section list is built with
                    // an empty title, the entered id and type 108, and handed to SystemSectionActivity.
                    if (!TextUtils.isEmpty(lessonId)) {
                        Intent it = new Intent(activity, SystemSectionActivity.class);
                        ArrayList list = new ArrayList<SectionPage>();
                        SectionPage bean = new SectionPage();
                        bean.title = "";
                        bean.sectionId = lessonId;
                        bean.type = 108;
                        list.add(bean);
                        it.putParcelableArrayListExtra("sectionList", list);
                        startActivity(it);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            debugWorkDialog = builder.create();
            // Showing a dialog on a finishing activity is skipped, so the dialog is built but
            // never shown in that case.
            if (!activity.isFinishing()) {
                debugWorkDialog.show();
            }
        });

        // Target of the invite picture that requestInvite loads with Glide.
        shareNewsIcon = (ImageView) (rootView.findViewById(R.id.iv_share_news));

        redPointView = (View) rootView.findViewById(R.id.viewRedPoint);
        versionInfo = AppSettings.getInstance().getVersionInfo();
        if (versionInfo != null) {
            // Red icon when the server build is newer: buildId 120 against version code 118 gives
            // the red icon, while 118 against 118 gives the plain one. With no stored version info
            // the icon keeps its layout image.
            if (versionInfo.buildId > LawApplication.getVersionCode(context)) {
                settingsIcon.setImageResource(R.drawable.icon_set_red);
            } else {
                settingsIcon.setImageResource(R.drawable.icon_set);
            }
        }

        // Must run last: it uses the views bound above and starts the first network requests.
        setupListeners();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as a field because trackPage and the version check need a context even when
        // getContext() is not consulted.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view
        // itself; rootView is kept for the lookups in onActivityCreated and setupListeners.
        rootView = inflater.inflate(R.layout.fragment_tab_my, container, false);
        return rootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Called when a fragment transaction shows or hides this tab; only the shown case does
        // work.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadCouponCount(1);
            // 第一次显示时，状态栏置为透明且文字颜色为白色
            if (firstShow) {
                firstShow = false;
                if (visibleToUser2) {
                    try {
                        // On API 23 and up the window drops translucent status, draws the bar
                        // background itself, makes it transparent and lays content out beneath it.
                        // Any exception, such as a null activity, is swallowed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (activity == null) {
                                activity = (MainPhoneActivity) getActivity();
                            }
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // A positive student id means a student is stored; for 0 or less the three fetches are
            // skipped and the header keeps its stored values.
            if (AppSettings.getInstance().getStuId() > 0) {
                fetchStudentInfo(AppSettings.getInstance().getStuId());
                requestInvite(AppSettings.getInstance().getStuId(), false);
                loadCounselor();
            }
            // Applied on every show: light status-bar text through ImmersionBar, leaving the
            // navigation bar untouched.
            ImmersionBar.with(this).statusBarDarkFont(false).navigationBarEnable(false).init();
        }
    }

    @Override
    public void onResume() {
        // Performs the same steps as onHiddenChanged(false); both can run for one appearance, and
        // the idle flags keep the student-info and invite requests from doubling, while coupon
        // loading runs each time.
        super.onResume();
        loadCouponCount(1);
        // 第一次显示时，状态栏置为透明且文字颜色为白色
        if (firstShow) {
            firstShow = false;
            if (visibleToUser2) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (activity == null) {
                            activity = (MainPhoneActivity) getActivity();
                        }
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                } catch (Exception e) {
                }
            }
        }
        if (AppSettings.getInstance().getStuId() > 0) {
            fetchStudentInfo(AppSettings.getInstance().getStuId());
            requestInvite(AppSettings.getInstance().getStuId(), false);
            loadCounselor();
        }
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarEnable(false).init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called by pager-style hosts; the value is saved first so onResume and onHiddenChanged
        // can consult it on the first show.
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser2 = isVisibleToUser;
        try {
            if (!firstShow) {
                if (activity == null) {
                    activity = (MainPhoneActivity) getActivity();
                }
                // After the first show, becoming visible sets the stable full-screen layout, while
                // becoming hidden adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the next tab gets dark
                // status-bar icons.
                if (isVisibleToUser) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
            }
        } catch (Exception e) {

        }
        // Refetches only when visible, past the first show and with a stored student id; the idle
        // flags skip a request already in flight.
        if (!firstShow && isVisibleToUser && AppSettings.getInstance().getStuId() > 0) {
            fetchStudentInfo(AppSettings.getInstance().getStuId());
            requestInvite(AppSettings.getInstance().getStuId(), false);
            loadCounselor();
        }
    }

    /**
     * Redraws the header from AppSettings, so it reflects whatever fetchStudentInfo last stored;
     * it runs through WeakHandler.
     */
    private void refreshHeader() {
        if (AppSettings.getInstance().isDebug()) {
            debugInfoView.setVisibility(View.VISIBLE);
            // Host codes 1 to 4 each map to a label; any other value leaves the label empty but
            // the debug line is still written.
            int host = AppSettings.getInstance().getHost();
            String hostLabel = "";
            switch (host) {
                case 1:
                    hostLabel = "正式服";
                    break;

                case 2:
                    hostLabel = "预发服";
                    break;

                case 3:
                    hostLabel = "开发服";
                    break;

                case 4:
                    hostLabel = "测试服";
                    break;
            }
            // The debug line joins phone, student id, host label and channel with semicolons.
            debugInfoView.setText(AppSettings.getInstance().getPhone() + "; " + AppSettings.getInstance().getStuId() + "; " + hostLabel + "; " + AppUtils.getChannelName(getContext()));
        }
        nameView.setText("Hi," + AppSettings.getInstance().getEnName());
        nameTitleView.setText(AppSettings.getInstance().getEnName());

        // Glide is used only while the fragment is added, on the main thread and with an activity;
        // exceptions from Glide.with are swallowed so a detached fragment skips the image update.
        if (isAdded() && Util.isOnMainThread() && getActivity() != null) {
            try {
                Glide.with(getActivity()).load(AppSettings.getInstance().getPortrait()).placeholder(R.drawable.img_student).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(headView);
                Glide.with(getActivity()).load(AppSettings.getInstance().getPortrait()).placeholder(R.drawable.img_student).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(titleIconView);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Called from onActivityCreated once the views are bound; it starts the first data requests,
     * sets the greeting and click handlers, loads the portrait and installs the app-bar collapse
     * animation.
     */
    public void setupListeners() {

        if (AppSettings.getInstance().getStuId() > 0) {
            fetchStudentInfo(AppSettings.getInstance().getStuId());
            requestInvite(AppSettings.getInstance().getStuId(), false);
            loadCounselor();
        }
        nameView.setText("Hi," + AppSettings.getInstance().getEnName());
        // 邀请新用户
        invitationLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            trackPage("c2_app_My_Invitation");

            // Passing true makes the invite callback open the invite page; if an invite request is
            // already in flight the guard returns and this click opens nothing.
            requestInvite(AppSettings.getInstance().getStuId(), true);
        });

        // 优惠券
        couponLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            trackPage("c2_app_My_Coupon");

            Intent intent = new Intent(activity, CouponListActivity.class);
            // The coupon list is attached only when at least one coupon was loaded; otherwise
            // CouponListActivity starts with no couponInfos extra.
            if (coupons != null && coupons.size() > 0) {
                intent.putExtra("couponInfos", coupons);
            }
            startActivity(intent);
        });

        // 物流
        logisticsLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            Intent intent = new Intent(activity, WebActivity.class);
            String url = ServerUrls.getLogisticsUrl();
            intent.putExtra("url", url);
            startActivity(intent);
            trackPage("c2_app_My_Express");
        });

        // 一键诊断
        phoneCheckLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            Intent intent = new Intent(getActivity(), NewPhoneCheckActivityPhone.class);
            // Started for a result with request code 0.
            startActivityForResult(intent, 0);
            trackPage("c2_app_My_DeviceTest");
        });

        // 设置
        settingsIcon.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            Intent intent = new Intent(activity, NewSetActivityPhone.class);
            startActivity(intent);
            trackPage("c2_app_My_Settings");
        });

        //积分兑换
        exchangeLayout.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            Intent intent = new Intent(activity, WebActivity.class);
            String url = MyFragmentUrlUtil.getConvertCodeUrl();
            intent.putExtra("url", url);
            startActivity(intent);
            trackPage("c2_app_My_Redeem");
        });

        // Same portrait loading as refreshHeader, using RESOURCE disk caching and the student
        // placeholder until the image arrives.
        if (Util.isOnMainThread() && getActivity() != null) {
            try {
                Glide.with(getActivity()).load(AppSettings.getInstance().getPortrait()).placeholder(R.drawable.img_student).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(headView);
                Glide.with(getActivity()).load(AppSettings.getInstance().getPortrait()).placeholder(R.drawable.img_student).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(titleIconView);
            } catch (Exception e) {

            }
        }

        // The name view's listener is the one path to profile editing; the four views below
        // forward to it through callOnClick, so they share its fast-click guard and tracking.
        nameView.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            startActivity(new Intent(getActivity(), NewMyInfoPhoneActivity.class));
            trackPage("c2_app_My_InfoEdit");
        });

        headView.setOnClickListener(v -> {
            nameView.callOnClick();
        });

        editInfoLayout.setOnClickListener(v -> {
            nameView.callOnClick();
        });

        nameTitleView.setOnClickListener(v -> {
            nameView.callOnClick();
        });

        titleIconView.setOnClickListener(v -> {
            nameView.callOnClick();
        });

        // The listener below fades between the large name area and the small title as the bar
        // collapses.
        AppBarLayout appBarLayout = rootView.findViewById(R.id.app_bar);

        // Here ratio is |verticalOffset| divided by the total scroll range, so it runs from 0 to 1.
        // With a range of 400 and verticalOffset = -300, ratio is 0.75, which puts the title alpha
        // at (0.75 - 0.5) * 2 = 0.5. With verticalOffset = -100, ratio is 0.25, which puts the name
        // and edit alpha at 1 - 0.5 = 0.5.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
            // Made a float so the division gives a fraction instead of integer division.
            float totalScrollRange = layout.getTotalScrollRange() * 1.0f;
            //计算折叠的比例，0是完全展开，1是完全折叠
            float ratio = Math.abs(verticalOffset) / totalScrollRange;

            // Offsets in (0, 0.1] change nothing and leave views as last set; an exact 0 (fully
            // expanded) falls through to the else branch with alpha 1.
            if (ratio > 0 && ratio <= 0.1) {
                return;
            }
            // Above half collapse the title fades in from 0 to 1 and the name and edit area are
            // gone; at or below half the title is gone and the name and edit area fade from 1 down
            // to 0.
            if (ratio > 0.5) {
                //折叠超过一半时，显示头部标题
                float realRatio = (ratio - 0.5f) * 2;
                nameTitleView.setAlpha(realRatio);
                nameTitleView.setVisibility(View.VISIBLE);
                nameView.setAlpha(0f);
                nameView.setVisibility(View.GONE);
                editInfoLayout.setAlpha(0f);
                editInfoLayout.setVisibility(View.GONE);
            } else {
                nameTitleView.setAlpha(0f);
                nameTitleView.setVisibility(View.GONE);
                float realRatio = 1 - (ratio * 2);
                nameView.setAlpha(realRatio);
                nameView.setVisibility(View.VISIBLE);
                editInfoLayout.setAlpha(realRatio);
                editInfoLayout.setVisibility(View.VISIBLE);
            }
            // The small icon appears only at exactly full collapse; INVISIBLE keeps its layout
            // space otherwise.
            titleIconView.setVisibility((ratio == 1.0f) ? View.VISIBLE : View.INVISIBLE);
        });
    }

    private void loadCounselor() {
        // singleIoMain moves the request off the main thread and delivers the result on it, so the
        // callback can touch views.
        RetrofitManager.getInstance()
                .getService(StudentApi.class)
                .getCounselor()
                .compose(RxSchedulers.singleIoMain())
                .subscribe(new SingleSubscriber<Counselor>() {
                    @Override
                    protected void onRequestSuccess(Counselor data) {
                        counselor = data;
                        // followType 0 hides the card, 2 shows the teacher label and icon, and any
                        // other value, 1 included, shows the study-designer label and icon.
                        if (data.followType == 0) {
                            myTeacherLayout.setVisibility(View.GONE);
                        } else if (data.followType == 2) {
                            myTeacherIcon.setImageResource(R.drawable.icon_my_teacher);
                            myTeacherText.setText("我的班主任");
                            myTeacherLayout.setVisibility(View.VISIBLE);
                        } else {
                            myTeacherIcon.setImageResource(R.drawable.icon_my_study_designer);
                            myTeacherText.setText("我的学习规划师");
                            myTeacherLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                    }
                });
    }

    //学习报告：有报告id时打开对应报告，否则打开默认页面
    final void loadShareUrl() {
        // The loader reports a report id asynchronously; a positive id opens that report's page,
        // while 0 or a negative id opens the default home page.
        LearningReportLoader.loadReportId(getActivity(), new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                if (integer > 0) {
                    openUrl(MyFragmentUrlUtil.getPageUrl(integer));
                } else {
                    openUrl(MyFragmentUrlUtil.getHomeUrl());
                }
                return null;
            }
        });
    }

    /**
     * 是否被邀请
     */
    @SuppressWarnings("unchecked")
    public void requestInvite(long id, boolean isJump) {
        // Returns at once while a previous invite request is pending, so concurrent calls,
        // including a user tap with isJump true, are dropped.
        if (!inviteIdle) {
            return;
        }
        inviteIdle = false;
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            // The student id is sent as referrerId, and the same id fills the invite URL below.
            param.put("referrerId", id);
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getInviteStatus(param)
                    .compose(RxSchedulers.ioMain())
                    .subscribe(new ApiObserver<InviteStatusResultBean>() {
                        @Override
                        protected void onSuccess(InviteStatusResultBean data) {
                            inviteIdle = true;
                            if (data != null && data.data != null) {
                                // Status 1 sets the badge on bottom tab 3 and shows the red dot; 0
                                // or 2 clears both; any other value leaves them as they are. Both
                                // changes need bottomNavigationBar to be non-null.
                                switch (data.data.awardStatus) {
                                    case 1:
                                        // 显示红点
                                        if (((MainPhoneActivity) activity).bottomNavigationBar != null) {
                                            ((MainPhoneActivity) activity).bottomNavigationBar.onTabStateChanged(3, true);
                                            redPointView.setVisibility(View.VISIBLE);
                                        }
                                        break;

                                    case 0:
                                    case 2:
                                        if (((MainPhoneActivity) activity).bottomNavigationBar != null) {
                                            ((MainPhoneActivity) activity).bottomNavigationBar.onTabStateChanged(3, false);
                                            redPointView.setVisibility(View.GONE);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                                if (getContext() != null) {
                                    String url = data.data.invitePictureUrl;
                                    // skipMemoryCache(true) makes each load decode a new drawable,
                                    // so the loop limit set below applies to a fresh animation
                                    // each time.
                                    Glide.with(getContext()).load(url).listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // 动图只播放一次
                                            if (resource.getClass() == APNGDrawable.class) {
                                                ((APNGDrawable) resource).reset();
                                                ((APNGDrawable) resource).setLoopLimit(1);
                                            } else if (resource.getClass() == GifDrawable.class) {
                                                ((GifDrawable) resource).setLoopCount(1);
                                            } else if (resource.getClass() == FrameAnimationDrawable.class) {
                                                ((FrameAnimationDrawable) resource).setLoopLimit(1);
                                            }
                                            // Returning false lets Glide still place the drawable
                                            // into shareNewsIcon. The class checks use exact
                                            // equality, so subclasses of these drawables keep
                                            // their default looping.
                                            return false;
                                        }
                                    }).skipMemoryCache(true).into(shareNewsIcon);
                                }
                                // 保存邀请推送地址
                                if (!TextUtils.isEmpty(data.data.mayReferralAppPushUrl)) {
                                    // An empty push URL leaves the previously stored invite URL in
                                    // place.
                                    AppSettings.getInstance().setInviteUrl(data.data.mayReferralAppPushUrl);
                                }

                                // 用户点击进行跳转
                                if (isJump) {
                                    Intent intent = new Intent(activity, WebActivity.class);
                                    // Each %d in the template is replaced with the id, so a
                                    // template ending in id=%d with id 42 becomes id=42.
                                    String url = data.data.mayReferralUrl.replace("%d", id + "");
                                    intent.putExtra("url", url);
                                    intent.putExtra("isInvite", true);
                                    startActivity(intent);
                                }
                            }
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            inviteIdle = true;
                            // Failures show the server message as a toast, while transport errors
                            // only release the guard.
                            ToastUtils.showDefaultToastSafely(activity, msg);
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            inviteIdle = true;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void fetchStudentInfo(long id) {
        if (!studentInfoIdle) {
            return;
        }
        // Set before the request starts and cleared in every exit path, including the catch below.
        studentInfoIdle = false;
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getStuUser(id)
                    .compose(RxSchedulers.ioMain())
                    .subscribe(new ApiObserver<GetTokenByPhoneAndSmsResultBean>() {
                        @Override
                        protected void onSuccess(GetTokenByPhoneAndSmsResultBean data) {
                            studentInfoIdle = true;
                            if (data != null && data.data != null) {

                                AppSettings.getInstance().setCnName(data.data.cnName);
                                AppSettings.getInstance().setEnName(data.data.enName);
                                // Overwrites the stored student id, which every later fetch in
                                // this fragment reads.
                                AppSettings.getInstance().setStuId(data.data.id);
                                AppSettings.getInstance().setTraceId(data.data.traceId);
                                AppSettings.getInstance().setPortrait(data.data.portrait);
                                AppSettings.getInstance().setMvpCnt(data.data.mvpCnt);
                                AppSettings.getInstance().setAwardCnt(data.data.awardCnt);
                                AppSettings.getInstance().setHasLessonCnt(data.data.hasLessonCnt);
                                AppSettings.getInstance().setBirDate(data.data.birDate);
                                AppSettings.getInstance().setSex(data.data.sex);
                                AppSettings.getInstance().setAchievePointCnt(data.data.achievePointCnt);
                                // The header is redrawn through the handler only after all fields
                                // are stored, so refreshHeader reads the complete new values.
                                handler.sendEmptyMessage(1000);
                            }
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            studentInfoIdle = true;
                            ToastUtils.showDefaultToastSafely(activity, msg);
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            studentInfoIdle = true;
                        }
                    });
        } catch (Exception e) {
            // Resets the guard if building or subscribing throws, so later calls are not blocked.
            studentInfoIdle = true;
            e.printStackTrace();
        }
    }

    /**
     * No in-flight guard, so each lifecycle trigger sends its own request; callers here always
     * pass 1.
     */
    public void loadCouponCount(int usable) {
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("usable", usable);
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .listUsableCoupons(param)
                    .compose(RxSchedulers.ioMain())
                    .subscribe(new ApiObserver<CouponListByUsableBean>() {
                        @Override
                        protected void onSuccess(CouponListByUsableBean data) {
                            // Only a non-empty list updates the view: 3 coupons show "3张". An
                            // empty or missing list leaves the previous count and coupons
                            // unchanged.
                            if (data != null && data.data != null && data.data.size() > 0) {
                                int size = data.data.size();
                                couponCountView.setText(size + "张");
                                coupons = data.data;
                            }
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            // A failure shows a toast; an error changes nothing.
                            ToastUtils.showDefaultToastSafely(activity, msg);
                        }

                        @Override
                        protected void onError(int code, String msg) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUrl(String url) {
        // Returns when the host activity is finishing, and also skips a null or empty URL, so the
        // report loader can call this late without starting a page.
        if (activity.isFinishing()) {
            return;
        }
        if (getContext() != null && url != null && !url.isEmpty()) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("url", url);
            getContext().startActivity(intent);
        }
    }

    /**
     * Holds the fragment weakly, so a queued message does not keep it alive; a collected fragment
     * makes the message a no-op.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<HomeTabController> activityRef;

        public WeakHandler(HomeTabController objectWeakReference) {
            activityRef = new WeakReference<HomeTabController>(objectWeakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeTabController homeTabFragment = activityRef.get();
            if (homeTabFragment == null) {
                return;
            }
            // Only message 1000 is handled, and it triggers refreshHeader; other codes are
            // ignored.
            switch (msg.what) {
                case 1000:
                    // 更新信息
                    homeTabFragment.refreshHeader();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 页面埋点
     */
    private void trackPage(String pageName) {
        // Page events are sent only on phones; the builder uses the context captured in onAttach
        // and attaches the student id.
        if (DeviceUtils.isPhone()) {
            EventBuilder builder = EventBuilder.create(context, null);
            builder.setEventName(pageName);
            builder.setStuId();
            builder.send();
        }
    }
}
