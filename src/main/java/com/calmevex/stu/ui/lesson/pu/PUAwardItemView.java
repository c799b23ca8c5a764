/*
 * Renders one tile in a lesson progress row, either an award stage or the final certificate, and
 * reports taps on its small icon. The constructor inflates the layout, resizes the views for
 * tablet or phone and shows a locked icon. bind then resets the tile and picks an unlocked, locked
 * or already-received look from the finish stage and the list of received awards. bind also stores
 * the kind and stage that the icon's click handler later passes to the listener given at
 * construction, so a tap always reports the values of the most recent bind.
 */
package com.calmevex.stu.ui.lesson.pu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.ListCourseAwardDetailBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;

import java.util.ArrayList;

public class PUAwardItemView extends RelativeLayout {

    private RelativeLayout rootLayout;
    private ImageView awardImage;
    private ImageView mainImage;
    private TranslateAnimation arrowAnimation;
    /**
     * Called from the icon's click handler with no null check, so it must be non-null whenever
     * bind has run.
     */
    private ItemClickListener listener;
    /**
     * Both are written only by bind and read when the icon is tapped. Before the first bind
     * currentKind is null, but no click handler is attached yet either.
     */
    private ItemKind currentKind;
    private int currentStage = 0;

    public interface ItemClickListener {
        void onItemClick(ItemKind kind, int stage);
    }

    public PUAwardItemView(Context context, ViewMode viewMode, ItemClickListener listener) {
        super(context);
        this.listener = listener;
        this.initView(context, viewMode);
    }

