/*
 * Shows one course's lessons for the signed-in student, as a vertical list with a fading title bar
 * on phones and a horizontal card strip with a purchase and expiry panel on tablets. Lessons load
 * page by page through loadLessonList, which appends to the shared lessons list and advances
 * pageNum; refreshLessonList reloads every page loaded so far in one request on each later resume.
 * loadStudentLesson fetches the student's course record on each resume and feeds the header or
 * tablet panel. Overlapping requests are held off by the isLoading, isStudentLoading and
 * isTracking flags, where each callback resets its flag. On phones, the share button builds a
 * WeChat webpage message on a worker thread.
 */
package com.calmevex.stu.ui.lesson.ngk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.LessonLisetBean;
import com.calmevex.stu.bean.NGK_NASAGoodsInfoBean;
import com.calmevex.stu.bean.StudentLessonBean;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.data.requestparam.UpdateCourseClick;
import com.calmevex.stu.data.models.basicdatamapper.AppointType;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.ngk.timechange.pad.NGKTimeChangeActivityPad;
import com.calmevex.stu.ui.lesson.ngk.timechange.phone.NGKTimeChangeActivityPhone;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.util.CloudAnimUtil;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.soundeffect.MultiFunctionTextView;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.core.common.log.Logger;
import app.config.AppSettings;
import app.config.ServerUrls;
import app.share.data.ShareDataType;
import app.share.data.ShareDataLoader;
import app.analytics.TrackEventBuilder;
import app.net.StudentApi;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.ui.dialog.ShareDialog;

