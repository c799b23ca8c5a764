/*
 * Runs the picture check before the storage check. On each resume the hosting PhoneCheckActivity
 * receives the frame layout through initRtcEngine, and the user then answers yes or no. When the
 * network type is not -1, either answer calls CheckStorage on the activity and records check one
 * in AppSettings. With no network, a toast is shown and nothing is stored. onActivityCreated must
 * run before onResume so that frameLayout is found before it is passed on.
 */
package com.calmevex.stu.ui.phonecheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.BaseUMHomeFragment;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import app.config.AppSettings;

//画面检测页，确认后进入存储检测
public class PhoneCheckStorageFragment extends BaseUMHomeFragment {

    private Button yesButton;
    private Button noButton;

    /**
     * Container handed to initRtcEngine on every resume; it is looked up from rootView in
     * onActivityCreated.
     */
    private FrameLayout frameLayout;




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.frameLayout);
        yesButton = (Button) rootView.findViewById(R.id.button_yes);
        noButton = (Button) rootView.findViewById(R.id.button_no);


        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons follow this path and differ only in the flag they store. The result
                // page shows check one as correct or wrong from that flag.
                if (((BaseActivity) getActivity()).getNetType() != -1) {
                    ((PhoneCheckActivity) activityContext).CheckStorage();
                    AppSettings.getInstance().setCheckOne(true);
                } else {
                    ToastUtils.showDefaultToastSafely(getActivity(), "网络开小差了，请检查网络");
                }
            }
        });


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the toast appears and check one keeps its earlier stored value.
                if (((BaseActivity) getActivity()).getNetType() != -1) {
                    ((PhoneCheckActivity) activityContext).CheckStorage();
                    AppSettings.getInstance().setCheckOne(false);
                } else {
                    ToastUtils.showDefaultToastSafely(getActivity(), "网络开小差了，请检查网络");

                }


            }
        });



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DeviceUtils.isTablet()) {
            rootView = inflater.inflate(R.layout.tab_fragment_phone_check_one_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_phone_check_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onResume() {
        // Runs after onActivityCreated in the fragment lifecycle, so frameLayout is already set.
        // It runs again each time the page returns to the foreground.
        super.onResume();
        ((PhoneCheckActivity) getActivity()).initRtcEngine(frameLayout);

    }
}
