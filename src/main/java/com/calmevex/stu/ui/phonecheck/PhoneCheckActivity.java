package com.calmevex.stu.ui.phonecheck;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.ui.phonecheck.factory.PhoneCheckViewModel;

import app.config.AppSettings;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Host of the step-by-step device check: the intro page, then (camera granted) the picture check,
 * then (storage granted) the microphone volume check, then the sound check, then the result. Each
 * page records its answer in AppSettings (check one, two and three).
 */
public class PhoneCheckActivity extends BaseActivity {

    private RtcEngine rtcEngine;
    /** Total volume of the local speaker as Agora reports it (0..255), smoothed over reports. */
    private double smoothedVolume;
    private PhoneCheckVolumeFragment volumeFragment;

    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            smoothedVolume = smoothedVolume * 0.5 + totalVolume * 0.5;
            if (volumeFragment != null && !volumeFragment.destroyed) {
                volumeFragment.updateVolume();
            }
        }
    };

    @Override
    protected void initUI() {
        super.initUI();
        setContentView(R.layout.activity_new_phone_check_phone);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        show(new PhoneCheckStartFragment());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    /** Camera granted (CheckCamera): the picture check. */
    @Override
    public void NeedCamera() {
        show(new PhoneCheckStorageFragment());
    }

    /** Storage granted (CheckStorage): the microphone volume check. */
    @Override
    public void NeedStorage() {
        volumeFragment = new PhoneCheckVolumeFragment();
        show(volumeFragment);
    }

    public void showTestFragment() {
        show(new PhoneCheckAudioFragment());
    }

    /** The result page, told the answers the three pages stored. */
    public void showIntroFragment() {
        PhoneCheckViewModel results = new PhoneCheckViewModel();
        results.setPhoneVerified(AppSettings.getInstance().isCheckOne());
        results.setReady(AppSettings.getInstance().isCheckTwo());
        results.setChecking(AppSettings.getInstance().isCheckThree());
        PhoneCheckResultFragment fragment = new PhoneCheckResultFragment();
        fragment.observeToastEvents(results);
        show(fragment);
    }

    public double getSmoothedVolume() {
        return smoothedVolume;
    }

    /** Shows the local camera in the layout and starts the volume reports (once per screen). */
    public void initRtcEngine(FrameLayout layout) {
        try {
            if (rtcEngine == null) {
                rtcEngine = RtcEngine.create(getApplicationContext(),
                        AppSettings.getInstance().getHost() == 1 ? "YOUR_AGORA_APP_ID_A" : "YOUR_AGORA_APP_ID_B", eventHandler);
                rtcEngine.enableVideo();
                rtcEngine.enableAudioVolumeIndication(333, 3, false);
                rtcEngine.joinChannel(null, "" + AppSettings.getInstance().getStuId(), null, (int) AppSettings.getInstance().getStuId());
            }
            if (layout.getChildCount() == 0) {
                SurfaceView localVideo = RtcEngine.CreateRendererView(this);
                layout.addView(localVideo);
                rtcEngine.setupLocalVideo(new VideoCanvas(localVideo, VideoCanvas.RENDER_MODE_HIDDEN, (int) AppSettings.getInstance().getStuId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
        }
    }
}
