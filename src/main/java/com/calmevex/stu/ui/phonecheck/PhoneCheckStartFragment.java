/*
 * Opens the phone check flow. Tapping the start text asks the host PhoneCheckActivity to begin the
 * camera check, but only when BaseActivity reports a network type other than -1; otherwise a toast
 * asks the user to check the network. The context captured in onAttach is used both for the
 * activity call and for the toast.
 */
package com.calmevex.stu.ui.phonecheck;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.BaseUMHomeFragment;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;

//检测开始说明页
public class PhoneCheckStartFragment extends BaseUMHomeFragment {

    private TextView startText;

    /**
     * Set in onAttach, which runs before onActivityCreated wires the click listener, so it is
     * non-null when the listener fires.
     */
    private Context context;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startText = (TextView) rootView.findViewById(R.id.TextView_start);

        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network type of -1 is treated as no connection. In that case the camera check
                // is not started.
                if (((BaseActivity) getActivity()).getNetType() != -1) {
                    // 检测 摄像头
                    ((PhoneCheckActivity)context).CheckCamera();
                } else{
                    ToastUtils.showDefaultToastSafely(context,  "网络开小差了，请检查网络");
                }
            }
        });



    }


    @Override
    public void onAttach(Context context1 ){
        super.onAttach(context1);
        context  = context1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        if (DeviceUtils.isTablet()) {
            rootView = inflater.inflate(R.layout.tab_fragment_phone_check, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_phone_check, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
