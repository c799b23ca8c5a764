/*
 * Hosts the level-2 homework web page inside the base work screen and adds a native overlay with a
 * back button and a loading animation. The base class drives the flow: onTitleReady builds the
 * overlay and loads the page URL, onPageLoaded hides the loading overlay, and onPageError,
 * onEvaluateEnd and onAppCall send analytics events through startEvaluate. The overlay views exist
 * only after onTitleReady has found a content layout.
 */
package com.calmevex.stu.ui.lesson.ngk;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.ui.base.BaseWorkActivity;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppSettings;
import app.config.ServerUrls;

public class NGKWorkLevel2Activity extends BaseWorkActivity {

    private ImageView returnButton;
    private RelativeLayout loadingLayout;
    /**
     * Decodes the bundled loading animation for the overlay.
     */
    public SVGAParser svgaParser;
    private SVGAImageView svgaView;

    /**
     * Sends the named event to Umeng analytics with the student, class schedule and level
     * attached; on non-tablet devices nothing is sent.
     */
    public void startEvaluate(String eventName) {
        if (DeviceUtils.isTablet()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            map.put("classSchId", "" + getClassSchId());
            map.put("Level", "" + getCourseDetailLevel());
            MobclickAgent.onEvent(this, eventName, map);
        }
    }

    @Override
    public void onPageLoaded() {
        // Runs on the UI thread so it can change views, and does nothing if the overlay was never
        // built.
        this.runOnUiThread(() -> {
            if (loadingLayout != null && svgaView != null) {
                loadingLayout.setVisibility(View.GONE);
                svgaView.stopAnimation();
            }
        });
    }

    @Override
    public void onPageError() {
        startEvaluate("c2_app_HomeWork_Quit_No");
    }

    @Override
    public void onEvaluateEnd() {
        startEvaluate("c2_app_HomeWork_Quit_Yes");
    }

    @Override
    public void onTitleReady() {
        if (getContentLayout() != null) {
            // Inflated without a parent, so the XML root's layout params are dropped and full-size
            // params are supplied when adding it.
            View view = LayoutInflater.from(this).inflate(R.layout.ngk_level2_work_layout, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            getContentLayout().addView(view, params);
            // The views are looked up after addView so that they resolve inside the newly added
            // overlay.
            returnButton = (ImageView) findViewById(R.id.ImageView_return);
            loadingLayout = (RelativeLayout) findViewById(R.id.HWRelativeLayout_phonics_first);
            svgaParser = new SVGAParser(LawApplication.getAppContext());
            svgaView = (SVGAImageView) findViewById(R.id.ImageView_png);
            // The overlay stays visible until onPageLoaded hides it; the animation starts only
            // once the asset has been decoded.
            loadingLayout.setVisibility(View.VISIBLE);
            svgaParser.decodeFromAssets("loadingview.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoItem) {
                    SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                    SVGADrawable drawable = new SVGADrawable(svgaVideoItem, dynamicEntity);
                    svgaView.setImageDrawable(drawable);
                    svgaView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // A missing courseDetailId extra becomes 0. The URL is built even when no content layout
        // exists, for example
        // "base?userId=7&classSchId=3&ngklevel=2&courseDetailId=0&device=Android", with
        // "&debug=true" added in debug builds.
        long courseDetailId = getIntent().getLongExtra("courseDetailId", 0);
        String url = ServerUrls.getNgk2PracticeUrl() + "?userId=" + getStuId()
                + "&classSchId=" + getClassSchId() + "&ngklevel=" + getCourseDetailLevel() + "&courseDetailId=" + courseDetailId;
        url = url + "&device=" + "Android";
        if (AppSettings.getInstance().isDebug())
            url = url + "&debug=true";
        loadUrl(url);
    }

    @Override
    public void onAppCall(String clsName,String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if ("eventTracking".equals(clsName)) {
                startEvaluate(String.valueOf(jsonObject.get("eventType")));
                // In debug builds the event and its identifiers are also shown in a toast.
                if (AppSettings.getInstance().isDebug())
                    ToastUtils.showDefaultToastSafely(this, "title:" + jsonObject.get("eventType")
                            + "\nstu_id:" + AppSettings.getInstance().getStuId()
                            + "\nclass_sch_id:" + getClassSchId()
                            + "\ntype:"+0+"\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
