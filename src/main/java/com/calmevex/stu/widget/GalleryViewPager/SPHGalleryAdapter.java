/*
 * Supplies one inflated page per image resource for a ViewPager. Each page tags the current level
 * and shows a lock message or progress count from the level bean, in a text style sized to the
 * display height. The constructor captures the current level once. instantiateItem builds and
 * attaches each page view and returns it as its own key, and destroyItem detaches it.
 */
package com.calmevex.stu.widget.GalleryViewPager;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.SPHLevelBean;
import com.calmevex.stu.util.AppUtils;

public class SPHGalleryAdapter extends PagerAdapter {
    public Context context;
    private int[] mImg;
    private long courseId;
    /**
     * One-based current level, left at 0 when the bean has no levels, so that no page is tagged.
     */
    private int level;
    private SPHLevelBean sphLevelBean;

    public SPHGalleryAdapter(Context context, int[] mImg, long courseId, SPHLevelBean sphLevelBean) {
        this.context = context;
        this.mImg = mImg;
        this.courseId = courseId;
        this.sphLevelBean = sphLevelBean;
        if (sphLevelBean != null && sphLevelBean.data != null) {
            if (sphLevelBean.data.levels != null && sphLevelBean.data.levels.size() > 0) {
                this.level = sphLevelBean.data.curLevel;
            }
        }
    }

    @Override
    public int getCount() {
        // Pages follow the image array's length, so images without a matching level entry keep the
        // layout's default text.
        return mImg.length;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.sph_level_item, container, false);
        ImageView imageView_level = view.findViewById(R.id.ImageView_level);
        ImageView ImageView_tag = view.findViewById(R.id.ImageView_tag);
        TextView TextView_count = view.findViewById(R.id.TextView_count);
        imageView_level.setImageResource(mImg[position]);
        // This compares the one-based level with the zero-based position: level 3 tags position 2.
        if (level == position + 1) {
            ImageView_tag.setVisibility(View.VISIBLE);
        } else {
            ImageView_tag.setVisibility(View.GONE);
        }

        TextView_count.setTypeface(Typeface.DEFAULT);
        TextView_count.setTextColor(context.getResources().getColor(R.color.color_B3B3B3));
        // text size scaled against a 640 reference
        TextView_count.setTextSize(AppUtils.getDisplayHeight(context) / 640.0F * 12.0F / 3.0F);
        // Guarding on the list size keeps a shorter levels list from causing an out-of-range
        // lookup.
        if (sphLevelBean != null && sphLevelBean.data != null && sphLevelBean.data.levels != null && sphLevelBean.data.levels.size() > position) {
            if (sphLevelBean.data.levels.get(position).lockStatus == 0) {//0锁定
                // The expression equals position, so the locked page at position 1 (level 2) names
                // Level 1, the preceding level.
                TextView_count.setText("完成Level " + (position - 1 + 1) + "全部课程后解锁");
            } else {//解锁
                TextView_count.setText("课程进度" + sphLevelBean.data.levels.get(position).curProgress + "/" + sphLevelBean.data.levels.get(position).totalProgress);
            }
        }
        // Returning the attached view makes it the key object that isViewFromObject compares by
        // identity.
        container.addView(view);
        return view;
    }
}
