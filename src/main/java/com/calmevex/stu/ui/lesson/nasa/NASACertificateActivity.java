/*
 * Builds a certificate image and a separate share image by drawing the name from
 * AppSettings.getEnName() and a date onto bundled template bitmaps. The user can save the
 * certificate as a PNG or send the share image through the WeChat SDK. initUI picks a tablet or
 * phone layout and binds the views. initData then reads the intent extras, picks the date and
 * draws the certificate in the same call. It also starts an asynchronous share-data load whose
 * callback renders a QR code and the share image. certificateReady gates the save and share
 * buttons, and onResume checks and clears a share-success flag held on WXEntryActivity.
 */
package com.calmevex.stu.ui.lesson.nasa;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.CertificateInfoBean;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.QrCodeUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.WHImageView;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.share.data.ShareDataLoader;
import app.share.data.ShareDataType;
import app.ui.dialog.ShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * 证书card显示页
 */
public class NASACertificateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loading overlay: initData makes it visible and showCertificate hides it once the certificate
     * bitmap is on screen.
     */
    private RelativeLayout waitLayout;
    private ImageView cancelButton;
    private ImageView saveButton;
    private ImageView shareButton;
    private WHImageView certificateImageView;

    private TextView bottomText;//底部毕业文字

    /**
     * Bound only by bindTitleViews for the phone layout; initData touches them only in its phone
     * branch.
     */
    private LinearLayout titleLayout1;//竖屏
    private LinearLayout titleLayout2;//竖屏

    /**
     * Bound only by bindTabletTitleViews; initData sets them only in its non-phone branch.
     */
    private ImageView titleImage1;//横屏
    private ImageView titleImage2;//横屏
    private ImageView firstImage;//横屏

    /**
     * textPaint draws the on-screen certificate and is reset before each text run, so one run's
     * size and colour don't carry into the next. templateBitmap is replaced by its scaled copy
     * while drawing.
     */
    private Paint textPaint = new Paint();
    private Bitmap templateBitmap = null;
    private Canvas certificateCanvas;
    private Bitmap certificateBitmap;

    /**
     * Parallel set for the share image, which exists only after the share-data callback runs.
     * Until then shareBitmap stays null and shareInBackground refuses to share.
     */
    private Paint sharePaint = new Paint();
    private Bitmap shareTemplate = null;
    private Canvas shareCanvas;
    private Bitmap shareBitmap;

    private ShareDialog shareDialog;
    private IWXAPI wxApi;
    private String studentName;
    private String displayDate;
    /**
     * Set true on the UI thread in showCertificate; save and share clicks are ignored while it is
     * false.
     */
    private boolean certificateReady = false;
    private boolean showBottom = true;//是否显示底部文字
    private long courseId;
    /**
     * With status 0, today's date is used and the certificate is requested from the server. Any
     * other value uses the certificateDate extra instead.
     */
    private int certificateStatus = 0;
    private String rawDate = "";

    /**
     * Filled by the share-data callback: shareUrl feeds the QR code and shareContent is the white
     * caption line at the bottom of the share image.
     */
    private String shareUrl = "";
    private Bitmap qrCodeBitmap = null;
    private String shareContent = "";

    /**
     * Tags a send request: type "img" gives "img" followed by the current epoch milliseconds, and
     * a null type gives just the milliseconds.
     */
    private String buildTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis())
                : (type + System.currentTimeMillis());
    }

    private void shareInBackground(int shareType) {
        if (shareBitmap == null) {
            ToastUtils.showDefaultToastSafely(NASACertificateActivity.this, "分享内容暂不可用");
            return;
        }
        // Levels below this threshold are reported to the user as the app not being installed, and
        // nothing is sent.
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        if (wxSdkVersion < 553779201) {
            ToastUtils.showToastSafely(NASACertificateActivity.this, "没有安装微信", Toast.LENGTH_SHORT);
            return;
        }
        // The send runs on a new plain thread, which keeps thumbnail scaling and JPEG encoding off
        // the UI thread. Any exception is only printed, so a failed send gives the user no
        // feedback.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    sendImageToWx(shareType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(task).start();
    }

    private void sendImageToWx(int shareType) {
        // The full share bitmap is the payload and a 66x108 scaled, JPEG-encoded copy is the
        // thumbnail. shareType 1 posts to the timeline scene; every other value goes to a chat
        // session.
        WXImageObject imgObj = new WXImageObject(shareBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap smallBmp = Bitmap.createScaledBitmap(shareBitmap, 66, 108, true);
        msg.thumbData = BitmapUtils.toJpegBytes(smallBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        if (shareType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }


    /**
     * Scales the phone template to 985x1324 and copies it onto a fresh ARGB_8888 bitmap. It then
     * draws the name centred and the date right-aligned, all in coordinates of that 985-pixel-wide
     * canvas.
     */
    private void drawPortraitCertificate() {
        templateBitmap = Bitmap.createScaledBitmap(templateBitmap, 985, 1324, true);
        certificateBitmap = Bitmap.createBitmap(templateBitmap.getWidth(), templateBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        certificateCanvas = new Canvas(certificateBitmap);  //创建一个新的画布
        certificateCanvas.drawBitmap(templateBitmap, 0, 0, textPaint); //在画布上画上正常图片
        //姓名
        textPaint.reset();
        textPaint.setColor(Color.parseColor("#C69C6D"));
        // Names of 8 or more characters use the smaller 86 size with their own offsets so they fit
        // the width; shorter names use 109.
        if (studentName.length() >= 8) {
            textPaint.setTextSize(86);
            textPaint.setAntiAlias(true);
            // Baseline is half of (|ascent| - descent), plus a fixed offset, plus the slot top. If
            // ascent were -80 and descent 20, that is 30 + 32 + 351 = 413. x centres the name: a
            // name 385 pixels wide starts at (985 - 385) / 2 = 300.
            float textHeight = ((Math.abs(textPaint.ascent()) - textPaint.descent()) / 2) + 32;
            float textWidth = (985 - textPaint.measureText(studentName)) / 2;//居中放置
            certificateCanvas.drawText(studentName, textWidth, textHeight + 351, textPaint);
        } else {
            textPaint.setTextSize(109);
            textPaint.setAntiAlias(true);
            float textHeight = ((Math.abs(textPaint.ascent()) - textPaint.descent()) / 2) + 41;
            float textWidth = (985 - textPaint.measureText(studentName)) / 2;//居中放置
            certificateCanvas.drawText(studentName, textWidth, textHeight + 334, textPaint);
        }
        //日期
        textPaint.reset();
        textPaint.setColor(Color.parseColor("#426977"));
        textPaint.setTextSize(35);
        textPaint.setAntiAlias(true);
        float textHeight = (float) ((Math.abs(textPaint.ascent()) - textPaint.descent()) / 2) + 13;
        // Right-aligned so the date ends 132 pixels from the right edge: a 200-pixel-wide date
        // starts at 985 - 200 - 132 = 653.
        float textWidth = 985 - textPaint.measureText(displayDate) - 132;
        certificateCanvas.drawText(displayDate, textWidth, textHeight + 1127, textPaint);

        // Called straight from initData, so the certificate is drawn before the share-data load
        // starts.
        showCertificate();
    }

    /**
     * Scales the share template to 1080x2041 and copies it onto a new ARGB_8888 bitmap. It then
     * places the QR code and draws the name, a caption near the top that repeats the name, the
     * date, and the white shareContent line. With the 213-pixel QR code from initData placed at
     * (798, 1777), its far corner lands at (1011, 1990), inside the canvas.
     */
    private void drawShareImage() {
        shareTemplate = Bitmap.createScaledBitmap(shareTemplate, 1080, 2041, true);
        shareBitmap = Bitmap.createBitmap(shareTemplate.getWidth(), shareTemplate.getHeight(), Bitmap.Config.ARGB_8888);
        shareCanvas = new Canvas(shareBitmap);
        shareCanvas.drawBitmap(shareTemplate, 0, 0, sharePaint);
        textPaint.reset();
        shareCanvas.drawBitmap(qrCodeBitmap, 798, 1777, textPaint);
        //姓名
        sharePaint.reset();
        sharePaint.setColor(Color.parseColor("#C69C6D"));
        // Same 8-character split as the certificate: long names get size 106 for the name and 52
        // for the caption, short names get 124 and 67.
        if (studentName.length() >= 8) {
            sharePaint.setTextSize(106);
            sharePaint.setAntiAlias(true);
            float textHeight = ((Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2) + 39;
            float textWidth = (1080 - sharePaint.measureText(studentName)) / 2;//居中放置
            shareCanvas.drawText(studentName, textWidth, textHeight + 637, sharePaint);
            sharePaint.reset();
            sharePaint.setColor(Color.parseColor("#C69C6D"));
            sharePaint.setTextSize(52);
            sharePaint.setAntiAlias(true);
            String tipStr = studentName + " 从MIT实验课毕业了";
            textHeight = ((Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2) + 24;
            textWidth = (1080 - sharePaint.measureText(tipStr)) / 2;
            shareCanvas.drawText(tipStr, textWidth, textHeight + 98, sharePaint);
        } else {
            sharePaint.setTextSize(124);
            sharePaint.setAntiAlias(true);
            float textHeight = ((Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2) + 46;
            float textWidth = (1080 - sharePaint.measureText(studentName)) / 2;//居中放置
            shareCanvas.drawText(studentName, textWidth, textHeight + 624, sharePaint);
            sharePaint.reset();
            sharePaint.setColor(Color.parseColor("#C69C6D"));
            sharePaint.setTextSize(67);
            sharePaint.setAntiAlias(true);
            String tipStr = studentName + " 从MIT实验课毕业了";
            textHeight = ((Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2) + 31;
            textWidth = (1080 - sharePaint.measureText(tipStr)) / 2;
            shareCanvas.drawText(tipStr, textWidth, textHeight + 88, sharePaint);
        }
        //日期
        sharePaint.reset();
        sharePaint.setColor(Color.parseColor("#426977"));
        sharePaint.setTextSize(39);
        sharePaint.setAntiAlias(true);
        float textHeight = (float) ((Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2) + 14;
        // Right-aligned so the date ends 134 pixels from the right edge of the 1080-wide canvas.
        float textWidth = 1080 - sharePaint.measureText(displayDate) - 134;
        shareCanvas.drawText(displayDate, textWidth, textHeight + 1519, sharePaint);
        //分享内容
        sharePaint.reset();
        sharePaint.setAntiAlias(true);
        sharePaint.setColor(Color.WHITE);
        sharePaint.setTextSize(40);
        textHeight = (float) ((Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2) + 26;
        // shareContent is drawn left-aligned at x 52 as one line, without measuring or wrapping.
        shareCanvas.drawText(shareContent, 52, textHeight + 1895, sharePaint);
    }

    /**
     * Tablet variant on a 1240x901 canvas with one font size for any name length. A 600-pixel-wide
     * name starts at (1240 - 600) / 2 = 320, and the date ends 281 pixels from the right edge.
     */
    private void drawTabletCertificate() {
        templateBitmap = Bitmap.createScaledBitmap(templateBitmap, 1240, 901, true);
        certificateBitmap = Bitmap.createBitmap(templateBitmap.getWidth(), templateBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        certificateCanvas = new Canvas(certificateBitmap);  //创建一个新的画布
        certificateCanvas.drawBitmap(templateBitmap, 0, 0, textPaint); //在画布上画上正常图片
        //姓名
        textPaint.reset();
        textPaint.setColor(Color.parseColor("#C69C6D"));
        textPaint.setTextSize(76);
        textPaint.setAntiAlias(true);
        float textHeight = ((Math.abs(textPaint.ascent()) - textPaint.descent()) / 2) + 28;
        float textWidth = (1240 - textPaint.measureText(studentName)) / 2;//居中放置
        certificateCanvas.drawText(studentName, textWidth, textHeight + 233, textPaint);
        //日期
        textPaint.reset();
        textPaint.setColor(Color.parseColor("#426977"));
        textPaint.setTextSize(24);
        textPaint.setAntiAlias(true);
        textHeight = (float) ((Math.abs(textPaint.ascent()) - textPaint.descent()) / 2) + 9;
        textWidth = 1240 - textPaint.measureText(displayDate) - 281;
        certificateCanvas.drawText(displayDate, textWidth, textHeight + 801, textPaint);

        showCertificate();
    }

    private void bindTitleViews() {
        titleLayout1 = findViewById(R.id.ll_title_1);
        titleLayout2 = findViewById(R.id.ll_title_2);
    }

    private void bindTabletTitleViews() {
        titleImage1 = findViewById(R.id.ivTitle1);
        titleImage2 = findViewById(R.id.ivTitle2);
        firstImage = findViewById(R.id.ivFirst);
    }

    //显示证书
    private void showCertificate() {
        // The view changes and the flag are posted to the UI thread, so this can be called from
        // any thread. certificateReady flips in the same posted step that sets the image.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitLayout.setVisibility(View.GONE);
                certificateImageView.setImageBitmap(certificateBitmap);
                certificateReady = true;
            }
        });

    }

    /**
     * Writes certificateBitmap as a PNG into an AirCourse folder at the external storage root,
     * named from getEnName. Any earlier file with that name is replaced.
     */
    @Override
    public void NeedStorage() {
        super.NeedStorage();
        String savePath = Environment.getExternalStorageDirectory() + "/AirCourse";
        File dir = new File(savePath);
        // mkdir creates only the last directory level and its result is not checked; if it fails,
        // opening the stream below throws FileNotFoundException.
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(savePath, AppSettings.getInstance().getEnName() + "_MIT_Certificate.png");
        certificateCanvas.save();
        certificateCanvas.restore();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            certificateBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            // The success toast follows compress directly; FileNotFoundException is the only
            // exception caught here.
            ToastUtils.showDefaultToastSafely(NASACertificateActivity.this, "图片已保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showDefaultToastSafely(NASACertificateActivity.this, "图片保存失败");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                // The media scan is requested in finally, after the stream is closed, so it runs
                // whether or not the write succeeded.
                scanMediaFile(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Extra defaults are courseId 0, showBottom true and certificateStatus 0. certificateDate
        // is null when absent and is used only when the status is non-zero.
        courseId = getIntent().getLongExtra("courseId", 0);
        showBottom = getIntent().getBooleanExtra("showBottom", true);
        certificateStatus = getIntent().getIntExtra("certificateStatus", 0);
        rawDate = getIntent().getStringExtra("certificateDate");
        studentName = AppSettings.getInstance().getEnName();
        if (certificateStatus == 0) {
            // Today's date in yyyy-MM-dd form goes through the same formatDotDate used for a
            // passed date, so both cases display alike.
            displayDate = DateUtils.formatNow("yyyy-MM-dd");//默认当前系统时间
            displayDate = DateUtils.formatDotDate(displayDate);
            loadCertificate(AppSettings.getInstance().getStuId(), courseId);
        } else {
            displayDate = DateUtils.formatDotDate(rawDate);
        }

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        // Uses views bound in initUI, so initUI must have run before this method.
        waitLayout.setVisibility(View.VISIBLE);

        // On phones, showBottom true shows the second title row and the bottom text; false shows
        // the first row and makes the bottom text invisible but keeps its space. On tablets it
        // switches firstImage and which title image is visible.
        if (DeviceUtils.isPhone()) {
            if (showBottom) {
                titleLayout1.setVisibility(View.GONE);
                titleLayout2.setVisibility(View.VISIBLE);
                bottomText.setVisibility(View.VISIBLE);
            } else {
                titleLayout1.setVisibility(View.VISIBLE);
                titleLayout2.setVisibility(View.GONE);
                bottomText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (showBottom) {
                firstImage.setVisibility(View.VISIBLE);
                titleImage1.setVisibility(View.VISIBLE);
                titleImage2.setVisibility(View.GONE);
            } else {
                firstImage.setVisibility(View.GONE);
                titleImage1.setVisibility(View.GONE);
                titleImage2.setVisibility(View.VISIBLE);
            }
        }

        // Only decoded here; it is drawn later in the loader callback, which relies on studentName
        // and displayDate already being set above.
        shareTemplate = BitmapFactory.decodeResource(getResources(), R.drawable.img_certificate_share_bg);

        if (DeviceUtils.isPhone()) {
            templateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_certificate);
            drawPortraitCertificate();
        } else {
            templateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_img_certificate);
            drawTabletCertificate();
        }

        final ShareDataLoader loader = ShareDataLoader.Companion.create(ShareDataType.CERTIFICATE);
        loader.resolveKey(courseId);
        loader.loadShareData(data -> {
            // A null result shows the fetch error and leaves the share image undrawn.
            if (data == null) {
                ShareDataLoader.Companion.showFetchError(NASACertificateActivity.this);
            } else {
                try {
                    // The pattern gets 1104 and the student id as arguments. A bad pattern shows a
                    // toast and no share image is drawn.
                    shareUrl = String.format(data.shareUrl, 1104, AppSettings.getInstance().getStuId());
                } catch (Exception e) {
                    ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误");
                    return Unit.INSTANCE;
                }
                shareContent = data.shareContent;
                // The QR code encodes the formatted shareUrl at 213 pixels. A share tapped before
                // this point finds shareBitmap null and gets the unavailable toast.
                qrCodeBitmap = QrCodeUtils.createQrBitmapWithLogo(NASACertificateActivity.this, shareUrl, 213);
                drawShareImage();
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Tablets lock to sensor landscape with the tablet layout; every other device gets
        // portrait and the phone layout.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_certificate);
            bindTabletTitleViews();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_certificate);
            bindTitleViews();
        }
        waitLayout = findViewById(R.id.rl_waite);
        cancelButton = findViewById(R.id.iv_cancel);
        bottomText = findViewById(R.id.tv_bottom);
        saveButton = findViewById(R.id.iv_save);
        shareButton = findViewById(R.id.iv_share);
        certificateImageView = findViewById(R.id.WHImageView);

        // One listener handles all three buttons; onClick tells them apart by view id.
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel: {
                finish();
                break;
            }
            case R.id.iv_save: {
                // Ignored until showCertificate has set the ready flag. On tablets an analytics
                // event carrying the student id is logged before saving.
                if (!certificateReady) {
                    return;
                }
                if (DeviceUtils.isTablet()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    MobclickAgent.onEvent(this, "c2_app_MITDetail_Certification_Save", map);
                }

                CheckStorage();
                break;
            }
            case R.id.iv_share: {
                if (!certificateReady) {
                    return;
                }
                if (DeviceUtils.isTablet()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    MobclickAgent.onEvent(this, "c2_app_MITDetail_Certification_Share", map);
                }

                // The callback starts the background send and dismisses the dialog; each tap
                // builds a new dialog, pinned to the bottom edge at full width.
                shareDialog = new ShareDialog(NASACertificateActivity.this, new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(int shareType) {
                        shareInBackground(shareType);
                        shareDialog.dismiss();
                    }
                });
                Window window = shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams params = window.getAttributes();
                params.y = 0;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                shareDialog.show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the two templates and the QR bitmap, then nulls the fields. templateBitmap here
        // is the scaled copy made while drawing.
        super.onDestroy();
        if (shareTemplate != null) {
            shareTemplate.recycle();
            shareTemplate = null;
        }
        if (templateBitmap != null) {
            templateBitmap.recycle();
            templateBitmap = null;
        }
        if (qrCodeBitmap != null) {
            qrCodeBitmap.recycle();
            qrCodeBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isTablet()) {
            mImmersionBar.transparentNavigationBar().init();
        } else {
            mImmersionBar.statusBarDarkFont(true).navigationBarEnable(false).init();
        }

        // The static flag is cleared as soon as it is seen, so the success toast shows once per
        // share. On tablets a share-OK event is logged and the page closes.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(NASACertificateActivity.this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            if (DeviceUtils.isTablet()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("stuId", "" + AppSettings.getInstance().getStuId());
                MobclickAgent.onEvent(this, "c2_app_MITDetail_Certification_Share_OK", map);
                finish();
            }
        }

    }

    /**
     * Broadcasts a media-scan request for the saved file so the media store can index it; any
     * exception is swallowed.
     */
    private void scanMediaFile(File filePath) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(filePath);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
        }
    }

    public void loadCertificate(long stuId, long courseId) {
        try {
            // Called only when certificateStatus is 0. It posts stuId and courseId as a JSON body
            // through the app's scheduler transformer, and an exception while building the request
            // is only printed.
            JSONObject param = new JSONObject();
            param.put("stuId", stuId);
            param.put("courseId", courseId);
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getCertificate(RetrofitManager.toJsonBody(param))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<CertificateInfoBean>() {

                        @Override
                        protected void onSuccess(CertificateInfoBean response) {
                        }

                        @Override
                        protected void onError(int code, String msg) {
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
