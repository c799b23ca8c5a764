/*
 * Shows the same lesson list on a RecyclerView for the pad layout. Each holder sizes its child
 * views from screen-relative values once, when it is created. Content and state are applied on
 * every bind. State comes from comparing the position with currentIndex and from the lesson's
 * isSub and isMvp flags. Taps go to OnPadLessonActionListener using LessonListAdapter.LessonAction
 * values. The listener is fixed at construction, while a later setCurrentIndex affects only items
 * bound after it.
 */
package com.calmevex.stu.ui.lesson.nasa;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.NASALessonListBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DateUtils;

import java.util.ArrayList;

public class PadLessonListAdapter extends RecyclerView.Adapter<PadLessonListAdapter.PadItemViewHolder> {

    /**
     * Starts at 0, so only position 0 is unlocked until setCurrentIndex is called.
     */
    private int currentIndex = 0;
    /**
     * Kept by reference from the constructor; getItemCount reads its size, so it must not be null.
     */
    public ArrayList<NASALessonListBean.LessonInfo> lessons;
    public Context context;
    /**
     * Every click handler calls it without a null check, so a null listener is reached on the
     * first tap.
     */
    public OnPadLessonActionListener listener;

    public PadLessonListAdapter(Context context, ArrayList<NASALessonListBean.LessonInfo> lessons, OnPadLessonActionListener listener) {
        this.context = context;
        this.lessons = lessons;
        this.listener = listener;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    @Override
    public void onBindViewHolder(PadItemViewHolder holder, int position) {
        if (lessons != null && lessons.size() > 0) {
            // A null entry returns without binding, leaving the holder as it was last bound.
            if (lessons.get(position) == null) return;
            NASALessonListBean.LessonInfo lesson = lessons.get(position);
            holder.cnNameText.setText(lesson.cnName);
            holder.enNameText.setText(lesson.enName);
            // Loads only on the main thread; the catch covers Glide refusing a request, such as
            // one for a destroyed activity.
            if (Util.isOnMainThread()) {
                try {
                    Glide.with(context).load(lesson.coverHPhoto).into(holder.bgImage);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            holder.mvpImage.setVisibility(View.GONE);
            holder.lockLayout.setVisibility(View.GONE);
            holder.startTimeText.setVisibility(View.GONE);
            // Default background; rows before currentIndex switch to tab_nasa_item_bg_2 below.
            holder.bgLayout.setBackground(context.getResources().getDrawable(R.drawable.tab_nasa_item_bg));
            holder.awardNumLayout.setVisibility(View.GONE);
            holder.descriptionLayout.setVisibility(View.GONE);
            holder.torsanorLayout.setVisibility(View.GONE);
            holder.gotoMainLayout.setVisibility(View.GONE);

            if (lesson.isMvp == 1) {
                holder.mvpImage.setVisibility(View.VISIBLE);
            }

            // The time view stays hidden unless a date is present. When present, date and time
            // joined by a space are formatted by DateUtils and prefixed with 上课时间：.
            if(TextUtils.isEmpty(lesson.subClassSchDate)) {
                holder.startTimeText.setText("");
            } else {
                holder.startTimeText.setText("上课时间："+DateUtils.formatRelativeDateTime(lesson.subClassSchDate+" "+lesson.subClassSchTime));
                holder.startTimeText.setVisibility(View.VISIBLE);
            }


            // Earlier rows get the second background but show the award count only when isSub is
            // false; for example, awardCnt 4 shows "4".
            if (position < currentIndex) {
                holder.bgLayout.setBackground(context.getResources().getDrawable(R.drawable.tab_nasa_item_bg_2));
                if (!lesson.isSub) {
                    holder.awardNumLayout.setVisibility(View.VISIBLE);
                    holder.awardNumText.setText(lesson.awardCnt+"");
                }
            }

            // Only the row at currentIndex that is not isSub shows the torsanor button.
            if (position == currentIndex && !lesson.isSub) {
                // 预约课程按钮
                holder.torsanorLayout.setVisibility(View.VISIBLE);
                holder.torsanorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAction(LessonListAdapter.LessonAction.TORSANOR, lesson, position, true);
                    }
                });
            }

            // This check ignores position, so a locked row can also show the goto-main button.
            if (lesson.isSub) {
                // 进入主页按钮
                holder.gotoMainLayout.setVisibility(View.VISIBLE);
                holder.gotoMainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAction(LessonListAdapter.LessonAction.GOTO_MAIN, lesson, position, true);
                    }
                });
            }

            // Rows after currentIndex show the lock and description layers and report item taps
            // with isEnabled false; all other rows report true. Each bind replaces the listener on
            // itemView.
            if (position > currentIndex) {
                // 蒙版
                holder.lockLayout.setVisibility(View.VISIBLE);
                holder.descriptionLayout.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAction(LessonListAdapter.LessonAction.CARD_VIEW, lesson, position, false);
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAction(LessonListAdapter.LessonAction.CARD_VIEW, lesson, position, true);
                    }
                });
            }
        }

    }

    @Override
    public PadItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context; attachToRoot is false because RecyclerView
        // adds the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.pad_nasa_lesson_list_item_layout, parent, false);
        PadItemViewHolder viewHolder = new PadItemViewHolder(itemView);
        return viewHolder;
    }

    public interface OnPadLessonActionListener {
        void onAction(LessonListAdapter.LessonAction action, NASALessonListBean.LessonInfo lessonInfo, int position, boolean isEnabled);
    }

    /**
     * Looks up the child views once and sizes several of them from AppUtils screen ratios. Each
     * width is derived from its height so the proportions hold on every screen.
     */
    public class PadItemViewHolder extends RecyclerView.ViewHolder {
        // 背景布局
        public RelativeLayout bgLayout;

        public RelativeLayout nameLayout;
        public TextView enNameText;
        public TextView cnNameText;

        public CardView card;
        public ImageView bgImage;
        public ImageView mvpImage;

        public RelativeLayout lockLayout; // 锁布局
        public ImageView lockImage; // 锁
        public TextView startTimeText; // 开课时间

        public RelativeLayout awardNumLayout; // 获取获奖
        public TextView awardNumText; // 获取获奖

        public RelativeLayout stateLayout; // 状态布局
        public ImageView descriptionImage;
        public RelativeLayout descriptionLayout;
        public RelativeLayout torsanorLayout;
        public RelativeLayout gotoMainLayout;
        public ImageView torsanorImage;


        public PadItemViewHolder(View itemView) {
            super(itemView);
            bgLayout = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout_bg);
            // The height comes from AppUtils.getScreenHeightRatio(600, 319), and the width keeps a
            // 200:319 proportion. A height of 638 gives a width of 400; the cast drops any
            // fraction, so 100 gives 62.
            ViewGroup.LayoutParams params = bgLayout.getLayoutParams();
            params.height = AppUtils.getScreenHeightRatio(600, 319.f);
            params.width = (int) (params.height / 319.0  * 200);
            bgLayout.setLayoutParams(params);

            nameLayout = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout_Name);
            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams)nameLayout.getLayoutParams();
            // The left and right margins come from width ratios against 1110, and the top margin
            // from a height ratio against 600.
            nameParams.setMargins(AppUtils.getScreenWidthRatio(1110, 42.f), AppUtils.getScreenHeightRatio(600, 68.f), AppUtils.getScreenWidthRatio(1110, 42.f), 0);
            nameLayout.setLayoutParams(nameParams);

            enNameText = (TextView) itemView.findViewById(R.id.tv_en_name);
            cnNameText = (TextView) itemView.findViewById(R.id.tv_cn_name);

            card = (CardView) itemView.findViewById(R.id.CardView_card);
            RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams)card.getLayoutParams();
            // Card width keeps a 155:87 proportion, so a height of 174 gives 310; the top margin
            // comes from the 121 share of the 600 reference.
            cardParams.height = AppUtils.getScreenHeightRatio(600, 87.f);
            cardParams.width = (int) (cardParams.height / 87.0  * 155);
            cardParams.setMargins(0, AppUtils.getScreenHeightRatio(600, 121.f), 0, 0);
            card.setLayoutParams(cardParams);

            bgImage = (ImageView) itemView.findViewById(R.id.iv_bg);

            mvpImage = (ImageView) itemView.findViewById(R.id.ImageView_mvp);
            RelativeLayout.LayoutParams mvpParams = (RelativeLayout.LayoutParams)mvpImage.getLayoutParams();
            // Width keeps a 16:36 proportion, so a height of 72 gives 32.
            mvpParams.height = AppUtils.getScreenHeightRatio(600, 36.f);
            mvpParams.width = (int) (mvpParams.height / 36.0  * 16);
            mvpImage.setLayoutParams(mvpParams);

            lockLayout = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout_lock);
            lockImage = (ImageView) itemView.findViewById(R.id.iv_lock);
            RelativeLayout.LayoutParams lockParams = (RelativeLayout.LayoutParams)lockImage.getLayoutParams();
            // Width keeps a 20:25 proportion, so a height of 50 gives 40.
            lockParams.height = AppUtils.getScreenHeightRatio(600, 25.f);
            lockParams.width = (int) (lockParams.height / 25.0  * 20);
            lockImage.setLayoutParams(lockParams);

            startTimeText = (TextView) itemView.findViewById(R.id.tv_start_time);


            awardNumLayout = (RelativeLayout) itemView.findViewById(R.id.rl_award_num); // 获取获奖
            awardNumText = (TextView) itemView.findViewById(R.id.tv_award_num); // 获取获奖

            stateLayout = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout_state);
            RelativeLayout.LayoutParams stateParams = (RelativeLayout.LayoutParams)stateLayout.getLayoutParams();
            // The state layer's height comes from the 40 share and its top margin from the 225
            // share of the 600 reference.
            stateParams.height = AppUtils.getScreenHeightRatio(600, 40.f);
            cardParams.width = (int) (stateParams.height / 40.0  * 155);
            stateParams.setMargins(0, AppUtils.getScreenHeightRatio(600, 225.f), 0, 0);
            stateLayout.setLayoutParams(stateParams);

            descriptionImage = (ImageView) itemView.findViewById(R.id.ImageView_description);
            RelativeLayout.LayoutParams despParams = (RelativeLayout.LayoutParams)descriptionImage.getLayoutParams();
            // Width keeps a 90:32 proportion, so a height of 64 gives 180.
            despParams.height = AppUtils.getScreenHeightRatio(600, 32.f);
            despParams.width = (int) (despParams.height / 32.0  * 90);
            descriptionImage.setLayoutParams(despParams);

            descriptionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_description);
            torsanorLayout = (RelativeLayout) itemView.findViewById(R.id.ll_torsanor);
            TextView cnName = (TextView) itemView.findViewById(R.id.TextView_torsanor);
            gotoMainLayout = (RelativeLayout) itemView.findViewById(R.id.rl_goto_Main);
            torsanorImage = (ImageView) itemView.findViewById(R.id.ImageView_torsanor);
            RelativeLayout.LayoutParams torsanorParams = (RelativeLayout.LayoutParams)torsanorImage.getLayoutParams();
            // Width keeps a 155:32 proportion, so a height of 64 gives 310.
            torsanorParams.height = AppUtils.getScreenHeightRatio(600, 32.f);
            torsanorParams.width = (int) (torsanorParams.height / 32.0  * 155);
            torsanorImage.setLayoutParams(torsanorParams);
        }
    }
}
