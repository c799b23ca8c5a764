/*
 * Shows a list of prebuilt TabAchievePageView pages in a ViewPager. instantiateItem adds the page
 * view itself to the container and returns it as the item key, which is why isViewFromObject
 * compares by identity. setPages swaps the list and notifies the pager, and getItemPosition makes
 * every existing page count as stale.
 */
package com.calmevex.stu.ui.achieve;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class AchievePagerAdapter extends PagerAdapter {

    private ArrayList<TabAchievePageView> pages = new ArrayList<>();

    public void setPages(ArrayList<TabAchievePageView> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // After setPages shrinks the list, the pager may destroy old positions. The given object
        // is removed, so those are handled too.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TabAchievePageView page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every item as gone makes the pager destroy and re-instantiate all pages after
        // setPages, rather than keeping views mapped to old positions.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
