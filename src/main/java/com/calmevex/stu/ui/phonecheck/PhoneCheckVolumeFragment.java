/*
 * Shows a live volume meter and asks whether the sound registered. updateVolume is public: it
 * takes the smoothed volume from the PhoneCheckActivity captured in onAttach and pushes it to the
 * meter through setVolumeNotInUiThread. The public destroyed flag turns true in onDestroy. When
 * the network type is not -1, yes or no stores check two in AppSettings and calls
 * showTestFragment; otherwise only a toast is shown.
 */
package com.calmevex.stu.ui.phonecheck;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.BaseUMHomeFragment;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.VolumeDeviceView;
import app.config.AppSettings;

//音量测试
public class PhoneCheckVolumeFragment extends BaseUMHomeFragment {
    /**
     * Captured in onAttach so updateVolume can read the volume without casting getActivity on each
     * call.
     */
    private PhoneCheckActivity activity;
    private VolumeDeviceView volumeView;
    /**
     * Public so code outside the fragment can read it. It is set only in onDestroy and never
     * reset.
     */
    public boolean destroyed = false;


    /**
     * volumeView is assigned in onActivityCreated, so calling this earlier meets a null view. The
     * cast drops the fraction: a smoothed volume of 63.8 is shown as 63.
     */
    public void updateVolume() {
        volumeView.setVolumeNotInUiThread((int) activity.getSmoothedVolume());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        volumeView = (VolumeDeviceView) rootView.findViewById(R.id.volumeView);
        // Sets the meter's top value to 140, the ceiling for the integers passed in by
        // updateVolume.
        volumeView.setMaxVolume(140);
        Button yesButton = (Button) rootView.findViewById(R.id.button_yes);
        Button noButton = (Button) rootView.findViewById(R.id.button_no);


        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((BaseActivity) getActivity()).getNetType() != -1) {
                    ((PhoneCheckActivity) activityContext).showTestFragment();
                    // The stored flag is what the result page shows as check two.
                    AppSettings.getInstance().setCheckTwo(true);
                } else {
                    ToastUtils.showDefaultToastSafely(getActivity(), "网络开小差了，请检查网络");
                }
            }
        });


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((BaseActivity) getActivity()).getNetType() != -1) {
                    ((PhoneCheckActivity) activityContext).showTestFragment();
                    AppSettings.getInstance().setCheckTwo(false);
                } else {
                    ToastUtils.showDefaultToastSafely(getActivity(), "网络开小差了，请检查网络");

                }


            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is attached to any activity other than
        // PhoneCheckActivity.
        activity = (PhoneCheckActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DeviceUtils.isTablet()) {
            rootView = inflater.inflate(R.layout.tab_fragment_phone_check_two_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_phone_check_two_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }


}
