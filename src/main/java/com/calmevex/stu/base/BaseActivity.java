/*
 * Base activity that the app's screens extend. onCreate installs a font-swapping layout factory,
 * keeps the screen on, and registers a connectivity receiver, a call-state listener and a
 * full-window eye-care overlay, then calls the initUI and initData hooks; onDestroy undoes those
 * registrations. Network and call events reach subclasses through overridable
 * TypeMobile/TypeWifi/TypeNone and Call_* hooks, and an optional PlayStateListener is told when
 * playback should pause. Runtime permissions go through a FIFO queue in which only the head
 * request is with the system at a time, and onRequestPermissionsResult completes it and starts the
 * next. Entering a class runs requestStartClass, then DialogClassWork's optional mobile-data
 * warning, then GoClass, which starts a camera, audio and storage permission chain through the
 * Need* hooks; goClass then launches the live room for result 2001, which onActivityResult
 * handles.
 */
package com.calmevex.stu.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LifecycleOwner;

import com.gyf.immersionbar.ImmersionBar;
import com.igexin.sdk.PushManager;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.BannerInfoByStuIdBean;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.CheckPushBaseBean;
import com.calmevex.stu.bean.ClassDetailWrapper;
import com.calmevex.stu.bean.NestResultBean;
import com.calmevex.stu.bean.PostStartResultBean;
import com.calmevex.stu.bean.StudentLessonBean;
import com.calmevex.stu.data.models.StuLessonAbstract;
import com.calmevex.stu.getui.DemoPushService;
import com.calmevex.stu.ui.eyecardmode.widget.EyeCareLayout;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage;
import com.calmevex.stu.ui.lesson.nasa.NASACertificateActivity;
import com.calmevex.stu.ui.lesson.pu.PUCertificateActivity;
import com.calmevex.stu.ui.live.LiveRoomActivity;
import com.calmevex.stu.ui.live.LiveRoomRelayPageActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.calmevex.stu.ui.main.tablet.TabletMainActivity;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.DeviceUtils2;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.FontUtil;
import com.calmevex.stu.util.LogReporter;
import com.calmevex.stu.util.NetworkUtils;
import com.calmevex.stu.util.NotificationPermissionHelper;
import com.calmevex.stu.util.ScreenAdapter;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.soundeffect.MultiFunctionTextView;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import app.core.common.log.Logger;
import f.k.b.viewmodel.BaseViewModel;
import app.config.AppSettings;
import app.storage.check.RangeChecks;
import app.analytics.TrackEventBuilder;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.base.binding.ContextLifecycleOwner;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.UnlockDialog;
import app.ui.dialog.WaitDialog;
import app.eyecare.EyeCareManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends RxAppCompatActivity implements ContextLifecycleOwner {
    /**
     * Request code whose result only initializes the push SDK in onRequestPermissionsResult; the
     * permission queue never uses it.
     */
    private static final int REQUEST_PERMISSION = 1000;

    /**
     * Request code for every queued PermissionRequest; onRequestPermissionsResult leaves the queue
     * alone for any other code.
     */
    private static final int REQUEST_PERMISSION_CODE = 255;
    /**
     * While true, dispatchTouchEvent may hide the soft keyboard on ACTION_UP.
     */
    private boolean mIsUseKeyboard = true; //是否影响键盘显示状态
    /**
     * One shared wait dialog: the showWaitDialog variants reuse it while it exists, and
     * hideWaitDialog drops it so the next show builds a new one.
     */
    private WaitDialog mWaitDialog = null;
    public ImmersionBar mImmersionBar;
    /**
     * Assigned in onCreate only on Lollipop and later, so on older systems it stays null.
     */
    public Window window = null;
    /**
     * Held so onDestroy can detach the call-state listener; cleared there.
     */
    TelephonyManager phonyManager;
    public ConfirmDialog dialog;
    /**
     * Built and shown by showlessksdialog for start-class failure code 2001.
     */
    public ConfirmDialog dialoglessks;
    /**
     * Built and shown by showOldKsDialog for start-class failure codes 2002 and 2004.
     */
    public ConfirmDialog dialogoldks;
    /**
     * Reused for start-class failure code 80010017 and for live-room result 105; any instance
     * still showing is dismissed before a new one replaces it.
     */
    private ConfirmDialog blackDialog;
    /**
     * Set before registerReceiver and cleared on unregister, so each instance registers and
     * unregisters the receiver at most once.
     */
    private boolean ReceiverFlag = false;
    private NetworkChangedReceiver networkChangedReceiver;
    /**
     * Told to pause with false on onPause and on a ringing call, and with true when connectivity
     * is lost.
     */
    private PlayStateListener playListener;
    /**
     * Seconds counted by update_thread while the app is marked as background; onResume compares it
     * with the configured limit.
     */
    private int timeSleep = 0;
    private Bundle savedInstanceState;
    /**
     * Class simple name plus identity hash in hex, for example "LessonActivity@1a2b3c", so logs
     * from two instances of one screen can be told apart.
     */
    private String TAG;
    /**
     * Class being entered: set by requestStartClass and GoClass, read by goClass, and its id goes
     * into the error reports of showlessksdialog and showOldKsDialog.
     */
    private ClassDetailWrapper mClassDetail;
    /**
     * Reply from the last successful start request; goClass copies its evaluation and guide-video
     * fields into the launch intent.
     */
    private PostStartResultBean mStartBean;
    /**
     * Sections for the next goClass launch; goClass clears the field after each launch.
     */
    private ArrayList<SectionPage> sectionParams;
    /**
     * Id of the class being entered, set by GoClass and only written to logs.
     */
    private long RoomId;
    /**
     * Cleared while a banner request is in flight so a repeated call sends nothing; each server
     * callback sets it back.
     */
    private boolean Get_bannerinfobyStuIdFlag = true;
    /**
     * True from GoClass until onResume or a permission-refusal dialog resets it; while it is true,
     * further GoClass calls are ignored.
     */
    public boolean goClass = false;
    /**
     * True only while the permission chain started by GoClass runs; the Need* hooks continue and
     * the denial toasts mention the classroom only while it is set, and goClass clears it.
     */
    private boolean IsGoClass = false;
    /**
     * Forwarded to the live room as "isFirstClass"; GoClass replaces it on each class entry.
     */
    private boolean isFirstClass = true;
    /**
     * True when the last DialogClassWork found a mobile-data connection; forwarded to the live
     * room.
     */
    public boolean isShowNetDialog;
    private ConfirmDialog goClassDialog;
    /**
     * Service class passed to PushManager.initialize.
     */
    private Class userPushService = DemoPushService.class;
    /**
     * In-flight guard for start-class requests, like the banner flag; every callback and the catch
     * block set it back.
     */
    private boolean Post_start_classFlag = true;

    /**
     * Dialogs for refused or permanently denied permissions; each is kept in a field so that its
     * own listener can dismiss it, and each show method builds a new one per call.
     */
    private ConfirmDialog ACRecordNeverAskAgainDialog;
    private ConfirmDialog ACRecordNeverAskAgainRADialog;
    private ConfirmDialog ACRecordNeverAskAgainWSDialog;
    private ConfirmDialog ACshowSettingDialog;
    private ConfirmDialog ACNeedCameraDialog;
    private ConfirmDialog ACNeedAudioDialog;
    private ConfirmDialog ACNeedStroageDialog;

    /**
     * Run when every permission of a request is granted; it uses the plain no-argument run().
     */
    public interface PermissionGrantedCallback extends Runnable {

    }

    /**
     * Run when a request is refused; the inherited no-argument run() does nothing, so only the
     * two-array overload carries the outcome.
     */
    public interface PermissionDeniedCallback extends Runnable {
        /**
         * deniedPermission holds the refused names; neverAskAgainPermission is the subset for
         * which the system will no longer show a rationale.
         */
        void run(String[] deniedPermission, String[] neverAskAgainPermission);

        @Override
        default void run() {
        }
    }

    /**
     * Queue node for one permission request: state 1 means waiting, and 2 means sent to the system
     * and awaiting onRequestPermissionsResult.
     */
    static class PermissionRequest {
        String[] permissions;
        PermissionGrantedCallback grantedCallback;
        PermissionDeniedCallback deniedCallback;
        int state;

        PermissionRequest(String[] permissions, PermissionGrantedCallback grantedCallback, PermissionDeniedCallback deniedCallback) {
            this.permissions = permissions;
            this.grantedCallback = grantedCallback;
            this.deniedCallback = deniedCallback;
            // New nodes start as waiting so handleNextRequestIfNeeded may pick them up.
            this.state = 1;
        }
    }

    /**
     * 用于存放权限请求
     */
    private LinkedList<PermissionRequest> permissionRequestList;


    /**
     * Holds this activity only through a weak reference, so pending messages and the posted
     * update_thread do not keep a destroyed activity reachable through the handler.
     */
    private MainHandler mHandler = new MainHandler(this);
    /**
     * Parsed from the legacy string Build.VERSION.SDK; a non-numeric value leaves 0.
     */
    private int sdkVersion;

    /**
     * Started by updateTimer: while the app is marked as background, each run adds one to
     * timeSleep and reposts itself a second later. Once onResume marks the app as foreground, the
     * next run zeroes the count and stops reposting. For example, 90 seconds in the background
     * leave timeSleep at about 90 when the user returns.
     */
    Runnable update_thread = new Runnable() {
        @Override
        public void run() {
            if (AppSettings.getInstance().isFore() == false) {
                timeSleep++;
                mHandler.postDelayed(update_thread, 1000);
            } else {
                timeSleep = 0;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory has to be set before super.onCreate, because AppCompat installs its own
        // factory there and a LayoutInflater takes only one; the replacement still calls
        // getDelegate().createView, so AppCompat widgets are still created.
        replaceFont();
        super.onCreate(savedInstanceState);
        Logger.info("▷▷▷ " + getClass().getSimpleName() + " [onCreate]");
        // Adds this activity to the application's list of activities; onDestroy removes it again.
        LawApplication.getInstance().addActivity(this);
        this.savedInstanceState = savedInstanceState;
        // TAG is used only by the start-class and goClass log lines.
        TAG = getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }

        // Immersive status-bar handling is set up with the library's defaults before the layout is
        // set.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();

        try {
            // Keeps the screen on while this window is visible; an exception here is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window = getWindow();
                //设置屏幕常亮
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The flag is always false for a new instance, so the receiver is registered once per
            // activity.
            if (ReceiverFlag == false) {
                ReceiverFlag = true;
                networkChangedReceiver = new NetworkChangedReceiver();
                IntentFilter filter = new IntentFilter();
                // Each connectivity broadcast is mapped by NetworkChangedReceiver to TypeMobile,
                // TypeWifi or TypeNone.
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(networkChangedReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Subscribes to call-state changes, which the listener maps to the Call_* hooks.
        listenPhoneState();

        // The overlay is added as the last child of the decor view with MATCH_PARENT in both
        // directions, so it lies above the content view that subclasses set later.
        View decorView = getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            eyeCareView = new EyeCareLayout(this);
            ((ViewGroup) decorView).addView(eyeCareView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Registration with EyeCareManager is undone in onDestroy; if the decor view was not a
        // ViewGroup, no overlay exists and neither step runs.
        if (eyeCareView != null) {
            EyeCareManager.register(eyeCareView);
            eyeCareView.enableEyeCare();
        }
        // The hooks run last, when the overlay, receiver and call listener are already in place.
        initUI();
        initData();

    }

    /**
     * Empty hook for subclasses, called from onCreate before initData.
     */
    protected void initUI() {

    }

    /**
     * Empty hook for subclasses, called from onCreate after initUI.
     */
    protected void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing false tells the listener that this pause is not caused by a lost network.
        if (this.playListener != null) {
            this.playListener.onStateChanged(false);
        }
        try {
            // Analytics page tracking; a failure is printed and does not affect the pause.
            MobclickAgent.onPause(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("---> onPause " + getClass().getSimpleName().intern());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs on every switch between this app's own screens, so the app is marked as
        // background and the timer started only when no process of this package is in the
        // foreground.
        if (!isAppOnForeground()) {
            AppSettings.getInstance().setIsFore(false);
            updateTimer();
        }
        Logger.info("---> onStop " + getClass().getSimpleName().intern());

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        float fontScale = newConfig.fontScale;
        // When the user font scale is not 1, getResources is called first to reapply the density
        // adaptation; its return value is not needed.
        if (fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every resource lookup reapplies ScreenAdapter density scaling, so a configuration change
     * cannot leave the system density in place.
     */
    @Override
    public Resources getResources() {
        final Resources resources = super.getResources();

        if (resources != null) {
            // Design width: 600 on tablets and 360 on other devices.
            final float baseWidth = DeviceUtils.isTablet() ? 600f : 360f;
            ScreenAdapter.adaptDensity(this, resources, baseWidth);
        }

        return resources;
    }

    /**
     * Sends the device model, OS release, Bluetooth name, a stored or newly created identifier, a
     * device type and a fixed app version string to saveDeviceDetail. The reply and any server
     * error are ignored, and an exception while building the request is only printed.
     */
    protected void saveClientInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("model", android.os.Build.MODEL);
            jsonObject.put("osVersion", "" + android.os.Build.VERSION.RELEASE);
            jsonObject.put("name", DeviceUtils2.getBluetoothName());
            jsonObject.put("uniqueIdentifier", DeviceUtils2.getOrCreateUuid(BaseActivity.this));
            // Phones report type 2 and all other devices type 4.
            jsonObject.put("type", DeviceUtils.isPhone() ? 2 : 4);
            jsonObject.put("appVersion", "3.14.1");
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .saveDeviceDetail(RetrofitManager.toJsonBody(jsonObject))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean response) {
                        }

                        @Override
                        protected void onError(int code, String message) {
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This activity serves as both the Context and the LifecycleOwner of the ContextLifecycleOwner
     * interface.
     */
    @Override
    public Context getContext() {
        return BaseActivity.this;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    protected void onDestroy() {
        Logger.info("◁◁◁ " + getClass().getSimpleName() + " [onDestroy]");
        // Removes this activity from the application list and detaches the overlay before the
        // superclass tears the activity down.
        LawApplication.removeActivity(this);
        // eyeCareView is null here when onCreate found no ViewGroup decor view.
        EyeCareManager.unregister(eyeCareView);
        super.onDestroy();
        // Unregisters only if onCreate set the flag, so unregisterReceiver is never called for a
        // receiver this instance did not register.
        if (ReceiverFlag == true) {
            ReceiverFlag = false;
            unregisterReceiver(networkChangedReceiver);
        }
        // LISTEN_NONE stops call-state callbacks; both fields are cleared so a second pass through
        // this block does nothing.
        if (this.phonyManager != null && this.phoneStateListener != null) {
            this.phonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            this.phonyManager = null;
            this.phoneStateListener = null;
        }
        // Removes any pending background tick so update_thread stops counting for this instance.
        if (mHandler != null && update_thread != null) {
            mHandler.removeCallbacks(update_thread);
        }
    }

    /**
     * Checks one permission. Below Android M the result is always true. On M and later, apps
     * targeting M or later use PermissionChecker and others use checkSelfPermission.
     */
    public boolean selfPermissionGranted(String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;

        // If the package lookup fails, targetSdkVersion stays 0 and the checkSelfPermission branch
        // is used.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                result = androidx.core.content.PermissionChecker.checkSelfPermission(this, permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                result = checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
        }

        return result;
    }

    /**
     * Receives pause notifications for playback; networkLost is true only when TypeNone fires.
     */
    public interface PlayStateListener {
        public abstract void onStateChanged(boolean networkLost);
    }

    /**
     * Replaces any previous listener, and null removes it; the result is always true.
     */
    public boolean setPlayListener(PlayStateListener listener) {
        this.playListener = listener;
        return true;
    }

    /**
     * Empty hook for subclasses, called when the network type becomes 0.
     */
    public void TypeMobile() {

    }

    public void TypeWifi() {

    }

    /**
     * On loss of connectivity the play listener is told with true.
     */
    public void TypeNone() {

        if (this.playListener != null) {
            this.playListener.onStateChanged(true);
        }

    }

    /**
     * Returns the same codes that NetworkChangedReceiver dispatches on: 0 goes to TypeMobile, 1 to
     * TypeWifi and -1 to TypeNone; DialogClassWork treats 0 as mobile data.
     */
    public int getNetType() {
        return NetworkUtils.getNetworkType(BaseActivity.this);

    }

    /**
     * Maps the three call states to the Call_IDLE, Call_RINGING and Call_OFFHOOK hooks; these run
     * on every call-state change while the activity is alive, not just while it is visible.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Any other state only reaches the superclass.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    //电话挂断
                    BaseActivity.this.Call_IDLE();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //电话响铃
                    BaseActivity.this.Call_RINGING();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //电话接通或者已拨出
                    BaseActivity.this.Call_OFFHOOK();
                    break;
            }
            // The superclass is called for every state after the matching hook has run.
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Casts the telephony service to TelephonyManager and subscribes with LISTEN_CALL_STATE;
     * onDestroy removes the subscription.
     */
    private void listenPhoneState() {
        // 获得telephonyManager
        phonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // 监听电话的状态
        phonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Empty hooks for subclasses; Call_RINGING below additionally pauses the play listener.
     */
    public void Call_OFFHOOK() {

    }

    public void Call_IDLE() {

    }

    /**
     * A ringing call pauses playback through the listener with false.
     */
    public void Call_RINGING() {

        if (this.playListener != null) {
            this.playListener.onStateChanged(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag on each resume lets GoClass run again after the user comes back from
        // the live room or a settings screen.
        goClass = false;
        try {
            MobclickAgent.onResume(BaseActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True only for the first resume after onStop marked the app as background.
        if (AppSettings.getInstance().isFore() == false) {
            // The message with what 1 goes to MainHandler.
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
            //判断APP超时
            float m = AppSettings.getInstance().getLongTimeBackground() * 60f * 60f;

            // The background limit is read in hours and converted to seconds: a setting of 2 gives
            // 7200, so more than 7200 counted ticks send the user to the main screen.
            if (timeSleep > m) {

                // Tablets and phones have different home activities; CLEAR_TOP with NEW_TASK
                // reuses an existing home instance and closes the activities above it.
                if (DeviceUtils.isTablet()) {
                    Intent intent = new Intent(getContext(), TabletMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), MainPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
        // Marking the app as foreground makes the next update_thread run reset timeSleep and stop.
        AppSettings.getInstance().setIsFore(true);

        Logger.info("---> onResume " + getClass().getSimpleName().intern());
    }

    /**
     * Counting restarts from zero, and posting without a delay makes the first tick run at once.
     */
    private void updateTimer() {
        timeSleep = 0;
        // Posted through mHandler, so onDestroy can cancel it with removeCallbacks.
        mHandler.post(update_thread);
    }

    /**
     * An inner class so it can call this activity's network hooks; any code other than 0, 1 or -1
     * is ignored.
     */
    public class NetworkChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int netWorkState = NetworkUtils.getNetworkType(context);
            // The type is read again from the context on each broadcast rather than from the
            // intent extras.
            switch (netWorkState) {
                case 0:
                    BaseActivity.this.TypeMobile();
                    break;
                case 1:
                    BaseActivity.this.TypeWifi();
                    break;
                case -1:
                    BaseActivity.this.TypeNone();
                    break;
            }
        }

    }

    /**
     * Shows each message event of the view model as a toast. Content is taken with
     * getContentIfNotHandled, and null or empty text is skipped. The observer is bound to this
     * activity's lifecycle, and a null view model registers nothing.
     */
    protected void registerToastLiveData(BaseViewModel mViewModel) {
        if (mViewModel == null) {
            return;
        }
        // The observer only receives events while this activity's lifecycle is at least started.
        mViewModel.getMessageLiveData().observe(this, event -> {
            String message = event.getContentIfNotHandled();
            if (TextUtils.isEmpty(message)) {
                return;
            }
            ToastUtils.showDefaultToastSafely(BaseActivity.this, message);
        });

    }

    /**
     * Sets the hint and shows the shared dialog without dimming the background; a reused dialog
     * keeps whatever cancelable settings an earlier call gave it. When the activity is finishing
     * nothing happens, and any exception is ignored.
     */
    public void showWaitDialog(String hint) {
        try {
            if (isFinishing()) {
                return;
            }
            if (mWaitDialog == null) {
                mWaitDialog = new WaitDialog(getContext());
            }
            mWaitDialog.setMessage(hint);
            mWaitDialog.getWindow().setDimAmount(0f);
            if (!mWaitDialog.isShowing()) {
                mWaitDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 显示加载框
     *
     * @param cancelable 是否允许按返回键关闭对话框
     */
    public void showWaitDialog(boolean cancelable) {
        try {
            if (isFinishing()) {
                return;
            }
            if (mWaitDialog == null) {
                mWaitDialog = new WaitDialog(this);
            }
            // cancelable controls both the back key and touches outside the dialog.
            mWaitDialog.setCancelable(cancelable);
            mWaitDialog.setCanceledOnTouchOutside(cancelable);
            mWaitDialog.getWindow().setDimAmount(0f);
            if (!mWaitDialog.isShowing()) {
                mWaitDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Always cancelable, by back key or by touch outside.
     */
    public void showWaitDialog() {
        try {
            if (isFinishing()) {
                return;
            }
            if (mWaitDialog == null) {
                mWaitDialog = new WaitDialog(this);
            }
            mWaitDialog.setCancelable(true);
            mWaitDialog.setCanceledOnTouchOutside(true);
            mWaitDialog.getWindow().setDimAmount(0f);
            if (!mWaitDialog.isShowing()) {
                mWaitDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * mListener reaches WaitDialog only when a new dialog is created here; if one already exists
     * the value is not applied.
     */
    public void showWaitDialog(int mListener, boolean cancelable) {
        try {
            if (isFinishing()) {
                return;
            }
            if (mWaitDialog == null) {
                // Only this variant passes an extra value to the WaitDialog constructor.
                mWaitDialog = new WaitDialog(this, mListener);
            }
            mWaitDialog.setCancelable(cancelable);
            mWaitDialog.setCanceledOnTouchOutside(cancelable);
            mWaitDialog.getWindow().setDimAmount(0f);
            if (!mWaitDialog.isShowing()) {
                mWaitDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates the text only when a dialog exists and msg is not empty; it never creates or shows
     * one.
     */
    public void showWaitMsg(String msg) {
        if (null != mWaitDialog && !TextUtils.isEmpty(msg)) {
            mWaitDialog.setMessage(msg);
        }
    }

    /**
     * 隐藏加载框
     */
    public void hideWaitDialog() {
        try {
            if (isFinishing()) {
                return;
            }
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                // Dropping the reference after dismissing makes the next show build a fresh dialog
                // with the options of that call.
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns true only if a running process named exactly like the package has
     * IMPORTANCE_FOREGROUND; a process with a suffixed name does not count.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null process list counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * An IllegalArgumentException from normal dispatch is printed and the event is treated as not
     * handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            handled = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // On finger lift, the keyboard is hidden when some view has focus and either no view
        // consumed the touch or the focused view is a Button.
        if (mIsUseKeyboard && ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v != null
                    && (!handled || v instanceof Button)
            ) {
                AppUtils.hideKeyboard(v);
            }
        }
        return handled;
    }

    /**
     * Camera and storage; refusals go to an adapter built around this activity.
     */
    public void requestCSPermission(PermissionGrantedCallback grantedCallback) {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        requestPermission(permissions, grantedCallback, new BaseActivityPermissionAdapter(this));
    }

    /**
     * Camera, microphone and storage, with the caller's refusal callback.
     */
    public void requestCASPermission(PermissionGrantedCallback grantedCallback, PermissionDeniedCallback deniedCallback) {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermission(permissions, grantedCallback, deniedCallback);
    }

    /**
     * Microphone and storage; refusals go to an adapter built around this activity.
     */
    public void requestASPermission(PermissionGrantedCallback grantedCallback) {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermission(permissions, grantedCallback, new PermissionCallbackAdapter(this));
    }

    /**
     * Storage read and write, with the caller's refusal callback.
     */
    public void requestStoragePermission(PermissionGrantedCallback grantedCallback, PermissionDeniedCallback deniedCallback) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermission(permissions, grantedCallback, deniedCallback);
    }

    /**
     * 请求指定的权限
     *
     * @param permissions
     * @param grantedCallback
     */
    public void requestPermission(String[] permissions, PermissionGrantedCallback grantedCallback) {
        // With no refusal callback, a refused request is just removed from the queue.
        requestPermission(permissions, grantedCallback, null);
    }

    /**
     * 请求指定的权限
     *
     * @param permissions
     * @param grantedCallback
     * @param deniedCallback
     */
    public void requestPermission(String[] permissions, PermissionGrantedCallback grantedCallback, PermissionDeniedCallback deniedCallback) {
        // Wraps the arguments in a node in the waiting state and queues it.
        requestPermission(new PermissionRequest(permissions, grantedCallback, deniedCallback));
    }

    /**
     * The queue is created on first use. A null or empty request is logged and dropped, but the
     * queue is still advanced so a waiting head gets handled.
     */
    public void requestPermission(PermissionRequest request) {
        if (permissionRequestList == null) {
            permissionRequestList = new LinkedList<>();
        }

        if (request == null || request.permissions == null || request.permissions.length <= 0) {
            Logger.warn("invoke requestPermission without any permission String provided or node itself is null");
        } else {
            // New requests go to the tail; only the head is ever sent to the system.
            permissionRequestList.add(request);
        }

        //在加入一个为waiting状态的节点后，处理下列表里面的起始节点
        handleNextRequestIfNeeded();
    }

    /**
     * Shows the wait dialog and records the class before the guard check, so a call made while a
     * request is in flight only updates mClassDetail and shows the dialog again.
     */
    public void requestStartClass(ClassDetailWrapper mClassDetail) {
        showWaitDialog();
        this.mClassDetail = mClassDetail;

        // Only one start request at a time; every callback and the catch block set the flag back.
        if (Post_start_classFlag) {
            Logger.log(TAG, "▷▷▷ requestStartClass RoomId = " + RoomId);
            Post_start_classFlag = false;

            this.mClassDetail = mClassDetail;
            try {
                JSONObject params = new JSONObject();
                params.put("stuId", AppSettings.getInstance().getStuId());
                params.put("classSchId", mClassDetail.id);
                params.put("courseType", mClassDetail.courseType);
                params.put("device", DeviceUtils.isPhone() ? "android" : "androidPad");
                // Sends student id, class schedule id, course type and a device label;
                // bindToLifecycle disposes the call when the activity lifecycle ends.
                RetrofitManager.getInstance().getService(StudentApi.class)
                        .startLessonDetail(RetrofitManager.toJsonBody(params))
                        .compose(RxSchedulers.observableSchedulers())
                        .compose(bindToLifecycle())
                        .subscribe(new ApiObserver<PostStartResultBean>() {
                            @Override
                            protected void onSuccess(PostStartResultBean response) {
                                hideWaitDialog();
                                mStartBean = response;
                                boolean specialType = false;
                                // Course types 0 and 7 always enter as a first class, whatever the
                                // server says.
                                if (mClassDetail.courseType == 0 || mClassDetail.courseType == 7) {
                                    specialType = true;
                                } else {
                                    specialType = false;
                                }

                                // A missing response or data also falls back to true.
                                if (response != null && response.data != null && specialType == false) {
                                    DialogClassWork(mClassDetail, response.data.isFirstClass);
                                } else {
                                    DialogClassWork(mClassDetail, true);
                                }
                                // The guard is reset only after DialogClassWork has started the
                                // next step.
                                Post_start_classFlag = true;

                            }


                            @Override
                            protected void onError(int code, String message) {
                                Post_start_classFlag = true;
                                hideWaitDialog();

                            }


                            @Override
                            protected void onFailed(int code, String message) {

                                hideWaitDialog();
                                Post_start_classFlag = true;

                                // Each failure code picks its own notice: 2001 and 2002/2004 open
                                // the two ks dialogs, 101 shows a toast, 80010017 and 80010031
                                // show the server message in a single-button dialog, and any other
                                // code shows a toast and is reported.
                                if (code == 2001) {
                                    showlessksdialog();
                                } else if (code == 2002 || code == 2004) {
                                    showOldKsDialog();
                                } else if (code == 101) {
                                    ToastUtils.showDefaultToastSafely(BaseActivity.this, message);

                                } else if (code == 80010017) {
                                    if (blackDialog != null && blackDialog.isShowing()) {
                                        blackDialog.dismiss();
                                    }
                                    // Both buttons only dismiss; setSingleButtonText below leaves
                                    // one button.
                                    blackDialog = new ConfirmDialog(BaseActivity.this, message, new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            blackDialog.dismiss();
                                        }

                                        @Override
                                        public void onCancel() {
                                            blackDialog.dismiss();
                                        }
                                    });
                                    blackDialog.setSingleButtonText("我知道了");
                                    blackDialog.show();
                                } else if (code == 80010031) {
                                    // A local dialog whose listener receives the dialog itself, so
                                    // no field is needed to dismiss it.
                                    ConfirmDialog dialog = new ConfirmDialog(BaseActivity.this, message, new ConfirmDialog.ConfirmDialogListener() {
                                        @Override
                                        public void onConfirm(ConfirmDialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onCancel(ConfirmDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setSingleButtonText("我知道了");
                                    dialog.show();
                                } else {
                                    ToastUtils.showDefaultToastSafely(BaseActivity.this, message);
                                    // The report carries the failure code, the message and the
                                    // class id.
                                    LogReporter.reportError(3, code, message, mClassDetail.id, "");
                                }
                            }

                        });
            } catch (Exception e) {
                e.printStackTrace();
                // Set back so a later attempt can send a new request after a local exception.
                Post_start_classFlag = true;
            }
        }
    }

    /**
     * 选出一个等待处理的请求并进行处理
     */
    private void handleNextRequestIfNeeded() {
        // Handles only the head of the queue. If the head is still with the system (state 2)
        // nothing happens until its result arrives. If every permission of the head is already
        // held, it completes at once and the method recurses, so a run of already-granted requests
        // finishes within one call.
        if (null == permissionRequestList || permissionRequestList.size() <= 0) {
            return;
        }

        PermissionRequest handlingRequest = permissionRequestList.peek();

        if (handlingRequest == null) {
            return;
        }

        // This keeps a second system dialog from being started while one is open.
        if (handlingRequest.state != 1) {
            Logger.warn("handleNextRequestIfNeeded: first permission node in the line is not waiting");
            return;
        }

        // peekFirst returns the same head as peek above; neither removes it.
        handlingRequest = permissionRequestList.peekFirst();//deque中的peek不会推出元素

        if (handlingRequest == null) {
            //理论上不会到达这里，因为上面已经验证过size了
            return;
        }

        //判断权限是否已经被授予
        if (isAllPermissionGranted(handlingRequest.permissions)) {
            // The head is removed before its callback runs, so a request queued from inside the
            // callback finds the next node at the head.
            permissionRequestList.removeFirst();
            if (handlingRequest.grantedCallback != null) {
                handlingRequest.grantedCallback.run();
            }

            // Recursion stops at an empty queue, a request sent to the system, or a head that is
            // not waiting.
            handleNextRequestIfNeeded();
        } else {
            //修改节点权限状态并请求权限
            handlingRequest.state = 2;
            // The state is set to 2 before the system call, so any re-entry waits for
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, handlingRequest.permissions,
                    REQUEST_PERMISSION_CODE);

        }

    }

    /**
     * @param permissions PermissionRequest中的权限列表
     * @return 给定的权限是否已经被授予
     */
    private boolean isAllPermissionGranted(String[] permissions) {
        // Starts at true, so a null or empty array counts as granted; results are ANDed, so one
        // denied permission among three gives false.
        boolean result = true;

        // Each permission is checked with ContextCompat, independently of the target SDK.
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                result &= (androidx.core.content.ContextCompat.checkSelfPermission(this, permission)
                        == PackageManager.PERMISSION_GRANTED);
            }
        }

        return result;
    }

    /**
     * 在权限请求之后调用
     *
     * @param grantState 0已授权\-1未授权
     */
    private String[] findDeniedPermission(String[] originalPermission, int[] grantState) {
        // Pairs names and results by index and returns the denied names in order, or null when
        // either array is empty or nothing was denied; for example [CAMERA, RECORD_AUDIO] with [0,
        // -1] gives [RECORD_AUDIO].
        String[] result = null;

        if (originalPermission.length <= 0 || grantState.length <= 0) {
            return result;
        }

        List<String> deniedPermission = new ArrayList<>();

        for (int i = 0; i < grantState.length; i++) {
            if (grantState[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermission.add(originalPermission[i]);
            }
        }

        if (!deniedPermission.isEmpty()) {
            result = deniedPermission.toArray(new String[0]);
        }

        return result;
    }

    /**
     * After a refusal, a false rationale flag means the system will not prompt again, so those
     * names are collected; an empty input gives an empty array.
     */
    private String[] findNeverAskPermission(String[] permissions) {
        List<String> neverAskPermission = new ArrayList<>();

        for (String permission : permissions) {
            // The result depends on the refusal that has just happened, so this is called only for
            // permissions that are already denied.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                neverAskPermission.add(permission);
            }
        }

        return neverAskPermission.toArray(new String[0]);
    }

    /**
     * Results arrive here both for the queue (255), for 1000 and for codes issued by
     * PermissionUtils.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1000 initializes push the same way for any grant result; every other code,
        // including 255, is also passed to PermissionUtils.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length == 2 && grantResults[0] == 0 && grantResults[1] == 0) {
                PushManager.getInstance().initialize(getApplicationContext(), userPushService);
            } else {
                PushManager.getInstance().initialize(getApplicationContext(), userPushService);
            }
        } else {
            // Forwards the codes used by PermissionUtils' camera, audio and storage requests.
            PermissionUtils.onPermissionResult(this, requestCode, grantResults);
        }

        // Only the queue's own code goes further.
        if (requestCode != REQUEST_PERMISSION_CODE) {
            return;
        }

        if (permissionRequestList == null || permissionRequestList.isEmpty()) {
            //没有权限请求无需处理
            return;
        }

        // A null result means nothing was denied or one of the arrays was empty.
        String[] deniedPermission = findDeniedPermission(permissions, grantResults);

        //仅处理deque起始的权限请求
        PermissionRequest handlingRequest = permissionRequestList.peek();
        // Only a head in state 2 is waiting for this reply; anything else is left alone.
        if (handlingRequest == null || handlingRequest.state != 2) {
            return;
        }


        //处理权限请求成功或失败的情况
        if (permissions.length <= 0 || grantResults.length <= 0 || (deniedPermission != null && deniedPermission.length > 0)) {
            //权限请求失败的情况
            if (handlingRequest.deniedCallback != null) {
                // An interrupted request arrives with empty arrays, so it counts as a refusal and
                // the callback gets an empty array in place of null.
                if (deniedPermission == null) {
                    deniedPermission = new String[]{};
                }
                // Narrows the refused names to the ones the system will no longer ask about.
                String[] neverAskAgainPermission = findNeverAskPermission(deniedPermission);
                handlingRequest.deniedCallback.run(deniedPermission, neverAskAgainPermission);
            }
        } else {
            //权限请求成功的情况
            if (handlingRequest.grantedCallback != null) {
                handlingRequest.grantedCallback.run();
            }
        }


        // The head is removed whether it was granted or refused, and the next waiting request is
        // started.
        permissionRequestList.removeFirst();

        // Starts the next waiting request, which may show another system dialog at once.
        handleNextRequestIfNeeded();

    }

    /**
     * Handles the result of the live room started by goClass under request code 2001; every return
     * from there first checks push settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (2001 == requestCode) {
            Post_CheckPush();
            // Result 1 carries course extras; course types 1 to 4 trigger the progress check and
            // any other type does nothing.
            if (resultCode == 1) {
                int courseType = data.getIntExtra("courseType", 0);
                long courseId = data.getLongExtra("courseId", 0L);
                //上次是否为首次上课
                boolean lastFirstClass = data.getBooleanExtra("isFirstClass", false);
                long courseDetailId = data.getLongExtra("courseDetailId", 0L);
                // The four cases make the same call, so the switch only filters out types other
                // than 1 to 4.
                switch (courseType) {
                    case 1:
                        selectByStuIdAndCourseId(AppSettings.getInstance().getStuId(), courseId, courseType, courseDetailId, lastFirstClass);
                        break;
                    case 2:
                        selectByStuIdAndCourseId(AppSettings.getInstance().getStuId(), courseId, courseType, courseDetailId, lastFirstClass);
                        break;
                    case 3:
                        selectByStuIdAndCourseId(AppSettings.getInstance().getStuId(), courseId, courseType, courseDetailId, lastFirstClass);
                        break;
                    case 4:
                        selectByStuIdAndCourseId(AppSettings.getInstance().getStuId(), courseId, courseType, courseDetailId, lastFirstClass);
                        break;
                }

            }

            // Result 105 shows the returned "msg" in the shared single-button dialog, replacing
            // any one still showing.
            if (resultCode == 105) {
                String Msg = data.getStringExtra("msg");
                if (blackDialog != null && blackDialog.isShowing()) {
                    blackDialog.dismiss();
                }
                blackDialog = new ConfirmDialog(BaseActivity.this, Msg, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        blackDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        blackDialog.dismiss();
                    }
                });
                blackDialog.setSingleButtonText("我知道了");
                blackDialog.show();
            }
        }
    }


    /**
     * Long toast only; the two arrays are not read.
     */
    public void showCameraStorageDenied(String[] deniedPermission, String[] neverAskAgainPermission) {
        ToastUtils.showToastSafely(BaseActivity.this, "相机或者存储权限被拒绝", Toast.LENGTH_LONG);
    }

    public void showRecordStorageDenied(String[] deniedPermission, String[] neverAskAgainPermission) {
        ToastUtils.showToastSafely(BaseActivity.this, "录音或者存储权限被拒绝", Toast.LENGTH_LONG);
    }

    /**
     * The wording depends on IsGoClass: inside the class-entry chain it names the permission
     * needed to enter the classroom.
     */
    public void showCameraDenied() {
        if (IsGoClass) {
            ToastUtils.showToastSafely(BaseActivity.this, "开启摄像头权限后才能进入教室", Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToastSafely(BaseActivity.this, "权限被拒绝", Toast.LENGTH_LONG);
        }

    }

    public void showStorageDenied() {
        if (IsGoClass) {
            ToastUtils.showToastSafely(BaseActivity.this, "开启读写权限后才能进入教室", Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToastSafely(BaseActivity.this, "权限被拒绝", Toast.LENGTH_LONG);
        }

    }

    public void showRecordAudioDenied() {
        if (IsGoClass) {
            ToastUtils.showToastSafely(BaseActivity.this, "开启麦克风权限后才能进入教室", Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToastSafely(BaseActivity.this, "权限被拒绝", Toast.LENGTH_LONG);
        }

    }

    /**
     * Empty hook, run when the user refuses the storage rationale dialog.
     */
    public void DeniedStorageAgain() {

    }

    /**
     * First step of the class-entry chain; the result comes back through PermissionUtils in
     * onRequestPermissionsResult.
     */
    public void CheckCamera() {
        PermissionUtils.requestCameraPermission(BaseActivity.this);
    }

    /**
     * Continues the chain from camera to microphone only while IsGoClass is set.
     */
    public void NeedCamera() {
        if (IsGoClass) {
            CheckRecordAudio();
        }
    }

    public void CheckRecordAudio() {
        PermissionUtils.requestRecordAudioPermission(BaseActivity.this);
    }

    /**
     * Continues the chain from microphone to storage only while IsGoClass is set.
     */
    public void NeedRecordAudio() {
        if (IsGoClass) {
            CheckStorage();
        }
    }

    public void CheckStorage() {
        PermissionUtils.requestStoragePermission(BaseActivity.this);
    }

    /**
     * Last step: launches the live room with the class and network flag that GoClass stored.
     */
    public void NeedStorage() {
        if (IsGoClass) {
            goClass(mClassDetail, isShowNetDialog);
        }
    }

    /**
     * Ignored while goClass is true, so repeated taps start one chain. It stores its arguments for
     * goClass and starts the camera check; the chain reaches goClass only if NeedCamera,
     * NeedRecordAudio and NeedStorage are invoked in turn while IsGoClass holds.
     */
    public void GoClass(ClassDetailWrapper mClassDetail, boolean isShowNetDialog, boolean lastFirstClass) {
        if (goClass == false) {
            IsGoClass = true;
            goClass = true;
            this.mClassDetail = mClassDetail;
            this.isShowNetDialog = isShowNetDialog;
            RoomId = mClassDetail.id;
            isFirstClass = lastFirstClass;
            CheckCamera();
        }

    }

    /**
     * Clears IsGoClass so later Need* calls do nothing, builds the intent and launches for result
     * 2001.
     */
    private void goClass(ClassDetailWrapper mClassDetail, boolean isShowNetDialog) {
        Logger.log(TAG, "▷▷▷ goClass RoomId = " + RoomId);
        IsGoClass = false;
        Intent intent;
        // Course type 5 goes to the relay page only when the offline-disabled setting is 0;
        // everything else goes to the live room.
        if (mClassDetail.courseType == 5 && 0 == AppSettings.getInstance().getAccCourseOfflineDisabled()) {
            intent = new Intent(BaseActivity.this, LiveRoomRelayPageActivity.class);

        } else {
            intent = new Intent(BaseActivity.this, LiveRoomActivity.class);
        }

        intent.putExtra("class_detail", mClassDetail);

        intent.putExtra("isFirstClass", isFirstClass);

        intent.putExtra("isShowNetDialog", isShowNetDialog);

        // Sections are attached only when present and non-empty.
        if (sectionParams != null && !sectionParams.isEmpty()) {
            intent.putExtra("sectionList", sectionParams);
        }

        // Cleared so a later launch without sections does not reuse these.
        sectionParams = null;
        if (mStartBean != null && mStartBean.data != null) {
            intent.putExtra("evaluate_online", mStartBean.data.voiceEvaluateOnline);
            intent.putExtra("class_guide_video", mStartBean.data.beginnerGuidanceUrl);
        }

        // CLEAR_TOP removes activities above an existing instance of the target; 2001 is the code
        // onActivityResult checks.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 2001);
    }

    /**
     * Stores the sections for goClass before sending the start request.
     */
    public void requestStartClass(ClassDetailWrapper mClassDetail, ArrayList<SectionPage> sectionList) {
        this.mClassDetail = mClassDetail;
        this.sectionParams = sectionList;

        requestStartClass(mClassDetail);
    }

    /**
     * Opens Wi-Fi settings through the given context; a failure to start it is only printed.
     */
    public void goAndroidSet(Context context) {
        try {
            context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses an old warning dialog, then builds a new one: continue runs GoClass and the other
     * button opens Wi-Fi settings. Only on network type 0 is it shown; otherwise GoClass runs at
     * once.
     */
    private void DialogClassWork(ClassDetailWrapper mClassDetail, Boolean isFirstClass) {
        if (!isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // The listener reads the isShowNetDialog field when clicked, which this call has just set
        // to true.
        dialog = new ConfirmDialog(BaseActivity.this, "你正在使用数据流量，可能会产生流量费用，是否继续？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                GoClass(mClassDetail, isShowNetDialog, isFirstClass);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                goAndroidSet(BaseActivity.this);
            }
        });
        dialog.setButtonTexts("继续", "设置网络");

        // 0 表示移动数据网络
        if (getNetType() == 0) {
            // Recorded so the live room knows the user accepted mobile data.
            isShowNetDialog = true;
            //弹出提示框
            if (!isFinishing()) {
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        } else {
            // Any other type, including -1 for no connection, skips the warning.
            isShowNetDialog = false;
            GoClass(mClassDetail, isShowNetDialog, isFirstClass);
        }

    }

    /**
     * Fetches banner links for the student and opens the link with the "ngk5days" field in a web
     * tab; the flag lets only one request run at a time.
     */
    public void Get_bannerinfobyStuId(long stuId) {
        // Calls made while a request is running return without doing anything.
        if (Get_bannerinfobyStuIdFlag) {
            Get_bannerinfobyStuIdFlag = false;
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("stuId", stuId);
                RetrofitManager.getInstance().getService(StudentApi.class).getBannerInfoByStuId(params)
                        .compose(RxSchedulers.observableSchedulers())
                        .subscribe(new ApiObserver<BannerInfoByStuIdBean>() {
                            @Override
                            protected void onSuccess(BannerInfoByStuIdBean response) {
                                Get_bannerinfobyStuIdFlag = true;

                                if (isFinishing()) {
                                    return;
                                }
                                // Nothing opens when the reply carries no data or the activity is
                                // finishing.
                                if (response.data != null) {
                                    Intent intent = new Intent(BaseActivity.this, TabWebActivity.class);
                                    // Each "%d" in the link is replaced with the channel id; for
                                    // example ".../x?c=%d" with channel 12 becomes ".../x?c=12".
                                    intent.putExtra("url", response.data.ngk5days.replace("%d", "" + AppUtils.getChannelId(BaseActivity.this)));
                                    intent.putExtra("isBot", true);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            protected void onError(int code, String message) {
                                Get_bannerinfobyStuIdFlag = true;


                            }

                            @Override
                            protected void onFailed(int code, String message) {
                                Get_bannerinfobyStuIdFlag = true;
                                ToastUtils.showDefaultToastSafely(BaseActivity.this, message);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the next course detail and shows the unlock dialog when the reply sets isShow to 1.
     * courseDetailId is sent only for course types 2 and 4. Server errors are ignored and failures
     * show a toast.
     */
    public void Get_Next(long stuId, long courseId, int courseType, final long courseDetailId) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("stuId", stuId);
            params.put("courseId", courseId);


            // Types 1 and 3 send only student and course ids.
            if (courseType == 2) {
                params.put("courseDetailId", courseDetailId);
            }

            if (4 == courseType) {
                params.put("courseDetailId", courseDetailId);
            }

            RetrofitManager.getInstance().getService(StudentApi.class).getNextCourseDetail(params)
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<NestResultBean>() {
                        @Override
                        protected void onSuccess(NestResultBean response) {
                            final NestResultBean.NestClass nestClass = response.data;
                            // The unlock dialog gets the cover photo, both names, the course id
                            // and type, and the detail level.
                            if (nestClass.isShow == 1) {
                                showUnLock(nestClass.courseDetailCoverHPhoto, nestClass.courseDetailEnName, nestClass.courseDetailCnName, courseId, courseType, nestClass.courseDetailLevel);
                            }
                        }

                        @Override
                        protected void onError(int code, String message) {

                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            ToastUtils.showDefaultToastSafely(BaseActivity.this, message);

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询学员课程进度
     */
    public void selectByStuIdAndCourseId(long stuId, long courseId, int courseType, long courseDetailId, boolean lastFirstClass) {
        // Fetches the student's progress for a course after the live room returns. Server errors
        // are ignored and failures show the message.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("stuId", stuId);
            params.put("courseId", courseId);

            RetrofitManager.getInstance().getService(StudentApi.class).getStuLessonByCourse(params)
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<StudentLessonBean>() {
                        @Override
                        protected void onSuccess(StudentLessonBean response) {
                            // Each type compares studyProgress with its own value: 10 for types 1
                            // and 3, 90 for type 2, 68 for type 4. When it differs, Get_Next runs
                            // only if courseDetailId is non-zero and lastFirstClass is true. When
                            // it matches, types 1 and 3 with certificateStatus 0 open their
                            // certificate screen. Example: type 3, progress 10, status 0 opens
                            // PUCertificateActivity; type 1, progress 4, detail 55, first class
                            // opens the next step.
                            if (courseType == 1) {
                                StudentLessonBean.StudentLesson lesson = response.data;
                                if (lesson.studyProgress != 10) {
                                    if (courseDetailId != 0L && lastFirstClass) {
                                        Get_Next(stuId, courseId, courseType, courseDetailId);
                                    }
                                } else if (lesson.certificateStatus == 0) {
                                    Intent intent = new Intent(BaseActivity.this, NASACertificateActivity.class);
                                    intent.putExtra("courseId", response.data.courseId);
                                    startActivity(intent);
                                }
                            } else if (courseType == 2) {
                                if (response.data.studyProgress != 90) {
                                    if (courseDetailId != 0L && lastFirstClass) {
                                        Get_Next(stuId, courseId, courseType, courseDetailId);
                                    }
                                }
                            } else if (courseType == 3) {
                                StudentLessonBean.StudentLesson lesson = response.data;
                                if (lesson.studyProgress != 10) {
                                    if (courseDetailId != 0L && lastFirstClass) {
                                        Get_Next(stuId, courseId, courseType, courseDetailId);
                                    }
                                } else if (lesson.certificateStatus == 0) {
                                    Intent intent = new Intent(BaseActivity.this, PUCertificateActivity.class);
                                    intent.putExtra("courseId", response.data.courseId);
                                    startActivity(intent);
                                }
                            } else if (courseType == 4 && response.data.studyProgress != 68) {
                                if (courseDetailId != 0L && lastFirstClass) {
                                    Get_Next(stuId, courseId, courseType, courseDetailId);
                                }
                            }
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            ToastUtils.showDefaultToastSafely(BaseActivity.this, message);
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
     * Builds and shows a new unlock dialog on each call.
     */
    public void showUnLock(String URL, String enName, String cnName, long courseId, int courseType, int courseDetailLevel) {
        UnlockDialog unLockDialog = new UnlockDialog(BaseActivity.this, URL, enName, cnName, courseId, courseType, courseDetailLevel);
        unLockDialog.show();
    }

    /**
     * Resets goClass so a later GoClass can start again. The dialog offers the app details
     * settings page and is shown only if the activity is not finishing.
     */
    void onCameraNeverAskAgain() {
        goClass = false;
        ACRecordNeverAskAgainDialog = new ConfirmDialog(BaseActivity.this, "您已经禁止了相机权限,是否现在去开启", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent();
                // Opens this package's details page in system settings as a new task.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ACRecordNeverAskAgainDialog.dismiss();
            }

            @Override
            public void onCancel() {
                ACRecordNeverAskAgainDialog.dismiss();
            }
        });
        ACRecordNeverAskAgainDialog.setButtonTexts("好的", "取消");
        if (!isFinishing()) {
            ACRecordNeverAskAgainDialog.show();
        }
    }

    /**
     * Same as the camera case, for the storage permission, with its own dialog field.
     */
    void onStorageNeverAskAgain() {
        goClass = false;
        ACRecordNeverAskAgainWSDialog = new ConfirmDialog(BaseActivity.this, "您已经禁止了读写权限，是否现在去开启", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ACRecordNeverAskAgainWSDialog.dismiss();
            }

            @Override
            public void onCancel() {
                ACRecordNeverAskAgainWSDialog.dismiss();
            }
        });
        ACRecordNeverAskAgainWSDialog.setButtonTexts("好的", "取消");
        if (!isFinishing()) {
            ACRecordNeverAskAgainWSDialog.show();
        }
    }


    /**
     * Same as the camera case, for the microphone permission, with its own dialog field.
     */
    void onRecordAudioNeverAskAgain() {
        goClass = false;
        ACRecordNeverAskAgainRADialog = new ConfirmDialog(BaseActivity.this, "您已经禁止了麦克风权限，是否现在去开启", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ACRecordNeverAskAgainRADialog.dismiss();
            }

            @Override
            public void onCancel() {
                ACRecordNeverAskAgainRADialog.dismiss();
            }
        });
        ACRecordNeverAskAgainRADialog.setButtonTexts("好的", "取消");
        if (!isFinishing()) {
            ACRecordNeverAskAgainRADialog.show();
        }
    }


    /**
     * Tells the student that class has started and reports a visit event. When online is false the
     * confirm button starts the class; when it is true the confirm button only dismisses. Nothing
     * happens if the activity is finishing or the dialog is already showing.
     */
    public void goClassDialog(boolean online, final ClassDetailWrapper mClassdetail) {

        if (isFinishing()) {
            return;
        }
        // Returns early so a second reminder does not stack on one still showing.
        if (goClassDialog != null && goClassDialog.isShowing()) {
            return;
        }
        // The visit event is reported before the dialog is built, each time the method gets this
        // far.
        TrackEventBuilder visitEvent = TrackEventBuilder.obtain();
        visitEvent.setProject("客户端" + "3.12.0");
        visitEvent.setType(0);
        visitEvent.setPageName("进教室提醒弹窗");
        visitEvent.setClickName("访问");
        visitEvent.setCourseId(mClassdetail.courseId);
        visitEvent.setCourseDetailId(mClassdetail.courseDetailId);
        visitEvent.report();

        String msg = "";

        final List<StuLessonAbstract.SchLesson.TeamMember> teamMemberList;
        teamMemberList = mClassdetail.teamMembers;
        // A team with more than one member gets the wording about the appointment with classmates.
        if (teamMemberList != null && teamMemberList.size() > 1) {
            msg = "已经开始上课啦！别忘了和小伙伴的约定哦！";
        } else {
            msg = "已经开始上课啦！快进教室吧！";
        }
        // online false: confirm starts the class through requestStartClass and reports a click
        // event.
        if (!online) {
            goClassDialog = new ConfirmDialog(BaseActivity.this, "《" + mClassdetail.courseDetailEnName + "》" + msg, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {

                    goClassDialog.dismiss();


                    // A course type that RangeChecks rejects gets a prompt to update the app, and
                    // no request is sent.
                    if (!RangeChecks.isInRange0To7(mClassdetail.courseType)) {
                        ToastUtils.showDefaultToastSafely(BaseActivity.this, "请更新到最新版本");
                        return;
                    }

                    requestStartClass(mClassdetail);
                    TrackEventBuilder clickEvent = TrackEventBuilder.obtain();
                    clickEvent.setProject("客户端" + "3.12.0");
                    clickEvent.setType(1);
                    clickEvent.setPageName("进教室提醒弹窗");
                    clickEvent.setClickName("进入教室");
                    clickEvent.setCourseId(mClassdetail.courseId);
                    clickEvent.setCourseDetailId(mClassdetail.courseDetailId);
                    clickEvent.report();


                }

                @Override
                public void onCancel() {
                    goClassDialog.dismiss();
                }
            });
            goClassDialog.setConfirmText("进入教室");
        } else {
            // online true: both buttons only dismiss.
            goClassDialog = new ConfirmDialog(BaseActivity.this, "《" + mClassdetail.courseDetailEnName + "》" + msg, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {

                    goClassDialog.dismiss();

                }

                @Override
                public void onCancel() {
                    goClassDialog.dismiss();
                }
            });
            goClassDialog.setConfirmText("我知道了");
        }

        // Touching outside closes the dialog in both modes.
        goClassDialog.setCanceledOnTouchOutside(true);
        if (!isFinishing()) {
            if (goClassDialog != null && !goClassDialog.isShowing()) {
                goClassDialog.show();
            }
        }

    }

    /**
     * Resets goClass and offers the app details settings page for the missing permissions.
     */
    public void showSettingDialog() {
        goClass = false;
        ACshowSettingDialog = new ConfirmDialog(BaseActivity.this, "您已经禁止了应用所需权限,是否现在去开启", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent localIntent = new Intent();
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.setData(Uri.parse("package:" + getPackageName()));
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                localIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(localIntent);
                ACshowSettingDialog.dismiss();
            }

            @Override
            public void onCancel() {
                // Refusing closes this activity and then dismisses the dialog.
                finish();
                ACshowSettingDialog.dismiss();
            }
        });

        ACshowSettingDialog.setButtonTexts("好的", "取消");
        if (!isFinishing()) {
            ACshowSettingDialog.show();
        }
    }

    /**
     * Rationale before the camera request: confirm lets the pending request go on and cancel
     * aborts it; goClass is reset so entry can be retried.
     */
    void showRationaleForCamera(permissions.dispatcher.PermissionRequest request) {
        goClass = false;


        ACNeedCameraDialog = new ConfirmDialog(BaseActivity.this, "AirCourse需要相机权限，应用将要申请使用相机权限", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // proceed asks the system for the permission and the dialog is dismissed
                // afterwards.
                request.proceed();
                ACNeedCameraDialog.dismiss();

            }

            @Override
            public void onCancel() {
                request.cancel();
                ACNeedCameraDialog.dismiss();
            }
        });


        ACNeedCameraDialog.setButtonTexts("好的", "不给");
        if (!isFinishing()) {
            ACNeedCameraDialog.show();
        }


    }

    /**
     * Same as the camera rationale, for the microphone.
     */
    void showRationaleForRecordAudio(permissions.dispatcher.PermissionRequest request) {
        goClass = false;


        ACNeedAudioDialog = new ConfirmDialog(BaseActivity.this, "AirCourse需要麦克风权限，应用将要申请使用麦克风权限", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                request.proceed();
                ACNeedAudioDialog.dismiss();

            }

            @Override
            public void onCancel() {
                request.cancel();
                ACNeedAudioDialog.dismiss();
            }
        });


        ACNeedAudioDialog.setButtonTexts("好的", "不给");
        if (!isFinishing()) {
            ACNeedAudioDialog.show();
        }


    }

    /**
     * Rationale for storage; unlike the camera and microphone versions, the cancel button does not
     * cancel the request.
     */
    void showRationaleForStorage(permissions.dispatcher.PermissionRequest request) {
        goClass = false;


        ACNeedStroageDialog = new ConfirmDialog(BaseActivity.this, "AirCourse需要读写权限，应用将要申请使用读写权限", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                request.proceed();
                ACNeedStroageDialog.dismiss();

            }

            @Override
            public void onCancel() {
                // Refusing calls the DeniedStorageAgain hook in place of request.cancel.
                ACNeedStroageDialog.dismiss();
                DeniedStorageAgain();
            }
        });


        ACNeedStroageDialog.setButtonTexts("好的", "不给");
        if (!isFinishing()) {
            ACNeedStroageDialog.show();
        }


    }


    /**
     * Overlay that onCreate adds on top of the decor view; null when no overlay was added.
     */
    private EyeCareLayout eyeCareView;
    /**
     * Installs a Factory2 that creates each view and then replaces the font of every TextView it
     * produces; it has to run before super.onCreate.
     */
    private void replaceFont() {
        androidx.core.view.LayoutInflaterCompat.setFactory2(getLayoutInflater(), new LayoutInflater.Factory2() {
            final LayoutInflater inflater = getLayoutInflater();
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // The AppCompat delegate is asked first, so AppCompat widgets are still created as
                // usual.
                View v = getDelegate().createView(parent, name, context, attrs);
                if (v == null) {
                    try {
                        // Fallback with a null prefix; it works for fully qualified class names,
                        // and any exception is printed and leaves v null.
                        v = inflater.createView(name, null, attrs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Last resort for tags whose name contains MultiFunctionTextView when neither
                // inflater produced a view.
                if (name.contains("MultiFunctionTextView") && v == null) {
                    try {
                        Logger.info("----> 创建："+name);
                        v = new MultiFunctionTextView(context, attrs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (v instanceof TextView) {
                    TextView textView = ((TextView) v);
                    // Bold text gets a separate font with normal style, so the weight comes from
                    // the font file rather than from synthetic bolding.
                    if (textView.getTypeface() !=null && textView.getTypeface().getStyle() == Typeface.BOLD) {
                        textView.setTypeface(FontUtil.getTypeface("cuti.TTF", BaseActivity.this.getContext()), Typeface.NORMAL);
                    } else {
                        //这里你可以替换成具体的字体名称，也可以设置一个字体类别刷，根据字体id来适配替换字体
                        int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
                        // Other text keeps its style, or normal when no typeface is set.
                        textView.setTypeface(FontUtil.getTypeface("jianti.TTF", BaseActivity.this.getContext()), style);
                    }
                }
                return v;
            }

            // The older overload returns null so the inflater falls back to its own creation.
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return null;
            }
        });
    }

    /**
     * Replaces any visible instance with a new dialog whose confirm button opens the banner web
     * page through Get_bannerinfobyStuId. It reads mClassDetail.id for the error report, so it
     * needs requestStartClass to have set mClassDetail.
     */
    public void showOldKsDialog() {
        if (!isFinishing()) {
            if (dialogoldks != null && dialogoldks.isShowing()) {
                dialogoldks.dismiss();
            }
        }

            dialogoldks = new ConfirmDialog(BaseActivity.this, getResources().getString(R.string.text_tab_class_ks_old), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    dialogoldks.dismiss();
                    Get_bannerinfobyStuId(AppSettings.getInstance().getStuId());
                }

                @Override
                public void onCancel() {
                    dialogoldks.dismiss();

                }
            });
        // Reported each time the dialog is built, before it is shown.
        LogReporter.reportError(3, 0, "是否付课时:课时过期\n", mClassDetail.id, "");
        if (!isFinishing()) {
                if (dialogoldks != null && !dialogoldks.isShowing()) {
                    dialogoldks.show();
                }
            }


    }

    /**
     * Replaces any visible instance with a dialog whose two buttons only dismiss; like
     * showOldKsDialog it reads mClassDetail.id for its report.
     */
    public void showlessksdialog() {
        if (!isFinishing()) {
            if (dialoglessks != null && dialoglessks.isShowing()) {
                dialoglessks.dismiss();
            }
        }
        dialoglessks = new ConfirmDialog(BaseActivity.this, getResources().getString(R.string.text_tab_class_ks_less), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialoglessks.dismiss();
            }

            @Override
            public void onCancel() {
                dialoglessks.dismiss();
            }
        });

        // A null single-button text is passed to ConfirmDialog as given.
        dialoglessks.setSingleButtonText(null);
        LogReporter.reportError(3, 0, "是否付课时:课时不足\n", mClassDetail.id, "");

        if (!isFinishing()) {
            if (dialoglessks != null && !dialoglessks.isShowing()) {
                dialoglessks.show();
            }
        }
    }


    /**
     * Converts a hex string two characters at a time into bytes; an odd trailing character is
     * dropped and a non-hex pair throws NumberFormatException. Example: "0aff" gives {10, -1},
     * since 0xff becomes -1 when cast to byte.
     */
    public static byte[] hexStr2Bytes(String src) {
        //处理值初始化
        int m = 0, n = 0;
        int iLen = src.length() / 2; //计算长度
        // Prints the computed byte count to standard output on every call.
        System.out.println(iLen);
        byte[] ret = new byte[iLen]; //分配存储空间

        for (int i = 0; i < iLen; i++) {
            m = i * 2 + 1;
            n = m + 1;
            // The two substrings join back into the same two-character pair before being parsed in
            // base 16.
            ret[i] = (byte) Integer.parseInt(src.substring(i * 2, m) + src.substring(m, n), 16);
        }
        return ret;
    }

    /**
     * Asks the server whether to prompt for notifications. Server errors and failures are ignored,
     * and a local exception is printed.
     */
    public void Post_CheckPush() {
        try {
            // The request body is an empty JSON object.
            JSONObject params = new JSONObject();
            RetrofitManager.getInstance().getService(StudentApi.class).checkAppPush(RetrofitManager.toJsonBody(params))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<CheckPushBaseBean>() {

                        @Override
                        protected void onSuccess(CheckPushBaseBean response) {
                            if (response != null && response.data != null) {
                                if (response.data.check) {
                                    // Shows the prompt at most once per day: a stored time from
                                    // yesterday is below today's start and the prompt appears,
                                    // while one equal to today's start gives 0 and is skipped.
                                    if (AppSettings.getInstance().getPushCheckTime() - DateUtils.getTodayStartMillis() < 0) {
                                        AppSettings.getInstance().setPushCheckTime(DateUtils.getTodayStartMillis());
                                        NotificationPermissionHelper.showNotificationDialog(BaseActivity.this, "开启后让小爱给你发送上课提醒，再也不怕忘记上课啦～");
                                    }
                                }
                            }


                        }

                        @Override
                        protected void onError(int code, String message) {

                        }

                        @Override
                        protected void onFailed(int code, String message) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hooks for subclasses.
     */
    public void initTabletView() {

    }

    public void initPhoneView() {

    }

    public void initTabletData() {

    }

    public void initPhoneData() {

    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; it reaches the
     * activity only through the weak reference.
     */
    private static class MainHandler extends Handler {

        /**
         * get() returns null once the activity has been collected.
         */
        private final WeakReference<BaseActivity> activityRef;

        public MainHandler(BaseActivity baseActivity) {
            this.activityRef = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if ((BaseActivity) this.activityRef.get() == null) {
            }
        }
    }
}
