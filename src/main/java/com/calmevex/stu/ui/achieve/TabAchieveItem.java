/*
 * Shows one achievement as a tile on the tablet achievement page. It inflates its own item layout,
 * and bindData fills the icon, title, time-limit badge and level progress from an achievement
 * bean.
 */
package com.calmevex.stu.ui.achieve;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.StuAchieveBean;
import com.calmevex.stu.widget.soundeffect.MultiFunctionFrameLayout;

public class TabAchieveItem extends MultiFunctionFrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView finishIconView;
    private ImageView limitedIconView;

    /**
     * Instantiates a new Tab achieve item.
     *
     * @param context the context
     */
    public TabAchieveItem(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {

        // attachToRoot is true, so the inflated layout becomes a child of this view and the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.tab_item_my_achieve_list, this, true);


        iconView = this.findViewById(R.id.ivAchieveIcon);
        titleView = this.findViewById(R.id.tvAchieveTitle);
        progressBar = this.findViewById(R.id.progressBar);
        finishIconView = this.findViewById(R.id.ivAchieveFinish);
        limitedIconView = this.findViewById(R.id.ivLimited);
        RelativeLayout baseLayout = this.findViewById(R.id.rlBaseView);
        RelativeLayout bottomLayout = this.findViewById(R.id.rlBottomView);
    }


    /**
     * Instantiates a new Tab achieve item.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TabAchieveItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Tab achieve item.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public TabAchieveItem(Context context, AttributeSet attrs, int defStyle) {
        // The one- and two-argument constructors both end here, so every instance inflates and
        // looks up its child views once.
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void bindData(Context context, StuAchieveBean.AchieveBean bean) {
        // The icon is loaded only through an Activity that is not finishing; with any other
        // context the previous icon stays.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            Glide.with(context).load(bean.icon).into(iconView);
        }
        titleView.setText(bean.name);
        if (bean.isTimeLimit == 1) {
            limitedIconView.setVisibility(VISIBLE);
        } else {
            limitedIconView.setVisibility(GONE);
        }
        // Hidden first so a rebound item does not keep an old finished badge; it reappears only
        // when every level is done.
        finishIconView.setVisibility(GONE);
        // Achievements with levelCnt 0 or 1 show no bar at all.
        if (bean.levelCnt <= 1) {
            progressBar.setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);

            if (bean.currentLevel == bean.levelCnt) {
                finishIconView.setVisibility(VISIBLE);
                progressBar.setProgress(100);
            } else {
                // Integer math rounds down, so level 1 of 3 gives 33 and level 2 of 3 gives 66;
                // levelCnt is above 1 here, so there is no division by zero.
                progressBar.setProgress(bean.currentLevel * 100 / bean.levelCnt);
            }
        }


    }


}