    public void initView(final Context context, final ViewMode viewMode) {
        // Inflating with attachToRoot true makes this view the layout's parent, so every
        // findViewById below searches those inflated children. adjustLayoutSize needs all three
        // fields set before it runs.
        LayoutInflater.from(context).inflate(R.layout.pu_award_item_view, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.rlPuItemView);
        awardImage = (ImageView) findViewById(R.id.ivAward);
        mainImage = (ImageView) findViewById(R.id.ivMain);
        adjustLayoutSize();
        awardImage.clearAnimation();
        // The cast needs the animation resource's root element to be a translate animation; any
        // other type throws ClassCastException here.
        arrowAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.pu_award_arrow);
        arrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        // Sets only the initial locked look; every call to bind overwrites the icon.
        if (viewMode == ViewMode.PU_AWARD_ITEM) {
            awardImage.setBackground(getResources().getDrawable(R.drawable.icon_pu_item_award_lock));
        } else {
            awardImage.setBackgroundResource(R.drawable.icon_pu_item_certificate_lock);
        }
    }

    /**
     * Replaces the XML sizes with values scaled to the screen. Tablets pass design sizes measured
     * against 600 to getScreenHeightRatio, and phones pass sizes measured against 360 to
     * getScreenWidthRatio. The casts need each view's parent to be a RelativeLayout. In both
     * branches the icon's bottom margin is larger than the main image's (84 versus 48 on phones),
     * which lifts the icon above the base of the background image.
     */
    private void adjustLayoutSize() {
        if (DeviceUtils.isTablet()) {
            RelativeLayout.LayoutParams rootLp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            rootLp.width = AppUtils.getScreenHeightRatio(600, 102.0F);
            rootLp.height = AppUtils.getScreenHeightRatio(600, 194.0F);
            rootLayout.setLayoutParams(rootLp);

            RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
            mainLp.width = AppUtils.getScreenHeightRatio(600, 95.0F);
            mainLp.height = AppUtils.getScreenHeightRatio(600, 73.0F);
            mainLp.bottomMargin = AppUtils.getScreenHeightRatio(600, 41.0F);
            mainImage.setLayoutParams(mainLp);

            RelativeLayout.LayoutParams awardLp = (RelativeLayout.LayoutParams) awardImage.getLayoutParams();
            awardLp.width = AppUtils.getScreenHeightRatio(600, 63.0F);
            awardLp.height = AppUtils.getScreenHeightRatio(600, 73.0F);
            awardLp.bottomMargin = AppUtils.getScreenHeightRatio(600, 73.0F);
            awardImage.setLayoutParams(awardLp);
        } else {
            RelativeLayout.LayoutParams rootLp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            rootLp.width = AppUtils.getScreenWidthRatio(360, 154.0F);
            rootLp.height = AppUtils.getScreenWidthRatio(360, 221.0F);
            rootLayout.setLayoutParams(rootLp);

            RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
            mainLp.width = AppUtils.getScreenWidthRatio(360, 106.0F);
            mainLp.height = AppUtils.getScreenWidthRatio(360, 82.0F);
            mainLp.bottomMargin = AppUtils.getScreenWidthRatio(360, 48.0F);
            mainImage.setLayoutParams(mainLp);

            RelativeLayout.LayoutParams awardLp = (RelativeLayout.LayoutParams) awardImage.getLayoutParams();
            awardLp.width = AppUtils.getScreenWidthRatio(360, 70.0F);
            awardLp.height = AppUtils.getScreenWidthRatio(360, 81.0F);
            awardLp.bottomMargin = AppUtils.getScreenWidthRatio(360, 84.0F);
            awardImage.setLayoutParams(awardLp);
        }
    }

    /**
     * First restores a visible tile, the first background and a fresh click handler, so a tile
     * that was bound before carries nothing over. In award mode a stage unlocks when finishStage
     * >= currentAwardIndex: finishStage 3 unlocks index 3 and starts the arrow animation, while
     * index 4 stays locked. An unlocked stage whose index appears in awardList counts as received,
     * so the animation stops, the icon is hidden and the second background is shown. A null or
     * empty awardList leaves the stage unlocked and animating.
     */
    public void bind(ViewMode viewMode, ArrayList<ListCourseAwardDetailBean.CourseAwardDetail> awardList, int finishStage, int currentAwardIndex) {
        boolean hasAward = false;
        this.setVisibility(VISIBLE);
        mainImage.setBackgroundResource(R.drawable.icon_pu_award_bg_1);
        awardImage.setVisibility(VISIBLE);
        awardImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(currentKind, currentStage);
            }
        });
        if (viewMode == ViewMode.PU_AWARD_ITEM) {
            currentKind = ItemKind.AWARD;
            currentStage = currentAwardIndex;
            if (finishStage >= currentAwardIndex) {
                awardImage.setBackground(getResources().getDrawable(R.drawable.icon_pu_item_award));
                awardImage.startAnimation(arrowAnimation);
                if (awardList != null && awardList.size() > 0) {
                    for (int i = 0; i < awardList.size(); i++) {
                        // Stops at the first matching awardIndex, so a duplicate entry changes
                        // nothing.
                        if (currentAwardIndex == awardList.get(i).awardIndex) {
                            hasAward = true;
                            break;
                        }
                    }
                    if (hasAward) {
                        awardImage.clearAnimation();
                        awardImage.setVisibility(GONE);
                        mainImage.setBackgroundResource(R.drawable.icon_pu_award_bg_2);
                    }
                }
            } else {
                awardImage.setBackground(getResources().getDrawable(R.drawable.icon_pu_item_award_lock));
            }
        } else {
            // In certificate mode the reported stage is finishStage itself, and the icon unlocks
            // only at 10 or more; a value of 9 stays locked.
            currentKind = ItemKind.CERTIFICATE;
            currentStage = finishStage;
            if (finishStage >= 10) {
                awardImage.setBackgroundResource(R.drawable.icon_pu_item_certificate);
            } else {
                awardImage.setBackgroundResource(R.drawable.icon_pu_item_certificate_lock);
            }
        }
    }

    public enum ViewMode {
        PU_AWARD_ITEM,
        PU_CERTIFICATE_ITEM
    }

    public enum ItemKind {
        AWARD,
        CERTIFICATE
    }

}
