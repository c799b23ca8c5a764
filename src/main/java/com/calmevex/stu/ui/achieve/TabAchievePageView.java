/*
 * Builds one page of the tablet achievement grid. It inflates a layout with six TabAchieveItem
 * slots and binds the first six achievements of the given list to them in order. Tapping an item
 * opens TabAchieveDetailActivity with the id and levelCnt extras that activity reads.
 */
package com.calmevex.stu.ui.achieve;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.StuAchieveBean;
import com.calmevex.stu.util.AppUtils;

import java.util.ArrayList;

public class TabAchievePageView extends RelativeLayout {

    private Context context;
    private ArrayList<StuAchieveBean.AchieveBean> achieveList = new ArrayList<>();
    private ArrayList<TabAchieveItem> itemViews = new ArrayList<>();

    public TabAchievePageView(Context context, ArrayList<StuAchieveBean.AchieveBean> achieveList) {
        super(context);
        this.context = context;
        // The passed list replaces the empty default and must not be null, because initItems calls
        // size on it.
        this.achieveList = achieveList;
        initItems();
    }

    private void initItems() {
        LayoutInflater.from(context).inflate(R.layout.tab_achieve_page_view, this, true);

        TabAchieveItem achieveItem1 = findViewById(R.id.itemView1);
        TabAchieveItem achieveItem2 = findViewById(R.id.itemView2);
        TabAchieveItem achieveItem3 = findViewById(R.id.itemView3);
        TabAchieveItem achieveItem4 = findViewById(R.id.itemView4);
        TabAchieveItem achieveItem5 = findViewById(R.id.itemView5);
        TabAchieveItem achieveItem6 = findViewById(R.id.itemView6);

        itemViews.add(achieveItem1);
        itemViews.add(achieveItem2);
        itemViews.add(achieveItem3);
        itemViews.add(achieveItem4);
        itemViews.add(achieveItem5);
        itemViews.add(achieveItem6);

        // An empty list skips the loop, so all six slots keep the visibility set in the layout.
        if (achieveList.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                // Slots past the end of the list are hidden, and entries past the sixth are never
                // shown on this page.
                if (i < achieveList.size()) {
                    itemViews.get(i).setVisibility(VISIBLE);
                    itemViews.get(i).bindData(context, achieveList.get(i));
                    // Copies i so the lambda can capture an effectively final index.
                    int index = i;
                    itemViews.get(i).setOnClickListener(v->{
                        // Rapid repeated taps are ignored so one tap opens one detail screen.
                        if (AppUtils.isFastClick()) return;
                        StuAchieveBean.AchieveBean data = achieveList.get(index);
                        Intent intent=new Intent(context, TabAchieveDetailActivity.class);
                        intent.putExtra("id", data.id);
                        intent.putExtra("levelCnt", data.levelCnt);
                        context.startActivity(intent);
                    });
                } else {
                    itemViews.get(i).setVisibility(GONE);
                }
            }
        }
    }
}
