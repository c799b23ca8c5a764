/*
 * Supplies one inflated page per image resource for a ViewPager. Each page marks the current level
 * with a tag image and shows either a lock message or a progress count taken from the level bean.
 * The constructor reads the current level once. instantiateItem builds and attaches each page, and
 * destroyItem removes it. The page view itself serves as the key object.
 */
package com.calmevex.stu.widget.GalleryViewPager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.PhonicsLevelBean;

public class PhonicsGalleryAdapter extends PagerAdapter {
    public Context context;
    private int[] mImg;
    private long courseId;
    /**
     * One-based current level. It stays 0 when the bean has no levels, so no page gets the tag.
     */
    private int level;
    private PhonicsLevelBean phonicsLevelBean;

    public PhonicsGalleryAdapter(Context context, int[] mImg, long courseId, PhonicsLevelBean phonicsLevelBean) {
        this.context = context;
        this.mImg = mImg;
        this.courseId = courseId;
        this.phonicsLevelBean = phonicsLevelBean;
        if (phonicsLevelBean != null && phonicsLevelBean.data != null) {
            if (phonicsLevelBean.data.levels != null && phonicsLevelBean.data.levels.size() > 0) {
                this.level = phonicsLevelBean.data.curLevel;
            }
        }
    }

    @Override
    public int getCount() {
        // The page count comes from the image array, not from the bean's levels list. Pages beyond
        // that list show no count text.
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
        View view = LayoutInflater.from(context).inflate(R.layout.phonics_level_item, container, false);
        ImageView imageView_level = view.findViewById(R.id.ImageView_level);
        ImageView ImageView_tag = view.findViewById(R.id.ImageView_tag);
        TextView TextView_count = view.findViewById(R.id.TextView_count);
        imageView_level.setImageResource(mImg[position]);
        // level is one-based while position is zero-based, so level 2 tags the page at position 1.
        if (level == position + 1) {
            ImageView_tag.setVisibility(View.VISIBLE);
        } else {
            ImageView_tag.setVisibility(View.GONE);
        }
        // This bounds check leaves pages without a matching level entry with the layout's default
        // text.
        if (phonicsLevelBean != null && phonicsLevelBean.data != null && phonicsLevelBean.data.levels != null && phonicsLevelBean.data.levels.size() > position) {
            if (phonicsLevelBean.data.levels.get(position).lockStatus == 0) {//0锁定
                // The expression evaluates to position, so the page at position 2 (level 3) names
                // Level 2, the level before it.
                TextView_count.setText("完成Level " + (position - 1 + 1) + "全部课程后解锁");
            } else {//解锁
                TextView_count.setText("课程进度" + phonicsLevelBean.data.levels.get(position).curProgress + "/" + phonicsLevelBean.data.levels.get(position).totalProgress);
            }
        }
        // The view is added here and returned as the key, which matches the identity check in
        // isViewFromObject and the cast in destroyItem.
        container.addView(view);
        return view;
    }
}
