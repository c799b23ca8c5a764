/*
 * Shows a summary of three phone checks. It reads the flags that earlier pages stored through
 * setCheckOne, setCheckTwo and setCheckThree, and gives each check a correct or wrong image. The
 * layout and every image come in a tablet or phone variant, chosen by DeviceUtils.isTablet. The
 * text view gets the no-test string when any flag is false; when all three pass it keeps whatever
 * the layout gives it. The single button hands control back to
 * PhoneCheckActivity.finishWithResult.
 */
package com.calmevex.stu.ui.phonecheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseUMHomeFragment;
import com.calmevex.stu.util.DeviceUtils;
import app.config.AppSettings;

//手机检测最终结果的fragment
public class PhoneCheckResultFragment extends BaseUMHomeFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button button = (Button) rootView.findViewById(R.id.button_yes);

        ImageView imageOne = (ImageView) rootView.findViewById(R.id.ImageView_one);
        ImageView imageTwo = (ImageView) rootView.findViewById(R.id.ImageView_two);
        ImageView imageThree = (ImageView) rootView.findViewById(R.id.ImageView_three);


        // Written only in the failure branches below, never on success.
        TextView textView = (TextView) rootView.findViewById(R.id.TextView);


        // Check one: true gives the correct mark, false gives the wrong mark and also sets the
        // no-test message. For flags true, false, true the marks read correct, wrong, correct, and
        // the message appears once.
        if (AppSettings.getInstance().isCheckOne() == true) {
            if (com.calmevex.stu.util.DeviceUtils.isTablet()) {
                imageOne.setBackground(getResources().getDrawable(R.drawable.tab_correct));
            } else {
                imageOne.setBackground(getResources().getDrawable(R.drawable.correct));
            }
        } else {
            textView.setText(getResources().getText(R.string.text_no_test));
            if (com.calmevex.stu.util.DeviceUtils.isTablet()) {
                imageOne.setBackground(getResources().getDrawable(R.drawable.tab_wrong));
            }else{
                imageOne.setBackground(getResources().getDrawable(R.drawable.wrong));
            }

        }

        // Same pattern for check two. If check one already failed, setting the message again
        // changes nothing because every false branch writes the same string.
        if (AppSettings.getInstance().isCheckTwo() == true) {
            if (com.calmevex.stu.util.DeviceUtils.isTablet()) {
                imageTwo.setBackground(getResources().getDrawable(R.drawable.tab_correct));
            } else {
                imageTwo.setBackground(getResources().getDrawable(R.drawable.correct));
            }
        } else {
            textView.setText(getResources().getText(R.string.text_no_test));
            if (com.calmevex.stu.util.DeviceUtils.isTablet()) {
                imageTwo.setBackground(getResources().getDrawable(R.drawable.tab_wrong));
            } else {
                imageTwo.setBackground(getResources().getDrawable(R.drawable.wrong));
            }
        }

        // Check three comes from the sound page. With all three flags false, the message is
        // written three times but looks the same as with one failure.
        if (AppSettings.getInstance().isCheckThree() == true) {
            if (com.calmevex.stu.util.DeviceUtils.isTablet()) {
                imageThree.setBackground(getResources().getDrawable(R.drawable.tab_correct));
            } else {
                imageThree.setBackground(getResources().getDrawable(R.drawable.correct));
            }
        } else {
            textView.setText(getResources().getText(R.string.text_no_test));
            if (com.calmevex.stu.util.DeviceUtils.isTablet()) {
                imageThree.setBackground(getResources().getDrawable(R.drawable.tab_wrong));
            } else {
                imageThree.setBackground(getResources().getDrawable(R.drawable.wrong));
            }
        }


        // Ends the check flow through the hosting activity. activityContext must be a
        // PhoneCheckActivity or the cast throws.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhoneCheckActivity) activityContext).finishWithResult();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (DeviceUtils.isTablet()) {
            rootView = inflater.inflate(R.layout.tab_fragment_phone_check_four_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_phone_check_four_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