import kotlin.Unit;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NGKLessonListActivity extends BaseActivity implements View.OnClickListener {
    private ShareDialog shareDialog;
    private AppShareData shareData;
    
    /**
     * WeChat SDK handle, created and registered in initData. startShare and shareToWeChat need it,
     * so it must exist before the share dialog can be opened.
     */
    private IWXAPI api;
    
    private RelativeLayout rlTitle;
    private ImageView ivBack, ivShare;
    private RecyclerView rvList;
    private LinearLayout ll_no_lesson;
    private TextView tv_title;
    private LessonListAdapter lessonAdapter;
    private LessonPadListAdapter lessonAdapterPad;
    
    private TextView tv_total;
    private RecyclerView recyclerView_ngk;
    private ImageView ImageView_back;
    private TextView TextView_change_level;
    private RelativeLayout RelativeLayout_more;
    private TextView TextView_one, TextView_two;
    private TextView TextView_level;
    private TextView TextView_buy;
    private TextView TextView_expireDate;
    private TextView TextView_buy_2;
    private ImageView ivH5Entrance;
    private TextView tv_course_name;
    private RelativeLayout rlLevelAndTime;
    private MultiFunctionTextView tvPlan;
    
    /**
     * True while a paging request from loadLessonList is in flight. The scroll listener and
     * onLastItemBound test it before they advance pageNum, so one page is requested at a time.
     */
    private boolean isLoading = false;
    private boolean isStudentLoading = true;

    /**
     * Every lesson loaded so far, in page order. The tablet adapter is built on this list and is
     * notified after each change, while the phone adapter gets the same rows through appendLessons
     * and setLessons.
     */
    private ArrayList<LessonLisetBean.LessonInfo> lessons = new ArrayList<>();
    private StudentLessonBean.StudentLesson studentLesson;
    
    /**
     * Lesson count reported by the server. Paging stops once lessons.size() reaches it, and the
     * headers show it as the number of lessons held.
     */
    private int total = 0;
    /**
     * Highest page requested, starting at 1. It goes up before each paging request and falls back
     * through rollBackPage when that request fails.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    
    /**
     * Read from the intent in initData, where a missing extra leaves 0; loadLessonList and
     * refreshLessonList send it only when it is positive.
     */
    private long courseId = 0;

    private boolean isFirstResume = true;
    private NGK_NASAGoodsInfoBean.GoodsInfo goodsInfo;

    // guide 页相关
    private FrameLayout flGuide;
    private ImageView iv_guide_1, iv_guide_2, iv_guide_3;
    
    /**
     * 跳转课程计划
     */
    private void openStudyPlanPage() {
        // Resetting to page 1 means the refresh on return reloads only the first pageSize rows, so
        // the list shrinks back to one page and paging starts again from page 2.
        pageNum = 1;
        Intent intent;
        if (DeviceUtils.isPhone()) {
            intent = new Intent(this, WebActivity.class);
        } else {
            intent = new Intent(this, TabWebActivity.class);
        }
        intent.putExtra("isFull", true);
        intent.putExtra("url", ServerUrls.getClassRegularPlanUrl(courseId));
        intent.putExtra("titleStr", "学习计划");
        startActivity(intent);
    }

    /**
     * 购买课程
     */
    private void purchaseCourse() {
        // The goods record is cached after the first successful fetch, so later taps open the
        // purchase page at once without asking the server again.
        if (null != goodsInfo) {
            openPurchaseWeb();
        } else {
            requestGoodsInfo();
        }
    }
    
    @Override
    protected void initData() {
        super.initData();

        // The course id must be set before the share key, the lesson request and the student
        // request use it.
        courseId = getIntent().getLongExtra("courseId", 0);
        if (DeviceUtils.isPhone()) {
            ShareDataLoader loader = ShareDataLoader.Companion.create(ShareDataType.COURSE_LIST);
            loader.resolveKey(courseId);
            // The callback hands back a Kotlin lambda result, so Unit.INSTANCE is returned. The
            // share icon stays hidden whenever no share data comes back.
            loader.loadShareData(shareData -> {
                this.shareData = shareData;

                // 判断是否有分享
                if (this.shareData != null) {
                    ivShare.setVisibility(View.VISIBLE);
                } else {
                    ivShare.setVisibility(View.GONE);
                }

                return Unit.INSTANCE;
            });
        }

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        // 请求课程列表
        loadLessonList(AppSettings.getInstance().getStuId(), pageNum);

        // The data step sets up adapters on the RecyclerViews found by the matching initPhoneView
        // or initTabletView, so the view step must already have run.
        if (DeviceUtils.isTablet()) {
            initTabletData();
        } else {
            initPhoneData();
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void initUI() {
        super.initUI();

        // Tablets are locked to sensor landscape with the pad layout and the cloud entry
        // animation; phones are locked to portrait.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.activity_ngk_lesson_list_pad);
            CloudAnimUtil.playCloudEnterAnim(this, getIntent(), null);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_ngk_lesson_list);
        }

        if (DeviceUtils.isTablet()) {
            initTabletView();
        } else {
            initPhoneView();
        }
    }

    @Override
    public void onBackPressed() {
        // While the tablet guide overlay is visible, back is swallowed, so the user has to tap
        // through all three guide images to leave it.
        if (null != flGuide && flGuide.getVisibility() == View.VISIBLE) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_share:
                // The fast-click guard keeps a double tap from stacking two dialogs and reporting
                // the share click twice.
                if (AppUtils.isFastClick()) return;
    
                TrackEventBuilder trackEventBuilder = TrackEventBuilder.obtain();
                trackEventBuilder.setProject("客户端3.12.0");
                trackEventBuilder.setType(1);
                trackEventBuilder.setPageName("移动端课程列表页");
                trackEventBuilder.setClickName("分享");
                trackEventBuilder.report(); //上报数据
    
                // The dialog reports the chosen channel index, which goes straight to startShare;
                // shareToWeChat maps 1 to the timeline and any other value to a chat.
                shareDialog = new ShareDialog(this, pos -> {
                    startShare(pos);
                    shareDialog.dismiss();
                });
                // The window is pinned to the bottom edge at full width, so the dialog shows as a
                // bottom sheet.
                Window window = shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = 0;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
    
                shareDialog.show();
                break;
            case R.id.ivH5Entrance:
                // The entrance needs a loaded student record with a non-empty link.
                // updatePhoneHeader and updatePadInfo also hide the icon when that link is empty.
                if (studentLesson == null) return;
                if (TextUtils.isEmpty(studentLesson.entranceLinkUrl))return;
                if (DeviceUtils.isPhone()) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", studentLesson.entranceLinkUrl);
                    startActivity(intent);
                    
                    HashMap<String , String> umeng = new HashMap<>();
                    umeng.put("stuId", AppSettings.getInstance().getStuId() + "");
                    MobclickAgent.onEvent(this, "c2_app_NGKDetail_Cashback", umeng);
                } else {
                    Intent intent = new Intent(this, TabWebActivity.class);
                    intent.putExtra("url", studentLesson.entranceLinkUrl);
                    intent.putExtra("isFull", true);
                    startActivity(intent);
                }
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // 沉浸式
        if (DeviceUtils.isTablet()) {
            mImmersionBar.titleBar(findViewById(R.id.rlTitle)).transparentNavigationBar().init();
        } else {
            mImmersionBar.titleBar(findViewById(R.id.rlTitle)).navigationBarEnable(false).init();
        }

        // WXEntryActivity sets this static flag after a successful share. Clearing it here makes
        // the success toast and event fire once per share, on the first resume after returning.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;

            if (DeviceUtils.isPhone()) {
                HashMap<String , String> umeng = new HashMap<>();
                umeng.put("stuId", AppSettings.getInstance().getStuId() + "");
                MobclickAgent.onEvent(this, "c2_app_NGKDetail_Share_OK", umeng);
            }
        }
        
        // 学生信息,课时信息
        loadStudentLesson(courseId);

        // The first resume is skipped because initData has already asked for page 1. Later resumes
        // reload everything up to pageNum in one request.
        if (!isFirstResume) {
            refreshLessonList(AppSettings.getInstance().getStuId(), pageNum);
        }

        isFirstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the in-flight mark on pause, so a request that was still outstanding when the
        // user left cannot block the reload on the next resume.
        isStudentLoading = true;
    }
    
    @Override
    public void initPhoneData() {
        lessonAdapter = new LessonListAdapter(this);

        lessonAdapter.setListener(new LessonListAdapter.OnLessonActionListener() {
            @Override
            public void onLessonClick(LessonLisetBean.LessonInfo info) {
                // A network type of -1 is treated as offline; the tap stops with a toast and no
                // page opens.
                if (getNetType() == -1) {
                    Toast.makeText(NGKLessonListActivity.this, "网络开小差了", Toast.LENGTH_LONG).show();
                    return;
                }
                // The detail page needs the course type from the student record, so taps before
                // loadStudentLesson has returned are ignored.
                if (studentLesson == null) return;
                
                if (AppUtils.isFastClick()) {
                    return;
                }
                
                Intent intent = new Intent(getContext(), LessonDetailActivityPhone.class);
                intent.putExtra("courseType", studentLesson.courseType);
                intent.putExtra("courseDetailId", info.courseDetailId);
                intent.putExtra("classSchId", info.classSchId);

                startActivity(intent);

                if (DeviceUtils.isPhone()) {
                    HashMap<String , String> umeng = new HashMap<>();
                    umeng.put("stuId", AppSettings.getInstance().getStuId() + "");
                    umeng.put("classSchId", info.classSchId + "");
                    umeng.put("level", info.courseDetailLevel + "");
                    MobclickAgent.onEvent(NGKLessonListActivity.this, "c2_app_NGKDetail_ClassDetail", umeng);
                }
            }

            @Override
            public void onLevelClick() {
                if (AppUtils.isFastClick()) return;
                
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> umeng = new HashMap<>();
                    umeng.put("stuId", AppSettings.getInstance().getStuId() + "");
                    if (null != studentLesson) {
                        umeng.put("level", studentLesson.stuLevel + "");
                    }
                    MobclickAgent.onEvent(NGKLessonListActivity.this, "c2_app_NGKDetail_SwitchLevel", umeng);
                }
                Intent intent = new Intent(NGKLessonListActivity.this, NGKChangeLevelActivity.class);
                startActivity(intent);
            }
            
            @Override
            public void onPlanClick() {
                openStudyPlanPage();
            }
            
            @Override
            public void onTimeClick() {
                if (AppUtils.isFastClick()) return;
                
                if (studentLesson != null) {
                    Intent intent = new Intent(NGKLessonListActivity.this, NGKTimeChangeActivityPhone.class);
                    intent.putExtra("courseId", studentLesson.courseId);
                    startActivity(intent);
                }
            }
        });

        // Fixed size is declared because appended lessons change only the adapter's contents and
        // not the RecyclerView's own bounds.
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvList.setHasFixedSize(true);
        rvList.setAdapter(lessonAdapter);

        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Worked example of the trigger with pageSize 10: itemCount 20, six children on
                // screen and first visible position 9 give 20 - 6 = 14 <= 9 + 5, so the next page
                // is requested about half a page before the end.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                if (!isLoading && itemCount - visibleItemCount <= firstItemPosition + (pageSize / 2) && lessons.size() < total){
                    pageNum++;
                    loadLessonList(AppSettings.getInstance().getStuId(), pageNum);
                }

                // 根据滑动距离渐变标题栏
                totalDy -= dy;
                // The fade completes over 80dp. For example, 40dp of scrolling gives 0.5, a
                // half-opaque white bar and a half-visible title.
                float newPercent = Math.abs(totalDy) * 1.0f / AppUtils.dpToPx(NGKLessonListActivity.this,80);

                if (percent > 1 && newPercent > 1) {
                    return;
                }
                // Capped at 1, so the bar never goes past fully opaque white.
                percent = newPercent > 1 ? 1 : newPercent;
                //改变背景颜色的透明度
                rlTitle.setBackgroundColor(Color.argb((int) (255 * percent), 255, 255, 255));
                tv_title.setAlpha(percent);
                // The icons and status-bar font switch only when 0.5 is crossed, and isDark
                // records which set is shown. This keeps the image resources and the immersion bar
                // from being reset on every scroll event.
                if (percent > 0.5 && !isDark) {
                    ivBack.setImageResource(R.drawable.ic_new_common_back_phone);
                    ivShare.setImageResource(R.drawable.icon_share_g);
                    ivH5Entrance.setImageResource(R.drawable.ngk_lesson_list_h5entrance_g);
                    mImmersionBar.titleBar(rlTitle).navigationBarEnable(false).statusBarDarkFont(true).init();
                    isDark = true;
                } else if (percent <= 0.5 && isDark) {
                    ivBack.setImageResource(R.drawable.ic_new_common_back_white_phone);
                    ivShare.setImageResource(R.drawable.icon_share);
                    ivH5Entrance.setImageResource(R.drawable.ngk_lesson_list_h5entrance);
                    mImmersionBar.titleBar(rlTitle).navigationBarEnable(false).statusBarDarkFont(false).init();
                    isDark = false;
                }
            }
            // State kept per listener instance: the last applied opacity, the running scroll
            // offset and whether the dark icon set is showing.
            private float percent = 0;
            private int totalDy = 0;
            private boolean isDark = false;
        });
    }

    @Override
    public void initPhoneView() {
        rlTitle = findViewById(R.id.rlTitle);
        tv_title = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        ivShare = findViewById(R.id.iv_share);
        rvList = findViewById(R.id.rvList);
        ll_no_lesson = findViewById(R.id.ll_no_lesson);
        ivH5Entrance = findViewById(R.id.ivH5Entrance);
        
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivH5Entrance.setOnClickListener(this);
    }

    @Override
    public void initTabletData() {
        // The adapter is built on the shared lessons list, and loadLessonList and
        // refreshLessonList call notifyDataSetChanged after changing that list.
        lessonAdapterPad = new LessonPadListAdapter(this, lessons, new LessonPadListAdapter.OnPadItemListener() {
            @Override
            public void onLastItemBound() {
                // Bounded by total. Extra calls while a page is loading are ignored here, before
                // pageNum advances.
                if (!isLoading && lessons.size() < total) {
                    pageNum++;
                    loadLessonList(AppSettings.getInstance().getStuId(), pageNum);
                }
            }

            @Override
            public void onItemClick(int pos) {
                if (AppUtils.isFastClick()) return;

                if (studentLesson != null) {
                    Intent intent = new Intent(getContext(), LessonDetailActivityPad.class);
                    intent.putExtra("courseType", studentLesson.courseType);
                    // The position indexes the shared lessons list directly, so it only matches
                    // while the adapter shows that list in the same order.
                    intent.putExtra("courseDetailId", lessons.get(pos).courseDetailId);
                    intent.putExtra("classSchId", lessons.get(pos).classSchId);
                    startActivity(intent);
                }
            }
        });

        recyclerView_ngk.setAdapter(lessonAdapterPad);
        lessonAdapterPad.notifyDataSetChanged();
    }

    @Override
    public void initTabletView() {
        flGuide = findViewById(R.id.flGuide);
        iv_guide_1 = findViewById(R.id.iv_guide_1);
        iv_guide_2 = findViewById(R.id.iv_guide_2);
        iv_guide_3 = findViewById(R.id.iv_guide_3);
        tv_total =  findViewById(R.id.tv_total);
        recyclerView_ngk =  findViewById(R.id.recyclerView_ngk);
        ImageView_back =  findViewById(R.id.ImageView_back);
        TextView_change_level =  findViewById(R.id.TextView_change_level);
        RelativeLayout_more =  findViewById(R.id.RelativeLayout_more);
        TextView_one =  findViewById(R.id.TextView_one);
        TextView_two =  findViewById(R.id.TextView_two);
        TextView_level =  findViewById(R.id.TextView_level);
        TextView_buy =  findViewById(R.id.TextView_buy);
        TextView_expireDate =  findViewById(R.id.TextView_expireDate);
        TextView_buy_2 =  findViewById(R.id.TextView_buy_2);
        ivH5Entrance = findViewById(R.id.ivH5Entrance);
        ll_no_lesson =  findViewById(R.id.ll_no_lesson);
        tv_course_name =  findViewById(R.id.tv_course_name);
        rlLevelAndTime =  findViewById(R.id.rlLevelAndTime);
        tvPlan = findViewById(R.id.tvPlan);

        ivH5Entrance.setOnClickListener(this);
        // The label starts as "更多"; updatePadInfo changes it for course type 7, whose tap opens
        // the time-change page directly.
        TextView_change_level.setText("更多");
        TextView_change_level.setOnClickListener(view -> {
            if (AppUtils.isFastClick()) return;

            if (studentLesson != null) {
                // Course type 0 toggles the panel that holds the level-change and time-change
                // options; any other course type skips the panel.
                if (studentLesson.courseType == 0) {
                    if (RelativeLayout_more.getVisibility() == View.VISIBLE) {
                        RelativeLayout_more.setVisibility(View.GONE);
                    } else {
                        RelativeLayout_more.setVisibility(View.VISIBLE);
                    }
                } else {
                    startActivity(new Intent(this, NGKTimeChangeActivityPad.class)
                            .putExtra("courseId", courseId));
                }
            }
        });
        TextView_one.setOnClickListener(view -> {
            if (AppUtils.isFastClick()) return;

            startActivity(new Intent(this, NGKChangeLevelActivity.class));
            // The panel is hidden as the new page opens, so it is closed when the user comes back.
            RelativeLayout_more.setVisibility(View.GONE);
        });
        TextView_two.setOnClickListener(view -> {
            if (AppUtils.isFastClick()) return;

            startActivity(new Intent(this, NGKTimeChangeActivityPad.class)
                    .putExtra("courseId", courseId));
            RelativeLayout_more.setVisibility(View.GONE);
        });

        // Despite the variable name, this is a horizontal linear layout, one row of lesson cards.
        RecyclerView.LayoutManager gridLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) gridLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_ngk.setLayoutManager(gridLayoutManager);
        recyclerView_ngk.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every card after the first gets a negative left offset of 10dp, so neighbouring
                // cards overlap slightly; the first card keeps its normal edge.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.left = AppUtils.dpToPx(NGKLessonListActivity.this,-10);
                }
            }
        });

        ImageView_back.setOnClickListener(view -> finish());
        TextView_buy.setOnClickListener(view -> {
            if (AppUtils.isFastClick()) return;

            purchaseCourse();
        });
        TextView_buy_2.setOnClickListener(view -> {
            if (AppUtils.isFastClick()) return;

            purchaseCourse();
        });

        tvPlan.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) return;

            openStudyPlanPage();
        });
    }

    private String buildTransactionId(String type) {
        // Gives the type followed by the current millisecond count, or the count alone for a null
        // type. The SDK uses this to tell requests apart.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    private void startShare(final int position) {
        // When the installed WeChat reports a support level below this constant, a "WeChat is not
        // installed" toast is shown and nothing is sent.
        if (!(api.getWXAppSupportAPI() >= 0x21020001)) {
            ToastUtils.showToastSafely(this, "没有安装微信", Toast.LENGTH_SHORT);
            return;
        }
        Runnable shareRun = new Runnable() {
            @Override
            public void run() {
                try {
                    shareToWeChat(position);
                } catch (Exception e) {
                    (e).printStackTrace();
                }
            }
        };

        // Sharing runs on a new thread because shareToWeChat opens a network stream to fetch the
        // icon. Any exception it throws is only printed.
        new Thread(shareRun).start();
    }

    public void shareToWeChat(final int type) {
        if (shareData == null) {
            // The toast is posted to the UI thread, since this method runs on the worker thread
            // started by startShare.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showDefaultToastSafely(NGKLessonListActivity.this, "信息获取失败（数据为空）");
                }
            });
            return;
        }

        WXWebpageObject webPage = new WXWebpageObject();
        
        String shareUrl = "";
        try {
            // The template takes two arguments: the fixed 1101 and the student id. If formatting
            // throws, a toast is shown and nothing is shared.
            shareUrl = String.format(shareData.shareUrl, 1101, AppSettings.getInstance().getStuId());
        } catch (Exception e) {
            ToastUtils.showDefaultToastSafely(LawApplication.getInstance(), "链接参数配置错误");
            return;
        }
        
        webPage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);

        Bitmap thumb = null;
        if (shareData != null && !TextUtils.isEmpty(shareData.icon)) {
            try {
                URL url = new URL(shareData.icon);
                Bitmap src;
                // The stream is closed by try-with-resources. If decoding fails and src is null,
                // the scaling call throws into the catch below, which falls back to the launcher
                // icon.
                try (InputStream is = url.openStream()) {
                    src = BitmapFactory.decodeStream(is);
                }
                // The thumbnail is fixed at 120x120 pixels with filtering, whatever the size of
                // the source icon.
                thumb = Bitmap.createScaledBitmap(src, 120, 120, true);
            } catch (Exception e) {
                e.printStackTrace();
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
            }
        } else {
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
        }

        // The JPEG bytes go through BitmapUtils.compressBytes before they are attached as the
        // thumbnail.
        byte[] sourceArray = BitmapUtils.toJpegBytes(thumb, false);
        msg.thumbData = BitmapUtils.compressBytes(sourceArray, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;

        TrackEventBuilder trackEventBuilder = TrackEventBuilder.obtain();
        trackEventBuilder.setProject("客户端3.12.0");
        trackEventBuilder.setType(1);
        trackEventBuilder.setPageName("移动端课程列表页");
        trackEventBuilder.setClickName("分享途径");

        // Worked mapping for the reported position: 2 stays 2, while 0 and 1 swap through XOR (0 ^
        // 1 = 1, 1 ^ 1 = 0). Any other type is reported with no position.
        if (2 == type) {
            trackEventBuilder.setPosition(type);
        } else if (1 == type || 0 == type) {
            trackEventBuilder.setPosition(type ^ 1);
        }

        trackEventBuilder.report();

        // Type 1 goes to the timeline with only the long title; every other type goes to a chat
        // with the short title and a description.
        if (type == 1) {
            msg.title = shareData.longTitle;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            msg.title = shareData.shortTitle;
            msg.description = shareData.description;
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        api.sendReq(req);
    }

    public void loadStudentLesson(long courseId) {
        // isStudentLoading is a "free to request" flag: true means no student request is in
        // flight. onResume calls this every time, so overlapping calls are dropped. Every callback,
        // the catch block and onPause must set it back to true, or later resumes never reload.
        if (!isStudentLoading) {
            return;
        }
        
        // Marked before the request is built, so a second resume while this one is pending is
        // dropped by the check above.
        isStudentLoading = false;
        
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("stuId", AppSettings.getInstance().getStuId());
            params.put("courseId", courseId);
    
            RetrofitManager.getInstance()
                    .create(StudentApi.class)
                    .getStuLessonByCourse(params)
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<StudentLessonBean>() {
                        @Override
                        protected void onSuccess(StudentLessonBean baseBean) {
                            isStudentLoading = true;
                            if (baseBean.data != null) {
                                studentLesson = baseBean.data;
                                
                                // The replay expiry date is stored in app settings only for course
                                // type 0.
                                if (studentLesson.courseType == 0) {
                                    AppSettings.getInstance().setNgkReplayExpireDate(studentLesson.replayExpireDate);
                                }
                                
                                // 是否显示引导
                                if (studentLesson.guideStatus == 0 && DeviceUtils.isTablet()) {
                                    showGuideIfNeeded(studentLesson.courseId, studentLesson.courseType);
                                }
                                
                                // A null data field leaves the previous record and header as they
                                // were; only a non-null record refreshes the header or tablet
                                // panel.
                                if (DeviceUtils.isTablet()) {
                                    updatePadInfo();
                                } else {
                                    updatePhoneHeader();
                                }
                            }
                        }
                        
                        @Override
                        protected void onFailed(int errorCode, String msg) {
                            isStudentLoading = true;
                            ToastUtils.showDefaultToastSafely(NGKLessonListActivity.this, msg);
                        }
                        
                        @Override
                        protected void onError(int errorCode, String msg) {
                            isStudentLoading = true;
                        }
                    });
        } catch(Exception e) {
            isStudentLoading = true;
            e.printStackTrace();
        }
    }

    public void showGuideIfNeeded(long courseId, int courseType) {
        // The three images are chained: tapping one hides it and shows the next, and the third
        // hides the whole overlay, which also lets back work again.
        iv_guide_1.setOnClickListener(view -> {
            iv_guide_1.setVisibility(View.GONE);
            iv_guide_2.setVisibility(View.VISIBLE);
        });

        iv_guide_2.setOnClickListener(view -> {
            iv_guide_2.setVisibility(View.GONE);
            iv_guide_3.setVisibility(View.VISIBLE);
        });

        iv_guide_3.setOnClickListener(view -> {
            flGuide.setVisibility(View.GONE);
            iv_guide_3.setVisibility(View.GONE);
        });

        // The click record is sent when the overlay opens, and submitCourseRecord keeps one such
        // request in flight at a time.
        if (courseType == 0) {
            flGuide.setVisibility(View.VISIBLE);
            iv_guide_1.setVisibility(View.VISIBLE);
            submitCourseRecord(courseId);
        }
    }

    /**
     * The pageNum parameter shadows the field, so rollBackPage in the callbacks and the catch
     * receives the page this call asked for, not whatever the field holds when the callback runs.
     */
    public void loadLessonList(long stuId, int pageNum) {
        try {
            if (isLoading) {
                return;
            }

            // Set only after the in-flight check, so a call that finds a request running returns
            // without touching the flag or the request.
            isLoading = true;

            Logger.info("---> getLessonList " + pageNum);
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("num", pageNum);
            params.put("row", pageSize);

            if (courseId > 0) {
                params.put("courseId", courseId);
            }
    
            RetrofitManager.getInstance()
                    .create(StudentApi.class)
                    .listStuLessonDetails(stuId, params)
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<LessonLisetBean>() {
                        @Override
                        protected void onSuccess(LessonLisetBean baseBean) {
                            isLoading = false;
                            
                            // Fires the first time a positive total arrives while the student
                            // record is already loaded, so the header or panel can show the lesson
                            // count. Later responses only update total.
                            if (total == 0 && baseBean.total > 0 && null != studentLesson) {
                                total = baseBean.total;
                                
                                if (DeviceUtils.isTablet()) {
                                    updatePadInfo();
                                } else {
                                    updatePhoneHeader();
                                }
                            }
                            
                            total = baseBean.total;

                            if (DeviceUtils.isTablet()) {
                                // Empty or null pages add nothing, but total is still updated
                                // above, so paging stops once the count is reached.
                                if (baseBean.data != null && baseBean.data.size() > 0) {
                                    lessons.addAll(baseBean.data);
                                    lessonAdapterPad.notifyDataSetChanged();
                                }
                            } else {
                                if (baseBean.data != null && baseBean.data.size() > 0) {
                                    // On phones, rows are kept both in lessons, which paging
                                    // compares against total, and in the adapter through
                                    // appendLessons.
                                    lessons.addAll(baseBean.data);
                                    lessonAdapter.appendLessons(baseBean.data);
                                }
                            }
                        }
                        
                        @Override
                        protected void onFailed(int errorCode, String msg) {
                            isLoading = false;
                            rollBackPage(pageNum);
                            ToastUtils.showDefaultToastSafely(NGKLessonListActivity.this, msg);
                        }

                        @Override
                        protected void onError(int errorCode, String msg) {
                            isLoading = false;
                            rollBackPage(pageNum);
                        }
                    });
        } catch (Exception e) {
            rollBackPage(pageNum);
            e.printStackTrace();
        }
    }

    private void rollBackPage(int failedPage) {
        // Steps back only when the failed page is above 1 and pageNum has not already gone below
        // it. For example, a failure on page 3 with pageNum 3 sets it to 2, so the next scroll
        // asks for page 3 again, while a failure on page 1 leaves pageNum at 1.
        if (failedPage > 1 && pageNum >= failedPage) {
            pageNum = failedPage - 1;
        }
    }

    // 刷新当前已加载的列表数据
    public void refreshLessonList(long stuId, int pageNum) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // Asks for page 1 with pageNum times pageSize rows, so one request covers every page
            // loaded so far. For example, pageNum 3 with pageSize 10 fetches 30 rows.
            params.put("num", 1);
            params.put("row", pageSize * pageNum);

            if (courseId > 0) {
                params.put("courseId", courseId);
            }

            RetrofitManager.getInstance()
                    .create(StudentApi.class)
                    .listStuLessonDetails(stuId, params)
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<LessonLisetBean>() {
                        @Override
                        protected void onSuccess(LessonLisetBean baseBean) {
                            // An empty or null response keeps the current list instead of clearing
                            // it. This request does not touch isLoading or total.
                            if (baseBean.data != null && baseBean.data.size() > 0) {
                                lessons.clear();
                                lessons.addAll(baseBean.data);

                                if (DeviceUtils.isTablet()) {
                                    lessonAdapterPad.notifyDataSetChanged();
                                } else {
                                    lessonAdapter.setLessons(baseBean.data);
                                }
                            }
                        }

                        @Override
                        protected void onFailed(int errorCode, String msg) {
                            ToastUtils.showDefaultToastSafely(NGKLessonListActivity.this, msg);
                        }

                        @Override
                        protected void onError(int errorCode, String msg) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void updatePhoneHeader() {
        // studentLesson must be non-null here; both callers check it before calling.
        lessonAdapter.setHeaderData(total, studentLesson);

        tv_title.setText(studentLesson.courseShortName);

        // The "no lessons yet" view shows when the attended-lesson count is zero or below.
        if (studentLesson.lessonedCnt > 0) {
            ll_no_lesson.setVisibility(View.GONE);
        } else {
            ll_no_lesson.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(studentLesson.entranceLinkUrl)) {
            ivH5Entrance.setVisibility(View.GONE);
        } else {
            ivH5Entrance.setVisibility(View.VISIBLE);
        }
    }
    
    @SuppressLint("SetTextI18n")
    private void updatePadInfo() {
        if (studentLesson == null) return;

        tv_course_name.setText(studentLesson.courseCnName);
        TextView_level.setText("当前阶段：L" + studentLesson.stuLevel + "课程");
        String expireStr;

        // 判断过期时间
        long todayMillis = DateUtils.getTodayStartMillis();
        long expireMillis = DateUtils.parseDateToMillis(studentLesson.expireDate);
        if (todayMillis > expireMillis) {
            // 过期了
            TextView_buy.setVisibility(View.VISIBLE);
            tv_total.setText("课程已于" + studentLesson.expireDate + "过期");
            TextView_expireDate.setVisibility(View.GONE);
            TextView_buy_2.setVisibility(View.GONE);

        } else {
            TextView_buy.setVisibility(View.GONE);
            tv_total.setText("已开课" + total + "节课");

            TextView_expireDate.setVisibility(View.VISIBLE);
            expireStr = "课程有效期：" + DateUtils.formatValidity(studentLesson.expireDate, studentLesson.isPermanent);
            TextView_expireDate.setText(expireStr);

            // The validity text decides the buy button: when the formatted text says "永久有效"
            // (permanently valid), the button becomes INVISIBLE, which keeps its space in the
            // layout, and it stops taking clicks.
            if (expireStr.contains("永久有效")) {
                // 永久有效
                TextView_buy_2.setClickable(false);
                TextView_buy_2.setVisibility(View.INVISIBLE);

            } else {
                TextView_buy_2.setClickable(true);
                TextView_buy_2.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.isEmpty(studentLesson.entranceLinkUrl)) {
            ivH5Entrance.setVisibility(View.GONE);
        } else {
            ivH5Entrance.setVisibility(View.VISIBLE);
        }

        if (studentLesson.lessonedCnt > 0) {
            ll_no_lesson.setVisibility(View.GONE);
        } else {
            ll_no_lesson.setVisibility(View.VISIBLE);
        }

        // Course type 7 relabels the change button to switch class time and hides both buy
        // buttons, overriding the expiry branch above.
        if (null != studentLesson && studentLesson.courseType == 7) {
            TextView_change_level.setText("切换上课时间");
            TextView_buy.setVisibility(View.GONE);
            TextView_buy_2.setVisibility(View.GONE);
        }

        if (null != studentLesson) {
            // A SPECIFIC appointment type swaps the level and time row for the study-plan button.
            if (studentLesson.appointType == AppointType.SPECIFIC.getType()) {
                rlLevelAndTime.setVisibility(View.GONE);
                tvPlan.setVisibility(View.VISIBLE);
            } else {
                rlLevelAndTime.setVisibility(View.VISIBLE);
                tvPlan.setVisibility(View.GONE);
            }
        }
    }

    /**
     * goodsInfo must be set before this runs; purchaseCourse checks it, and requestGoodsInfo sets
     * it just before calling here.
     */
    private void openPurchaseWeb() {
        if (studentLesson == null) return;
        String pageUrl = ServerUrls.getNasaMkUrl();
        Intent intent = new Intent(NGKLessonListActivity.this, TabWebActivity.class);
        // The purchase page gets student id, channel, course id, goods id and the student's
        // current level as query parameters.
        String url = pageUrl + "?stuId=" + AppSettings.getInstance().getStuId() + "&channel=" + AppUtils.getChannelId(this) + "&courseId=" + courseId + "&goodsId="+goodsInfo.id+"&ngklevel=" + studentLesson.stuLevel;
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 获取商品信息
     */
    public void requestGoodsInfo() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("courseId", courseId);
            params.put("channelId", AppUtils.getChannelId(this));
            RetrofitManager.getInstance().create(StudentApi.class)
                    .getNGK_NASAGoodsInfo(params)
                    .subscribe(new ApiObserver<NGK_NASAGoodsInfoBean>() {

                        @Override
                        protected void onSuccess(NGK_NASAGoodsInfoBean baseBean) {
                            // Only the first goods entry is used; an empty or null list opens
                            // nothing and shows no message.
                            if (baseBean.data != null && baseBean.data.size() > 0) {
                                goodsInfo = baseBean.data.get(0);
                                openPurchaseWeb();
                            }
                        }

                        @Override
                        protected void onError(int errorCode, String msg) {

                        }

                        @Override
                        protected void onFailed(int errorCode, String msg) {
                            ToastUtils.showDefaultToastSafely(NGKLessonListActivity.this, msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void submitCourseRecord(long courseId) {
        // isTracking works like isStudentLoading: true means no click record is in flight. It is
        // cleared here and set back to true by every callback and the catch block.
        if (isTracking) {
            isTracking = false;
        } else {
            return;
        }
            
        try {
            JSONObject params = new JSONObject();
            params.put("stuId", AppSettings.getInstance().getStuId());
            params.put("courseId", courseId);
    
            // The student id is read back from the JSON object and sent with a one-element list
            // holding this course id.
            RetrofitManager.getInstance()
                    .create(StudentApi.class)
                    .updateCourseClick(new UpdateCourseClick(params.getLong("stuId"), Collections.singletonList(courseId)))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean baseBean) {
                            isTracking = true;
                        }
                        
                        @Override
                        protected void onFailed(int errorCode, String msg) {
                            isTracking = true;
                            ToastUtils.showDefaultToastSafely(NGKLessonListActivity.this, msg);
                        }
                        
                        @Override
                        protected void onError(int errorCode, String msg) {
                            isTracking = true;
                        }
                    });
        } catch(Exception e) {
            isTracking = true;
            e.printStackTrace();
        }
    }
    
    /**
     * Starts true, so the first guide display can send a click record.
     */
    private boolean isTracking = true;
}
