/*
 * Shows a student's course certificate and lets the student save it or share a poster version to
 * WeChat. initUI inflates the tablet landscape or phone portrait layout and binds the views.
 * initData then reads the intent extras, picks the date, and draws the certificate from a template
 * with the student's English name. It also starts an asynchronous load of share data that yields a
 * link, a QR code and the poster. Save and share taps do nothing until showCertificate sets
 * certReady, and sharing also needs the poster, which is sent from a background thread. onResume
 * closes the screen after a share that the WeChat callback activity flagged as successful.
 */
package com.calmevex.stu.ui.lesson.pu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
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
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * PU证书的分享
 */
public class PUCertificateActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout waitLayout;
    private LinearLayout titleLayout1;
    private LinearLayout titleLayout2;
    private ImageView titleImage1;
    private ImageView titleImage2;
    private ImageView firstImage;
    private TextView bottomText;
    private ImageView cancelButton;
    private ImageView saveButton;
    private ImageView shareButton;
    private WHImageView certImageView;
    /**
     * Used for the certificate drawing and also reset and reused when the QR code is drawn onto
     * the poster.
     */
    private Paint paint = new Paint();
    /**
     * Starts as the decoded drawable and is replaced by its scaled copy when drawing, so onDestroy
     * recycles the scaled copy.
     */
    private Bitmap certTemplate = null;
    private Canvas certCanvas;
    private Bitmap certBitmap;
    private Paint sharePaint = new Paint();
    private Bitmap shareTemplate = null;
    private Canvas shareCanvas;
    private Bitmap shareBitmap;
    private long courseId;
    private String studentName;
    private String dateText;
    /**
     * Set only on the UI thread by showCertificate; it is the gate that lets save and share
     * proceed.
     */
    private boolean certReady = false;
    private ShareDialog shareDialog;
    private IWXAPI wxApi;
    private boolean showBottom = true;
    /**
     * 0 means no certificate date was stored yet: today's date is used and the certificate is
     * requested. Any other value uses certificateDate.
     */
    private int certificateStatus = 0;
    private String certificateDate = "";
    private String shareUrl = "";
    private Bitmap qrBitmap = null;
    private String shareContent = "";

    /**
     * wxScene comes from the share dialog's selected item. The send runs on a new thread, and any
     * exception there is only printed, so a failed send shows the user nothing. The SDK support
     * level must reach the given constant; below it, the not-installed toast is shown instead.
     */
    private void shareCertificate(final int wxScene) {
        if (shareBitmap == null) {
            ToastUtils.showDefaultToastSafely(this, "分享图片尚未准备好，请稍后重试");
            return;
        }
        if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        sendImageToWeChat(wxScene);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(runnable).start();
        } else {
            ToastUtils.showToastSafely(this, "没有安装微信", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Appends the current millisecond count to the prefix, so "img" gives "img" followed by the
     * digits of System.currentTimeMillis(). A null prefix yields the digits alone.
     */
    private String buildTransactionId(String alter) {
        return alter == null ? String.valueOf(System.currentTimeMillis()) : alter + System.currentTimeMillis();
    }

    /**
     * 分享图片到微信
     */
    private void sendImageToWeChat(final int type) {
        WXImageObject imageObject = new WXImageObject(shareBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // Scales to a fixed 66×108 thumbnail whatever the poster's size; the 1080×2041 poster has
        // a slightly narrower aspect ratio, so the thumbnail is stretched a little horizontally.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(shareBitmap, 66, 108, true);
        msg.thumbData = BitmapUtils.toJpegBytes(thumbBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        // Only 1 posts to the timeline; any other selection goes to a chat session.
        if (type == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

    /**
     * 画竖屏系统证书
     */
    private void drawPortraitCertificate() {
        // Scaling the template to exactly 988×1339 makes every hard-coded coordinate below a pixel
        // position on that template.
        certTemplate = Bitmap.createScaledBitmap(certTemplate, 988, 1339, true);
        certBitmap = Bitmap.createBitmap(certTemplate.getWidth(), certTemplate.getHeight(), Bitmap.Config.ARGB_8888);
        certCanvas = new Canvas(certBitmap);
        certCanvas.drawBitmap(certTemplate, 0, 0, paint);
        paint.reset();
        paint.setColor(Color.parseColor("#60ADAD"));
        // Names of 8 or more characters use size 86, vertically centred on y = 351 + 32 = 383.
        // Shorter names use size 124, centred on 288 + 88 = 376. Either way x = (988 − text width)
        // / 2 centres the name horizontally.
        if (studentName.length() >= 8) {
            paint.setTextSize(86);
            paint.setAntiAlias(true);
            //水平垂直居中并且是基准线开始（小技巧）
            float baseLineY = (Math.abs(paint.ascent()) - paint.descent()) / 2 + 32;
            float startX = (988 - paint.measureText(studentName)) / 2;
            certCanvas.drawText(studentName, startX, 351 + baseLineY, paint);
        } else {
            paint.setTextSize(124);
            paint.setAntiAlias(true);
            float baseLineY = (Math.abs(paint.ascent()) - paint.descent()) / 2 + 88;
            float startX = (988 - paint.measureText(studentName)) / 2;
            certCanvas.drawText(studentName, startX, 288 + baseLineY, paint);
        }
        paint.reset();
        paint.setColor(Color.parseColor("#979798"));
        paint.setTextSize(35);
        paint.setAntiAlias(true);
        float baseLineY = (Math.abs(paint.ascent()) - paint.descent()) / 2 + 17;
        // Right-aligns the date so that it ends 132 px before the right edge, centred vertically
        // on 1126 + 17 = 1143.
        float startX = 988 - paint.measureText(dateText) - 132;
        certCanvas.drawText(dateText, startX, 1126 + baseLineY, paint);
        showCertificate();
    }

    /**
     * 画分享图片
     */
    private void drawShareImage() {
        // Runs from the share-data callback after qrBitmap is created; the QR code's top-left
        // corner is placed at (798, 1777) on the 1080×2041 poster.
        shareTemplate = Bitmap.createScaledBitmap(shareTemplate, 1080, 2041, true);
        shareBitmap = Bitmap.createBitmap(shareTemplate.getWidth(), shareTemplate.getHeight(), Bitmap.Config.ARGB_8888);
        shareCanvas = new Canvas(shareBitmap);
        shareCanvas.drawBitmap(shareTemplate, 0, 0, sharePaint);
        //画二维码
        paint.reset();
        shareCanvas.drawBitmap(qrBitmap, 798, 1777, paint);
        sharePaint.reset();
        sharePaint.setColor(Color.parseColor("#60ADAD"));
        // Long names: the name is at size 106, centred on y = 676, and the congratulation line is
        // at size 52, centred on y = 122. Short names: the name is at size 124, centred on y =
        // 673, and the line is at size 58, centred on y = 121. Both lines are centred horizontally
        // across 1080 px.
        if (studentName.length() >= 8) {
            sharePaint.setTextSize(106);
            sharePaint.setAntiAlias(true);
            float baseLineY = (Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2 + 39;
            float startX = (1080 - sharePaint.measureText(studentName)) / 2;
            shareCanvas.drawText(studentName, startX, baseLineY + 637, sharePaint);
            sharePaint.reset();
            sharePaint.setColor(Color.parseColor("#60ADAD"));
            sharePaint.setTextSize(52);
            sharePaint.setAntiAlias(true);
            String congratulation = studentName + " 从Princeton实验课毕业了";
            float baseTempY = (Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2 + 24;
            float startY = (1080 - sharePaint.measureText(congratulation)) / 2;
            shareCanvas.drawText(congratulation, startY, baseTempY + 98, sharePaint);
        } else {
            sharePaint.setTextSize(124);
            sharePaint.setAntiAlias(true);
            float baseLineY = (Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2 + 88;
            float startX = (1080 - sharePaint.measureText(studentName)) / 2;
            shareCanvas.drawText(studentName, startX, baseLineY + 585, sharePaint);

            sharePaint.reset();
            sharePaint.setColor(Color.parseColor("#60ADAD"));
            sharePaint.setTextSize(58);
            sharePaint.setAntiAlias(true);
            String congratulation = studentName + " 从Princeton实验课毕业了";
            float baseTempY = (Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2 + 40;
            float startY = (1080 - sharePaint.measureText(congratulation)) / 2;
            shareCanvas.drawText(congratulation, startY, baseTempY + 81, sharePaint);
        }
        sharePaint.reset();
        sharePaint.setColor(Color.parseColor("#979798"));
        sharePaint.setTextSize(37);
        sharePaint.setAntiAlias(true);
        float baseTempY = (Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2 + 18;
        // The date ends 127 px before the right edge and is centred on y = 1515 + 18 = 1533.
        float startY = 1080 - sharePaint.measureText(dateText) - 127;
        shareCanvas.drawText(dateText, startY, baseTempY + 1515, sharePaint);

        sharePaint.reset();
        sharePaint.setAntiAlias(true);
        sharePaint.setColor(Color.WHITE);
        sharePaint.setTextSize(40);
        float believeTempY = (Math.abs(sharePaint.ascent()) - sharePaint.descent()) / 2 + 26;
        // The share text is left-aligned at x = 52 in white and centred on y = 1895 + 26 = 1921;
        // it is drawn on one line with no wrapping.
        shareCanvas.drawText(shareContent, 52, believeTempY + 1895, sharePaint);
    }

    /**
     * 画横屏系统证书
     */
    private void drawLandscapeCertificate() {
        // The tablet template is scaled to 1240×901. Unlike the portrait version, one font size of
        // 62 is used whatever the name's length, centred on y = 241 + 31 = 272.
        certTemplate = Bitmap.createScaledBitmap(certTemplate, 1240, 901, true);
        certBitmap = Bitmap.createBitmap(certTemplate.getWidth(), certTemplate.getHeight(), Bitmap.Config.ARGB_8888);
        certCanvas = new Canvas(certBitmap);
        certCanvas.drawBitmap(certTemplate, 0, 0, paint);
        paint.reset();
        paint.setColor(Color.parseColor("#60ADAD"));
        paint.setTextSize(62);
        paint.setAntiAlias(true);
        //水平垂直居中并且是基准线开始（小技巧）
        float baseLineY = (Math.abs(paint.ascent()) - paint.descent()) / 2 + 31;
        float startX = (1240 - paint.measureText(studentName)) / 2;
        certCanvas.drawText(studentName, startX, 241 + baseLineY, paint);
        paint.reset();
        paint.setColor(Color.parseColor("#979798"));
        paint.setTextSize(26);
        paint.setAntiAlias(true);
        float baseLineY2 = (Math.abs(paint.ascent()) - paint.descent()) / 2 + 13;
        // The date ends 276 px before the right edge, centred on y = 806 + 13 = 819.
        float startX2 = 1240 - paint.measureText(dateText) - 276;
        certCanvas.drawText(dateText, startX2, 806 + baseLineY2, paint);
        showCertificate();
    }

    /**
     * These are looked up only in the tablet layout, so they remain null on phones.
     */
    private void bindTitleImages() {
        titleImage1 = (ImageView) findViewById(R.id.ivTitle1);
        titleImage2 = (ImageView) findViewById(R.id.ivTitle2);
        firstImage = (ImageView) findViewById(R.id.ivFirst);
    }

    /**
     * Looked up only in the phone layout, so these remain null on tablets.
     */
    private void bindTitleLayouts() {
        titleLayout1 = (LinearLayout) findViewById(R.id.ll_title_1);
        titleLayout2 = (LinearLayout) findViewById(R.id.ll_title_2);
    }

    /**
     * runOnUiThread runs at once when already on the UI thread and otherwise posts the work.
     * Hiding the wait overlay and setting certReady together means taps work only once the image
     * is shown.
     */
    private void showCertificate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitLayout.setVisibility(View.GONE);
                certImageView.setImageBitmap(certBitmap);
                certReady = true;
            }
        });
    }

    /**
     * Writes the drawn certificate as a PNG into AirCourse on external storage. The file name
     * comes from the English name, so saving again overwrites the file. PNG is lossless, so the
     * quality value of 50 has no effect. If the folder cannot be created, opening the stream fails
     * and a failure toast is shown. The media scan runs in finally even when the write failed.
     */
    @Override
    public void NeedStorage() {
        super.NeedStorage();
        String saveFile = Environment.getExternalStorageDirectory() + "/AirCourse";
        File filePath = new File(saveFile);
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        String savePicture = AppSettings.getInstance().getEnName() + "_Princeton_Certificate.png";
        File saveFileName = new File(saveFile, savePicture);
        certCanvas.save();
        certCanvas.restore();
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileOutputStream = new FileOutputStream(saveFileName);
                certBitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
                ToastUtils.showDefaultToastSafely(this, "图片已保存");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showDefaultToastSafely(this, "图片保存失败");
            }
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                scanMediaFile(saveFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initData() {
        // Reads the views bound in initUI, so this must run after it.
        super.initData();
        courseId = getIntent().getLongExtra("courseId", 0L);
        showBottom = getIntent().getBooleanExtra("showBottom", true);
        certificateStatus = getIntent().getIntExtra("certificateStatus", 0);
        // getStringExtra returns null when the extra is absent, which replaces the "" the field
        // starts with.
        certificateDate = getIntent().getStringExtra("certificateDate");
        studentName = AppSettings.getInstance().getEnName();
        if (certificateStatus == 0) {
            // Today's date is formatted first and then passed through formatDotDate, the same
            // conversion that is applied to a stored certificateDate.
            dateText = DateUtils.formatNow("yyyy-MM-dd");
            dateText = DateUtils.formatDotDate(dateText);
            requestCertificate(AppSettings.getInstance().getStuId(), courseId);
        } else {
            dateText = DateUtils.formatDotDate(certificateDate);
        }
        // Created and registered before drawing starts, so it exists before share can be tapped.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Stays shown until showCertificate hides it.
        waitLayout.setVisibility(View.VISIBLE);
        // On phones showBottom shows the second title bar and the bottom text; otherwise it shows
        // the first title and keeps the bottom text's space with INVISIBLE. On other devices
        // showBottom shows the first image and first title.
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
        // Decoded now but scaled and drawn only once the share data arrives.
        shareTemplate = BitmapFactory.decodeResource(getResources(), R.drawable.img_certificate_share_bg_pu);
        if (DeviceUtils.isPhone()) {
            certTemplate = BitmapFactory.decodeResource(getResources(), R.drawable.img_certificate_pu);
            //画证书图像
            drawPortraitCertificate();
        } else {
            certTemplate = BitmapFactory.decodeResource(getResources(), R.drawable.tab_img_certificate_pu);
            //画证书图像
            drawLandscapeCertificate();
        }

        ShareDataLoader loader = ShareDataLoader.Companion.create(ShareDataType.CERTIFICATE);
        loader.resolveKey(courseId);
        // The callback returns Unit.INSTANCE because the loader takes a Kotlin function that
        // returns Unit.
        loader.loadShareData(data -> {
            // No data: the fetch error shows and nothing is drawn.
            if (data == null) {
                ShareDataLoader.Companion.showFetchError(PUCertificateActivity.this);
                return Unit.INSTANCE;
            }
            try {
                // If the format fails, a toast is shown and no share image is drawn.
                shareUrl = String.format(data.shareUrl, 1104, AppSettings.getInstance().getStuId());
            } catch (Exception e) {
                ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误");
                return Unit.INSTANCE;
            }

            shareContent = data.shareContent;
            // The QR code encodes the formatted shareUrl and must exist before drawShareImage
            // draws it.
            qrBitmap = QrCodeUtils.createQrBitmapWithLogo(PUCertificateActivity.this, shareUrl, 213);
            //画分享的图片
            drawShareImage();
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void initUI() {
        super.initUI();
        if (DeviceUtils.isTablet()) {
            // Tablets get a sensor-driven landscape orientation, a transparent immersion bar and
            // the tablet layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mImmersionBar.transparentBar().init();
            setContentView(R.layout.tab_activity_pu_certificate);
            bindTitleImages();
        } else {
            try {
                Window window = getWindow();
                // On phones the navigation bar is made translucent. From Android M on, the status
                // bar is transparent, drawn by the app with dark icons, and the content lays out
                // beneath it. Any exception here is ignored so the layout still loads.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    View decorView = window.getDecorView();
                    int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    decorView.setSystemUiVisibility(option);
                }
            } catch (Exception ex) {

            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_pu_certificate);
            bindTitleLayouts();
        }
        // These ids are looked up after either layout, so both layouts must define them.
        waitLayout = (RelativeLayout) findViewById(R.id.rl_waite);
        cancelButton = (ImageView) findViewById(R.id.iv_cancel);
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        saveButton = (ImageView) findViewById(R.id.iv_save);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        certImageView = (WHImageView) findViewById(R.id.WHImageView);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                finish();
                break;
            case R.id.iv_save:
                // Taps before the certificate is drawn are ignored. The analytics event is sent
                // only on phones, and the storage flow is then left to the base class's
                // CheckStorage.
                if (certReady) {
                    if (DeviceUtils.isPhone()) {
                        Map<String, String> map = new HashMap<>();
                        map.put("stuId", "" + AppSettings.getInstance().getStuId());
                        MobclickAgent.onEvent(this, "c2_app_STEM2Detail_Certification_Save", map);
                    }
                    CheckStorage();
                }
                break;
            case R.id.iv_share:
                if (!certReady) {
                    return;
                }
                if (DeviceUtils.isPhone()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    MobclickAgent.onEvent(this, "c2_app_STEM2Detail_Certification_Share", map);
                }
                // A new dialog is built on each tap. The selected item is used as the WeChat
                // scene, and the dialog is dismissed right after the send thread starts.
                shareDialog = new ShareDialog(this, new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(int selectItem) {
                        shareCertificate(selectItem);
                        shareDialog.dismiss();
                    }
                });
                Window mWindow = shareDialog.getWindow();
                // Pins the dialog to the bottom edge at full screen width.
                mWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                lp.y = 0;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                mWindow.setAttributes(lp);
                shareDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded templates and QR code. By this point the templates are the scaled
        // copies made while drawing.
        if (shareTemplate != null) {
            shareTemplate.recycle();
            shareTemplate = null;
        }
        if (certTemplate != null) {
            certTemplate.recycle();
            certTemplate = null;
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is set outside this class. It is cleared here so the success toast and
        // analytics event fire once, and then the screen closes.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            if (DeviceUtils.isPhone()) {
                Map<String, String> map = new HashMap<>();
                map.put("stuId", "" + AppSettings.getInstance().getStuId());
                MobclickAgent.onEvent(PUCertificateActivity.this, "c2_app_STEM2Detail_Certification_Share_OK", map);
            }
            finish();
        }
    }

    private void scanMediaFile(File PhotoPath) {
        try {
            // Broadcasts a scan request for the saved file's URI so the media store can pick the
            // image up; any failure is swallowed.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(PhotoPath);
            mediaScanIntent.setData(contentUri);
            PUCertificateActivity.this.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Called only when certificateStatus is 0. It posts a JSON body with stuId and courseId and
     * subscribes using the project's RxSchedulers composition. A JSON error while building the
     * body is printed and no request is made.
     */
    public void requestCertificate(long stuId, long courseId) {
        try {
            JSONObject object = new JSONObject();
            object.put("stuId", stuId);
            object.put("courseId", courseId);
            RetrofitManager.getInstance().getService(StudentApi.class).getCertificate(RetrofitManager.toJsonBody(object))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<CertificateInfoBean>() {
                        @Override
                        protected void onSuccess(CertificateInfoBean certificateInfoBean) {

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
