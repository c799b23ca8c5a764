/*
 * Shows the lessons of one course, taken from the intent's courseId. Phones get a portrait
 * ListView with a scrolling header and a title bar that fades in as the list scrolls; tablets get
 * a landscape, horizontal RecyclerView. initUI picks the layout and binds the views, initData
 * requests the first page and attaches the matching adapter, and each onResume refetches the
 * course summary that fills the header. Pages of ten rows are appended as the user reaches the
 * end, tracked by pageNo and totalCount, and later resumes reload every loaded page in one
 * request. On phones, sharing builds a WeChat webpage message on a worker thread from share data
 * loaded at start-up.
 */
package com.calmevex.stu.ui.lesson.xkb;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.LessonLisetBean;
import com.calmevex.stu.bean.StudentLessonBean;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.data.models.basicdatamapper.AppointType;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.ngk.timechange.pad.NGKTimeChangeActivityPad;
import com.calmevex.stu.ui.lesson.ngk.timechange.phone.NGKTimeChangeActivityPhone;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.util.CloudAnimUtil;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.config.ServerUrls;
import app.analytics.TrackEventBuilder;
import app.share.data.ShareDataLoader;
import app.share.data.ShareDataType;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.ShareDialog;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

public class XKBLessonListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private TextView courseNameText;    //课程名
    private TextView timeText;
    private TextView endTimeText;    //有效期
    private ListView listView;
    private TextView titleText;   //标题
    private LinearLayout noLessonLayout;
    private TextView openDateText;
    private TextView tipText;
    private TextView learningRateText;   //学习进度
    private ImageView h5EntranceButton;
    private TextView planText;   //学习计划

    //顶部背景图片
    private ImageView headerBgImage;
    private ImageView headerImage;
    //标题背景
    private RelativeLayout titleLayout;
    private ImageView shareButton;
    private ImageView backButton;

    private int scrollThreshold = 0;//toolbar颜色渐变的阈值
    /**
     * Maps a ListView adapter position (the header is position 0) to the last measured height and
     * top of that row, recorded in onScroll and summed in getScrollOffset.
     */
    private SparseArray itemOffsets = new SparseArray(0);
    /**
     * First visible adapter position from the latest onScroll call; getScrollOffset sums the rows
     * above it.
     */
    private int firstVisiblePos = 0;
    private boolean isRequesting = true;//防抖标识符
    private StudentLessonBean.StudentLesson studentLesson;
    /**
     * One list shared with whichever adapter is built, and changed in place by both loaders, so
     * each change must be followed by notifyDataSetChanged on that adapter.
     */
    private ArrayList<LessonLisetBean.LessonInfo> lessonList = new ArrayList<>();
    /**
     * Total lesson count reported by the server; the end-of-list checks load another page only
     * while lessonList is shorter than this.
     */
    private int totalCount = 0;
    /**
     * Last page number requested. It is raised before a page request, lowered again by
     * rollBackPage on failure, and multiplied by ten by reloadLessons to size a reload.
     */
    private int pageNo = 1;
    private long courseId = 0;
    private LessonListAdapter phoneAdapter;
    /**
     * Lets onResume skip the list reload on the first resume, because initData has already
     * requested page one.
     */
    private boolean isFirstResume = true;
    private IWXAPI wxApi;
    /**
     * Share payload from ShareDataLoader, loaded only on phones; shareWebpage shows a toast and
     * stops when it is still null.
     */
    private AppShareData shareData;
    private ShareDialog shareDialog;

    private TextView totalText;   //已开课节数
    private TextView tabletCourseNameText;
    private RecyclerView recyclerView;
    private ImageView tabletBackButton;
    private TextView changeTimeText;
    private TextView expireDateText;
    private LessonPadAdapter padAdapter;

    @Override
    protected void initData() {
        // The share-data callback and setupPhoneAdapter use shareButton and listView, so the views
        // bound in initUI must already exist when this runs.
        super.initData();

        courseId = getIntent().getLongExtra("courseId", 0);

        if (DeviceUtils.isPhone()) {
            // Share data is loaded only on phones; the callback shows the share button only when
            // data arrived, so without data the button stays hidden.
            ShareDataLoader shareDataLoader = ShareDataLoader.Companion.create(ShareDataType.COURSE_LIST);
            shareDataLoader.resolveKey(courseId);
            shareDataLoader.loadShareData(appShareData -> {
                shareData = appShareData;
                if (shareData != null) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            });
        }
        // 80dp in pixels, for example 240 at a density of 3; onScroll reaches full title-bar
        // opacity once the list has scrolled this far.
        scrollThreshold = AppUtils.dpToPx(this, 80.0);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The first page is requested before the adapter is built below, and onSuccess notifies
        // that adapter, so the response must be delivered after this method has assigned it.
        loadMoreLessons(AppSettings.getInstance().getStuId(), pageNo, courseId);

        if (DeviceUtils.isTablet()) {
            setupPadAdapter();
        } else {
            setupPhoneAdapter();
        }
    }

    @Override
    public void initPhoneView() {
        // The course header is a separate layout added as a ListView header, so every lesson row
        // sits one position below its index in lessonList.
        View addView = View.inflate(this, R.layout.xkb_lesson_list_addview, null);
        titleLayout = findViewById(R.id.rlTitle);
        titleText = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
        // These views belong to the inflated header, so they are looked up on addView rather than
        // the activity layout.
        headerImage = addView.findViewById(R.id.iv_header);
        headerBgImage = addView.findViewById(R.id.iv_header_bg);
        listView = findViewById(R.id.listview);
        courseNameText = addView.findViewById(R.id.tv_course_cn_name);
        timeText = addView.findViewById(R.id.tv_time);
        endTimeText = addView.findViewById(R.id.tv_end_time);
        noLessonLayout = findViewById(R.id.ll_no_lesson);
        openDateText = findViewById(R.id.tvOpenDate);
        tipText = findViewById(R.id.tvTip);
        h5EntranceButton = findViewById(R.id.ivH5Entrance);
        learningRateText = addView.findViewById(R.id.tv_rate_of_learning);
        planText = addView.findViewById(R.id.tvPlan);
        listView.addHeaderView(addView);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        h5EntranceButton.setOnClickListener(this);
        // When AppUtils.isFastClick reports a repeated tap, the tap is ignored; otherwise the
        // study plan page opens.
        planText.setOnClickListener(view -> {
            // 频繁点击拦截
            if (AppUtils.isFastClick()) return;
            openStudyPlan();
        });
    }

    @Override
    public void initTabletView() {
        // The tablet layout has no title bar, share button or scroll fade; the list runs
        // horizontally and the header views are plain views of the activity layout.
        totalText = findViewById(R.id.tv_total);
        tabletCourseNameText = findViewById(R.id.tvCourseCNName);
        recyclerView = findViewById(R.id.recyclerViewXKB);
        tabletBackButton = findViewById(R.id.ImageView_back);
        changeTimeText = findViewById(R.id.tvChangeTime);
        noLessonLayout = findViewById(R.id.ll_no_lesson);
        openDateText = findViewById(R.id.tvOpenDate);
        tipText = findViewById(R.id.tvTip);
        expireDateText = findViewById(R.id.TextView_expireDate);
        h5EntranceButton = findViewById(R.id.ivH5Entrance);
        planText = findViewById(R.id.tvPlan);

        h5EntranceButton.setOnClickListener(this);

        // Opens the pad time-change page for this course, passing courseTagType 1, with the same
        // fast-tap guard as the other buttons.
        changeTimeText.setOnClickListener(view -> {
            // 频繁点击拦截
            if (AppUtils.isFastClick()) return;
            Intent intent = new Intent(this, NGKTimeChangeActivityPad.class);
            intent.putExtra("courseTagType", 1);
            intent.putExtra("courseId", courseId);
            startActivity(intent);
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(linearLayoutManager);

        tabletBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        planText.setOnClickListener(view -> {
            // 频繁点击拦截
            if (AppUtils.isFastClick()) return;
            openStudyPlan();
        });
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The layout and orientation are chosen first, and then the matching view binder runs,
        // because each binder looks up ids that exist only in its own layout.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.xkb_lesson_list_pad_activity);
            // The cloud entrance animation runs only on tablets, after the content view has been
            // set.
            CloudAnimUtil.playCloudEnterAnim(this, getIntent(), null);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.xkb_lesson_list_activity);
        }
        if (DeviceUtils.isTablet()) {
            initTabletView();
        } else {
            initPhoneView();
        }
    }

    /**
     * Wraps the shared lessonList. Rows added later by the loaders appear only after they call
     * notifyDataSetChanged.
     */
    public void setupPhoneAdapter() {
        phoneAdapter = new LessonListAdapter(this, lessonList);
        listView.setAdapter(phoneAdapter);
        phoneAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivH5Entrance:
                // Does nothing until the course summary has loaded with a non-empty entrance link.
                if (studentLesson == null || TextUtils.isEmpty(studentLesson.entranceLinkUrl)) return;
                // Phones open the link in WebActivity; tablets use TabWebActivity and also pass
                // isFull true.
                if (DeviceUtils.isPhone()) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", studentLesson.entranceLinkUrl);
                    startActivity(intent);
                    break;
                } else {
                    Intent intent = new Intent(this, TabWebActivity.class);
                    intent.putExtra("url", studentLesson.entranceLinkUrl);
                    intent.putExtra("isFull", true);
                    startActivity(intent);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // 频繁点击拦截
                if (AppUtils.isFastClick()) return;

                // Reports a share-click tracking event before the dialog opens, so every
                // non-repeated tap on the share button is counted even if nothing is shared.
                TrackEventBuilder builder = TrackEventBuilder.obtain();
                builder.setProject("客户端3.12.0");
                builder.setType(1);
                builder.setPageName("移动端课程列表页");
                builder.setClickName("分享");
                builder.report();

                //弹出分享框
                shareDialog = new ShareDialog(this, new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(int type) {
                        shareToWeChat(type);
                        shareDialog.dismiss();
                    }
                });
                // The dialog window is pinned to the bottom edge with no vertical offset and
                // stretched to the full screen width.
                Window window = shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.y = 0;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
                shareDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A network type of -1 is treated as no connection, and only a toast is shown.
        if (getNetType() == -1) {
            Toast.makeText(this, "网络开小差了", Toast.LENGTH_LONG).show();
            return;
        }

        // Position 0 is the header view added in initPhoneView, so real lessons start at position
        // 1 and are read from lessonList at position - 1.
        if (position < 1) {
            return;
        }
        // 频繁点击拦截
        if (AppUtils.isFastClick()) return;
        // The course type defaults to 0 while the course summary has not loaded.
        int courseType = 0;
        if (studentLesson != null) {
            courseType = studentLesson.courseType;
        }

        Intent intent = new Intent(getContext(), LessonDetailActivityPhone.class);
        intent.putExtra("courseType", courseType);
        intent.putExtra("courseDetailId", lessonList.get(position - 1).courseDetailId);
        intent.putExtra("classSchId", lessonList.get(position - 1).classSchId);

        startActivity(intent);

        // An analytics event with the student id and the lesson's courseDetailId is sent after the
        // detail page is started.
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            map.put("courseDetailId", "" + lessonList.get(position - 1).courseDetailId);
            MobclickAgent.onEvent(this, "c2_app_NGKDetail_ClassDetail", map);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The immersion bar uses the title bar layout as its padding target; tablets get a
        // transparent navigation bar and phones leave the navigation bar alone.
        if (DeviceUtils.isTablet()) {
            mImmersionBar.titleBar(findViewById(R.id.rlTitle)).transparentNavigationBar().init();
        } else {
            mImmersionBar.titleBar(findViewById(R.id.rlTitle)).navigationBarEnable(false).init();
        }

        // WXEntryActivity sets this static flag after a successful share; it is cleared here so
        // the success toast and event fire once per share.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            if (DeviceUtils.isPhone()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("stuId", "" + AppSettings.getInstance().getStuId());
                MobclickAgent.onEvent(this, "c2_app_XKBDetail_Share_OK", map);
            }
        }

        // The course summary is refetched on every resume, gated by isRequesting so that it does
        // not overlap a pending request.
        loadStudentLesson(courseId);
        if (!isFirstResume) {
            // Refreshes all rows loaded so far, because a detail or time-change page opened from
            // here may have changed them.
            reloadLessons(AppSettings.getInstance().getStuId(), pageNo, courseId);
        }

        isFirstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the gate on pause means the next onResume can send a fresh summary request even
        // if the earlier one never reported back.
        isRequesting = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first visible child's height and top are saved under its position, so rows already
        // scrolled past keep their heights in itemOffsets and can be summed.
        firstVisiblePos = firstVisibleItem;
        View c = view.getChildAt(0);
        if (c == null) {
            return;
        }

        ItemOffset offset = (ItemOffset) itemOffsets.get(firstVisibleItem);
        if (offset == null) {
            offset = new ItemOffset();
        }
        offset.height = c.getHeight();
        offset.top = c.getTop();
        itemOffsets.append(firstVisibleItem, offset);
        // The offset is clamped to the range 0 to scrollThreshold and divided by it. With a
        // threshold of 240, an offset of 150 gives 0.625, which rounds half-up to 0.63, so the
        // background alpha is (int)(255 * 0.63) = 160.
        float offsetSum = getScrollOffset();
        if (offsetSum < 0) {
            offsetSum = 0;
        } else if (offsetSum > scrollThreshold) {
            offsetSum = scrollThreshold;
        }
        BigDecimal bigDecimal = new BigDecimal(offsetSum / scrollThreshold);
        float alpha = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        titleLayout.setBackgroundColor(Color.argb((int) (255 * alpha), 255, 255, 255));
        titleText.setAlpha(alpha);
        // Above half opacity the status bar gets dark icons and the buttons switch to their dark
        // images. At exactly 0.5 (an offset of 120 out of 240) the light, white variants stay.
        if (alpha > 0.5) {

            // The status bar flags are applied only on API 23 and up, because
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and setStatusBarColor need it; older devices only
            // get the icon swaps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                View decorView = window.getDecorView();
                //状态栏文字和图标为深色
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            backButton.setImageResource(R.drawable.ic_new_common_back_phone);
            shareButton.setImageResource(R.drawable.icon_share_g);
            h5EntranceButton.setImageResource(R.drawable.xkb_lesson_list_h5entrance_g);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                View decorView = window.getDecorView();
                //状态栏文字和图标为白色
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            backButton.setImageResource(R.drawable.ic_new_common_back_white_phone);
            shareButton.setImageResource(R.drawable.icon_share);
            h5EntranceButton.setImageResource(R.drawable.xkb_lesson_list_h5entrance);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last visible position minus one for the header is compared with the last index in
        // lessonList. For example, with 10 lessons loaded, position 10 is the last row, so page 2
        // is requested when the scroll stops there and the total is over 10.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                listView.getLastVisiblePosition() - 1 == lessonList.size() - 1 && lessonList.size() < totalCount) {
            // pageNo is raised before the request; if the request fails, loadMoreLessons puts it
            // back through rollBackPage.
            pageNo++;
            loadMoreLessons(AppSettings.getInstance().getStuId(), pageNo, courseId);
        }
    }

    public void setupPadAdapter() {
        // The RecyclerView has no header, so adapter positions match lessonList indexes directly.
        padAdapter = new LessonPadAdapter(this, lessonList, new LessonPadAdapter.Callback2() {
            @Override
            public void onLastItemBound() {
                // Loads the next page when the adapter binds the last item and the server total
                // shows that more lessons exist.
                if (lessonList.size() < totalCount) {
                    pageNo++;
                    loadMoreLessons(AppSettings.getInstance().getStuId(), pageNo, courseId);
                }
            }

            @Override
            public void onItemClick(int position) {
                // 频繁点击拦截
                if (AppUtils.isFastClick()) return;
                int courseType = 0;
                if (studentLesson != null) {
                    courseType = studentLesson.courseType;
                }
                Intent intent = new Intent(getContext(), LessonDetailActivityPad.class);
                intent.putExtra("courseType", courseType);
                // The tablet detail page also receives courseTagType 1, which the phone detail
                // intent does not get.
                intent.putExtra("courseTagType", 1);
                intent.putExtra("courseDetailId", lessonList.get(position).courseDetailId);
                intent.putExtra("classSchId", lessonList.get(position).classSchId);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(padAdapter);
        padAdapter.notifyDataSetChanged();
    }

    private String buildTransaction(final String type) {
        // Joins the type prefix to the current time in milliseconds, to give the WeChat request a
        // transaction id; a null type gives only the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void shareToWeChat(int type) {
        // 检测是否安装微信
        if (wxApi.getWXAppSupportAPI() < 0x21020001) {
            ToastUtils.showToastSafely(this, "没有安装微信", Toast.LENGTH_SHORT);
            return;
        }
        // shareWebpage may download the icon over the network, so it runs on a new background
        // thread, and any exception is only printed.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    shareWebpage(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    public void shareWebpage(int type) {

        // This runs on the worker thread, so the toast for missing share data is posted to the UI
        // thread.
        if (shareData == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showDefaultToastSafely(XKBLessonListActivity.this, "信息获取失败（数据为空）");
                }
            });
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();

        String url = "";
        try {
            // The share URL is a format string filled with a fixed code and the student id. If
            // formatting throws, a toast is shown and nothing is shared.
            url = String.format(shareData.shareUrl, 1101, AppSettings.getInstance().getStuId());
        } catch (Exception e) {
            ToastUtils.showDefaultToastSafely(getContext(), "链接参数配置错误");
            return;
        }
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);

        Bitmap bmp = null;
        // An empty icon field, or any failure while downloading, decoding or scaling the icon,
        // falls back to the bundled launcher icon. A downloaded icon is scaled to 120 by 120
        // pixels.
        if (shareData == null || TextUtils.isEmpty(shareData.icon)) {
            bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
        } else {
            try {
                URL url2 = new URL(shareData.icon);
                try (InputStream iconStream = url2.openStream()) {
                    bmp = BitmapFactory.decodeStream(iconStream);
                }
                bmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            } catch (Exception e) {
                e.printStackTrace();
                bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
            }
        }

        // The thumbnail is encoded to JPEG bytes and then passed through BitmapUtils.compressBytes
        // before being attached to the message.
        byte[] bytes = BitmapUtils.toJpegBytes(bmp, false);
        bytes = BitmapUtils.compressBytes(bytes, true);
        msg.thumbData = bytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        //分享给朋友圈
        if (type == 1) {

            msg.title = shareData.longTitle;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        //分享给朋友
        else {
            msg.title = shareData.shortTitle;
            msg.description = shareData.description;
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }


    /**
     * 加载课程列表
     */
    public void reloadLessons(long stuId, int pageNo, long courseId) {
        try {
            java.util.Map<String, Object> queryBodyMap = new java.util.HashMap<String, Object>();
            queryBodyMap.put("num", 1);
            // Rebuilds the list in one request: page 1 with pageNo times ten rows, so after three
            // pages 30 rows come back and replace the list. An empty or null response leaves the
            // current rows in place.
            queryBodyMap.put("row", pageNo * 10);
            queryBodyMap.put("courseId", courseId);
            RetrofitManager.getInstance().getService(StudentApi.class).listStuLessonDetails(stuId, queryBodyMap).compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle())
                    .subscribe(new ApiObserver<LessonLisetBean>() {
                        @Override
                        protected void onSuccess(LessonLisetBean response) {
                            if (response.data != null && response.data.size() > 0) {
                                lessonList.clear();
                                lessonList.addAll(response.data);
                                if (DeviceUtils.isTablet()) {
                                    padAdapter.notifyDataSetChanged();
                                } else {
                                    phoneAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            // A failed reload shows the server message; errors are ignored, and
                            // the rows already shown are kept.
                            ToastUtils.showDefaultToastSafely(XKBLessonListActivity.this, message);
                        }

                        @Override
                        protected void onError(int code, String message) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据课程id获取课程基本信息
     */
    public void loadStudentLesson(long courseId) {
        // isRequesting gates this call. It is cleared when a request starts and set back on
        // success, failure, error, a thrown exception or pause, so calls made while a request is in
        // flight return without sending another.
        if (isRequesting) {//未获取最新数据前不作后续请求
            isRequesting = false;
        } else {
            return;
        }
        try {
            java.util.Map<String, Object> queryBodyMap = new java.util.HashMap<String, Object>();
            queryBodyMap.put("stuId", AppSettings.getInstance().getStuId());
            queryBodyMap.put("courseId", courseId);
            RetrofitManager.getInstance().getService(StudentApi.class).getStuLessonByCourse(queryBodyMap).compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle())
                    .subscribe(new ApiObserver<StudentLessonBean>() {
                        @Override
                        protected void onSuccess(StudentLessonBean response) {
                            isRequesting = true;//获取最新数据后，防抖标识符恢复true
                            // A null data field restores the gate but keeps the last studentLesson
                            // and header as they were.
                            if (response.data != null) {
                                studentLesson = response.data;
                                if (DeviceUtils.isTablet()) {
                                    bindTabletHeader();
                                } else {
                                    bindPhoneHeader();
                                }
                            }
                        }

                        @Override
                        protected void onError(int code, String message) {
                            isRequesting = true;
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            isRequesting = true;//获取最新数据后，防抖标识符恢复true
                            ToastUtils.showDefaultToastSafely(XKBLessonListActivity.this, message);
                        }
                    });
        } catch (Exception e) {
            isRequesting = true;//捕获到异常，防抖标识符恢复true
            e.printStackTrace();
        }
    }

    /**
     * 加载课程列表
     */
    public void loadMoreLessons(long stuId, int pageNo, long courseId) {
        try {
            java.util.Map<String, Object> queryBodyMap = new java.util.HashMap<String, Object>();
            // Requests one page of ten rows at page number pageNo; the rows that come back are
            // appended to the list.
            queryBodyMap.put("num", pageNo);
            queryBodyMap.put("row", 10);
            queryBodyMap.put("courseId", courseId);
            RetrofitManager.getInstance().getService(StudentApi.class).listStuLessonDetails(stuId, queryBodyMap).compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle())
                    .subscribe(new ApiObserver<LessonLisetBean>() {
                        @Override
                        protected void onSuccess(LessonLisetBean response) {
                            // The header is bound again the first time a positive total arrives,
                            // but only if the course summary has already loaded. If it has not,
                            // totalCount is still set on the next line, so this re-bind never
                            // happens for this load.
                            if (totalCount == 0 && response.total > 0) {
                                if (studentLesson != null) {
                                    totalCount = response.total;
                                    if (DeviceUtils.isTablet()) {
                                        bindTabletHeader();
                                    } else {
                                        bindPhoneHeader();
                                    }
                                }
                            }
                            totalCount = response.total;
                            if (DeviceUtils.isTablet()) {
                                // Empty or null pages add nothing, but totalCount has still been
                                // updated from the response.
                                if (response.data != null && response.data.size() > 0) {
                                    lessonList.addAll(response.data);
                                    padAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (response.data != null && response.data.size() > 0) {
                                    lessonList.addAll(response.data);
                                    phoneAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            // The failed page number captured by this request is passed back, not
                            // the current field, so a later change to pageNo can be detected.
                            rollBackPage(pageNo);
                            ToastUtils.showDefaultToastSafely(XKBLessonListActivity.this, message);
                        }

                        @Override
                        protected void onError(int code, String message) {
                            rollBackPage(pageNo);
                        }
                    });
        } catch (Exception e) {
            rollBackPage(pageNo);
            e.printStackTrace();
        }
    }

    private void rollBackPage(int failedPage) {
        // Page 1 is never rolled back, and nothing changes if pageNo has already dropped below the
        // failed page. For example, a failed page 3 with pageNo 3 sets pageNo to 2, but after
        // openStudyPlan has reset pageNo to 1 nothing changes.
        if (failedPage > 1 && pageNo >= failedPage) {
            pageNo = failedPage - 1;
        }
    }

    /**
     * 列表已滚动的纵向距离
     */
    private float getScrollOffset() {
        float scrollOffset = 0;
        // Positions never recorded, such as rows skipped by a fast fling, count as zero height, so
        // the sum can understate the real distance.
        for (int pos = 0; pos < firstVisiblePos; pos++) {
            ItemOffset offset = (ItemOffset) itemOffsets.get(pos);
            if (offset != null) {
                scrollOffset += offset.height;
            }
        }
        ItemOffset offset = (ItemOffset) itemOffsets.get(firstVisiblePos);
        // The first visible row's top is zero or negative when it is partly scrolled off, so
        // subtracting it adds the hidden part. An unrecorded row counts as top 0.
        return scrollOffset - (offset == null ? new ItemOffset() : offset).top;
    }

    private void bindPhoneHeader() {
        if (studentLesson == null) return;
        courseNameText.setText(studentLesson.courseCnName);

        // Expiry compares the start of today with the parsed expireDate, so a course is shown as
        // expired only from the day after its expire date.
        long nowMillis = DateUtils.getTodayStartMillis();
        long currentMillis = DateUtils.parseDateToMillis(studentLesson.expireDate);
        // When isMoreTime is 1 the time text shows a label line and the schedule start time, with
        // the first three characters, the label, sized at 11dp.
        if (studentLesson.isMoreTime == 1) {
            timeText.setVisibility(View.VISIBLE);
            String text = "时间段\n" + (studentLesson.schedSpan != null ? studentLesson.schedSpan.startTime : "");
            SpannableString spannableString = new SpannableString(text);
            AbsoluteSizeSpan timeSpan = new AbsoluteSizeSpan(11, true);
            spannableString.setSpan(timeSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeText.setText(spannableString);
            timeText.setOnClickListener(view -> {
                Intent intent = new Intent(this, NGKTimeChangeActivityPhone.class);
                intent.putExtra("courseId", studentLesson.courseId);
                startActivity(intent);
            });
        } else {
            timeText.setVisibility(View.GONE);
        }

        learningRateText.setText("已开课" + studentLesson.lessonedCnt + "次课");
        titleText.setText(studentLesson.courseShortName);
        if (nowMillis > currentMillis) {
            endTimeText.setText("已于" + studentLesson.expireDate + "到期");
        } else {
            endTimeText.setText("课程有效期：" + DateUtils.formatValidity(studentLesson.expireDate, studentLesson.isPermanent));
        }
        Glide.with(this).load(studentLesson.thumbnailsPhoto).centerCrop().into(headerImage);
        // The cover photo is blurred with radius 10 and sampling 20 before it fills the header
        // background.
        Glide.with(this).load(studentLesson.coverHPhoto).centerCrop().transform(new jp.wasabeef.glide.transformations.BlurTransformation(10, 20)).into(headerBgImage);
        // With no first-class date, or one already past, the empty layout appears only when no
        // lesson has been held, with a not-started message and no tip. A future date shows its
        // relative date and a starts message, and the layout is shown only while the held-lesson
        // count is zero.
        if (TextUtils.isEmpty(studentLesson.courseFirstClassDate)) {
            if (studentLesson.lessonedCnt > 0) {
                noLessonLayout.setVisibility(View.GONE);
            } else {
                noLessonLayout.setVisibility(View.VISIBLE);
                openDateText.setText("还没开始上课哦");
                tipText.setVisibility(View.GONE);
            }
        } else {
            Long now = System.currentTimeMillis();
            long time = DateUtils.parseDateToMillis(studentLesson.courseFirstClassDate);
            if (now - time > 0) {
                if (studentLesson.lessonedCnt > 0) {
                    noLessonLayout.setVisibility(View.GONE);
                } else {
                    noLessonLayout.setVisibility(View.VISIBLE);
                    openDateText.setText("还没开始上课哦");
                    tipText.setVisibility(View.GONE);
                }
            } else {
                openDateText.setText(DateUtils.formatRelativeDate(studentLesson.courseFirstClassDate, true) + "正式开课");

                if (studentLesson.lessonedCnt > 0) {
                    noLessonLayout.setVisibility(View.GONE);
                } else {
                    noLessonLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        if (TextUtils.isEmpty(studentLesson.entranceLinkUrl)) {
            h5EntranceButton.setVisibility(View.GONE);
        } else {
            h5EntranceButton.setVisibility(View.VISIBLE);
        }
        // This runs last, so it decides the time text's visibility: the SPECIFIC appointment type
        // hides it and shows the study plan link, and any other type shows it whatever isMoreTime
        // set above.
        if (studentLesson.appointType == AppointType.SPECIFIC.getType()) {
            timeText.setVisibility(View.GONE);
            planText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.VISIBLE);
            planText.setVisibility(View.GONE);
        }
    }

    private void bindTabletHeader() {
        if (studentLesson == null) return;
        long nowMillis = DateUtils.getTodayStartMillis();
        long currentMillis = DateUtils.parseDateToMillis(studentLesson.expireDate);
        tabletCourseNameText.setText(studentLesson.courseCnName);
        // Tablet copy of the phone header binding. Here the expiry text is always visible, and a
        // future first-class date shows the empty layout even if lessons have already been held.
        totalText.setText("已开课"+studentLesson.lessonedCnt+"节");
        if (nowMillis > currentMillis) {
            expireDateText.setVisibility(View.VISIBLE);
            expireDateText.setText("已于" + studentLesson.expireDate + "到期");
        } else {
            expireDateText.setVisibility(View.VISIBLE);
            expireDateText.setText("课程有效期：" + DateUtils.formatValidity(studentLesson.expireDate, studentLesson.isPermanent));
        }
        if (TextUtils.isEmpty(studentLesson.courseFirstClassDate)) {
            if (studentLesson.lessonedCnt > 0) {
                noLessonLayout.setVisibility(View.GONE);
            } else {

                noLessonLayout.setVisibility(View.VISIBLE);
                openDateText.setText("还没开始上课哦");
                tipText.setVisibility(View.GONE);
            }
        } else {
            Long now = System.currentTimeMillis();
            long time = DateUtils.parseDateToMillis(studentLesson.courseFirstClassDate);
            if (now - time > 0) {
                if (studentLesson.lessonedCnt > 0) {
                    noLessonLayout.setVisibility(View.GONE);
                } else {
                    noLessonLayout.setVisibility(View.VISIBLE);
                    openDateText.setText("还没开始上课哦");
                    tipText.setVisibility(View.GONE);
                }
            } else {
                openDateText.setText(DateUtils.formatRelativeDate(studentLesson.courseFirstClassDate, true) + "正式开课");
                noLessonLayout.setVisibility(View.VISIBLE);
            }
        }
        if (TextUtils.isEmpty(studentLesson.entranceLinkUrl)) {
            h5EntranceButton.setVisibility(View.GONE);
        } else {

            h5EntranceButton.setVisibility(View.VISIBLE);

        }

        // The SPECIFIC appointment type swaps the time-change button for the study plan link, the
        // same as the phone header does.
        if (studentLesson.appointType == AppointType.SPECIFIC.getType()) {
            changeTimeText.setVisibility(View.GONE);
            planText.setVisibility(View.VISIBLE);
        } else {
            changeTimeText.setVisibility(View.VISIBLE);
            planText.setVisibility(View.GONE);
        }
    }

    /**
     * Last measured geometry of one list row; the top is relative to the ListView, as read from
     * the child view in onScroll.
     */
    class ItemOffset {
        float height = 0;//条目的高度
        float top = 0;//顶部距离
    }

    private void openStudyPlan() {
        // pageNo is reset before leaving, so the reloadLessons call on the next resume asks for 10
        // rows only.
        pageNo = 1;
        Intent intent;
        if (DeviceUtils.isPhone()) {
            intent = new Intent(this, WebActivity.class);
        } else {
            intent = new Intent(this, TabWebActivity.class);
        }
        intent.putExtra("isFull", true);
        // The plan URL is built from courseId; both web activities open it full screen with a
        // fixed page title.
        intent.putExtra("url", ServerUrls.getClassRegularPlanUrl(courseId));
        intent.putExtra("titleStr", "学习计划");
        startActivity(intent);
    }
}
