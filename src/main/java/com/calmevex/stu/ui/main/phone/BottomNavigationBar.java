/*
 * Four-tab bottom navigation bar. Clicks on the tab containers feed selectTab, which resets the
 * old tab's icon, marks the new container selected, plays that tab's selected APNG asset once, and
 * notifies the listener. The tab id, icon view, normal drawable and selected-asset lists are kept
 * parallel by index 0 to 3. selectedIndex records the current tab and starts at -1. A separate
 * overlay icon over the growth tab can be pulsed with playOverlayAnimation.
 */
package com.calmevex.stu.ui.main.phone;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmevex.stu.R;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BottomNavigationBar extends FrameLayout implements View.OnClickListener  {

  private OnTabSelectedListener tabSelectedListener;
  /**
   * Index order home, course, growth, mine must match tabIconIds, normalIconResIds and
   * selectedIconNames, because all four are read with the same index.
   */
  private List<Integer> tabIds = Arrays.asList(R.id.fl_tab_home, R.id.fl_tab_course, R.id.fl_tab_growth, R.id.fl_tab_mine);
  private List<FrameLayout> tabContainers = new ArrayList<>();
  private List<ImageView> tabIcons = new ArrayList<>();
  /**
   * Holds one decoded APNG per tab index, so reselecting a tab replays the cached drawable instead
   * of decoding the asset again.
   */
  private HashMap<Integer, APNGDrawable> tabDrawableCache = new HashMap<>();

  private List<Integer> normalIconResIds = Arrays.asList(R.drawable.bottom_bar_home_normal, R.drawable.bottom_bar_course_normal, R.drawable.bottom_bar_growth_normal, R.drawable.bottom_bar_mine_normal);
  private List<String> selectedIconNames = Arrays.asList("bottom_bar_home_selected.png", "bottom_bar_course_selected.png", "bottom_bar_growth_selected.png", "bottom_bar_mine_selected.png");
  /**
   * -1 means no tab selected yet, so the first selectTab has no previous icon to restore.
   */
  private int selectedIndex = -1;

  private ImageView growthOverlayIcon;

  public BottomNavigationBar(Context context) {
    this(context, null);
  }

  public BottomNavigationBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.main_phone_bottom_navigation_tabs, this);

    int[] tabIconIds = new int[] {R.id.iv_icon_home, R.id.iv_icon_course, R.id.iv_icon_growth, R.id.iv_icon_mine};
    // Each container gets this view as its click listener; onClick maps the clicked container id
    // back to its index.
    for (int i = 0; i < this.tabIds.size(); i++) {
      this.tabContainers.add((FrameLayout) findViewById(this.tabIds.get(i)));
      this.tabIcons.add(findViewById(tabIconIds[i]));
      this.tabContainers.get(i).setOnClickListener(this);
    }

    growthOverlayIcon = findViewById(R.id.iv_icon_growth_overlay);
    // The overlay starts fully transparent and becomes visible only while playOverlayAnimation
    // runs.
    growthOverlayIcon.setImageAlpha(0);
  }

  /**
   * Index must be 0 to 3. Passing the tab that is already selected changes nothing and does not
   * call the listener.
   */
  public void setCurrentTab(int index) {
    this.selectTab(index);
  }

  public ImageView getTabIcon(int index) {
    return tabIcons.get(index);
  }

  public void onTabStateChanged(int position, boolean isSelected) {
  }

  private void selectTab(int index) {
    // Reselecting the current tab is a no-op, so its animation does not replay and the listener is
    // not called again.
    if (selectedIndex != index) {
      // 将之前默认的状态改成普通状态
      if (selectedIndex != -1) {
        tabIcons.get(selectedIndex).setImageResource(normalIconResIds.get(this.selectedIndex));
        tabContainers.get(selectedIndex).setSelected(false);
      }
      // 更新新的选中状态
      selectedIndex = index;
      tabContainers.get(selectedIndex).setSelected(true);
      // The selected container state is set before the drawable loads, and the listener runs last,
      // after the visuals are updated.
      loadTabDrawable(index);

      if (tabSelectedListener != null) {
        tabSelectedListener.onTabSelected(this.selectedIndex);
      }
    }
  }

  private void loadTabDrawable(final int index) {
    APNGDrawable loopLimitDrawable = tabDrawableCache.get(index);
    if (loopLimitDrawable == null) {
      AssetStreamLoader decoder = new AssetStreamLoader(getContext(), selectedIconNames.get(index));
      APNGDrawable newLoopLimitDrawable = new APNGDrawable(decoder);
      // A loop limit of 1 makes the selected icon animate once and then stop.
      newLoopLimitDrawable.setLoopLimit(1);
      tabIcons.get(index).setImageDrawable(newLoopLimitDrawable);
      tabDrawableCache.put(index, newLoopLimitDrawable);
    } else {
      // reset restarts the cached animation from its first frame, so it plays again on every
      // reselection.
      loopLimitDrawable.reset();
      tabIcons.get(index).setImageDrawable(loopLimitDrawable);
    }
  }

  public void playOverlayAnimation() {
    growthOverlayIcon.setImageAlpha(255);

    // The overlay scales 1 to 1.5 and back to 1 over 600 ms, then fades out over 100 ms, for about
    // 700 ms in total.
    ValueAnimator scaleAni = ValueAnimator.ofFloat(1.0f, 1.5f, 1.0f);
    scaleAni.addUpdateListener(animator -> {
      float value = (float) animator.getAnimatedValue();
      growthOverlayIcon.setScaleX(value);
      growthOverlayIcon.setScaleY(value);
    });
    scaleAni.setDuration(600);

    ValueAnimator alphaAni = ValueAnimator.ofFloat(1.0f, 0.0f);
    alphaAni.addUpdateListener(animator -> {
      float value = (float) animator.getAnimatedValue();
      // The fraction is mapped to image alpha 0 to 255. For example, 0.5 gives (int) 127.5, which
      // is 127.
      growthOverlayIcon.setImageAlpha((int)(255*value));
    });
    alphaAni.setDuration(100);

    AnimatorSet set = new AnimatorSet();
    set.playSequentially(scaleAni, alphaAni);
    set.setTarget(growthOverlayIcon);
    set.start();

  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Clicks from views outside the four tab containers are ignored.
    if (!this.tabIds.contains(id)) {
      return;
    }

    int index = this.tabIds.indexOf(id);
    this.selectTab(index);
  }

  public void setOnTabSelectedListener(OnTabSelectedListener listener) {
    this.tabSelectedListener = listener;
  }

  /**
   * Receives the new index 0 to 3 after each change of selection.
   */
  public interface OnTabSelectedListener {

    void onTabSelected(int index);
  }
}
