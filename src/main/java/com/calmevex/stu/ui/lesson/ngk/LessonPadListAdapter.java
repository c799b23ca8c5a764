/*
 * Shows lessons as a tablet list with one row per lesson and no header, so row n maps straight to
 * lesson index n. The adapter keeps the list object passed to its constructor, so the caller's
 * list and this adapter share one list, and the caller must notify the adapter of any change. Each
 * bind reports taps and the binding of the final row to the listener, which is used without a null
 * check, so it must be set.
 */
package com.calmevex.stu.ui.lesson.ngk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.util.Util;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.LessonLisetBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LessonPadListAdapter extends RecyclerView.Adapter<LessonPadListAdapter.PadLessonViewHolder> {

    /**
     * The same list object the constructor was given; the count and every bind read it directly.
     */
    public ArrayList<LessonLisetBean.LessonInfo> lessons;

    public interface OnPadItemListener {
        void onItemClick(int position);
        void onLastItemBound();
    }

    public OnPadItemListener listener;

    public Context context;

    public LessonPadListAdapter(Context context, ArrayList<LessonLisetBean.LessonInfo> lessons, OnPadItemListener listener) {
        this.context = context;
        this.lessons = lessons;
        this.listener = listener;
    }

    @Override
    public PadLessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ngk_lesson_list_item_layout_pad, parent, false);
        return new PadLessonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PadLessonViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, not a lesson object.
                listener.onItemClick(position);
            }
        });

        // Fires each time the last row is bound, including on rebinds while scrolling, so the
        // listener may receive it more than once for the same list size.
        if(position == getItemCount() - 1){
            listener.onLastItemBound();
        }

        if (Util.isOnMainThread()) {
            try {
                // A placeholder shows while loading, and the image is requested at 600 by 336
                // pixels. Loading is skipped off the main thread.
                com.bumptech.glide.Glide.with(this.context).load(lessons.get(position).courseDetailCoverHPhoto).placeholder(R.drawable.ak_load_occupancy_chart_normal).override(600, 336).into(holder.coverImage);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        holder.cnNameText.setText(lessons.get(position).courseDetailCnName);
        holder.enNameText.setText(lessons.get(position).courseDetailEnName);

        // A null classTime clears the text. Otherwise the value must be at least six characters
        // long, since its last six are dropped before formatting.
        if (lessons.get(position).classTime != null) {
            String time = lessons.get(position).classTime.substring(0, lessons.get(position).classTime.length() - 6);
            holder.timeText.setText("上课时间：" + com.calmevex.stu.util.DateUtils.formatRelativeDateTime(time));
        } else {
            holder.timeText.setText("");
        }
        holder.awardText.setText(lessons.get(position).totalAwardCnt + "");
        holder.levelText.setText("L" + lessons.get(position).courseDetailLevel);
        // The homework block shows only when isHasClassAfter is non-zero.
        if (lessons.get(position).isHasClassAfter == 0) {
            holder.workLayout.setVisibility(View.GONE);
        } else {
            holder.workLayout.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("##0.0");
            String score = df.format(lessons.get(position).workScore);
        }
        // Each of the three status icons below switches between one oval background with no image
        // for the unfinished state and another oval background with a tick image otherwise.
        if (lessons.get(position).prepareStatus == 0) {
            holder.preImage.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_cc8b5b));
            holder.preImage.setImageDrawable(null);
        } else {
            holder.preImage.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_8bc53f));
            holder.preImage.setImageResource(R.drawable.tab_ngk_lesson_item_yes);
        }
        // The class icon uses the same status 3 with no replay case as the phone list.
        if (lessons.get(position).lessonStatus == 3 && lessons.get(position).isReplay == 0) {
            holder.classImage.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_cc8b5b));
            holder.classImage.setImageDrawable(null);
        } else {
            holder.classImage.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_8bc53f));
            holder.classImage.setImageResource(R.drawable.tab_ngk_lesson_item_yes);
        }
        if (lessons.get(position).workStatus == 0) {
            holder.workImage.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_cc8b5b));
            holder.workImage.setImageDrawable(null);
        } else {
            holder.workImage.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_8bc53f));
            holder.workImage.setImageResource(R.drawable.tab_ngk_lesson_item_yes);
        }

        // Only an isMvp value of exactly 1 shows the badge; 0 and any other value hide it.
        if (lessons.get(position).isMvp == 1) {
            holder.mvpImage.setVisibility(View.VISIBLE);
        } else {
            holder.mvpImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    /**
     * Looks up the row's views once; several are looked up only as locals and are not kept.
     */
    public class PadLessonViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage, preImage, classImage, workImage, mvpImage;
        public TextView enNameText, cnNameText, timeText, awardText, levelText;
        public LinearLayout workLayout;

        public PadLessonViewHolder(View itemView) {
            super(itemView);
            RelativeLayout bgLayout = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout_bg);
            coverImage = itemView.findViewById(R.id.Item_ImageView);
            enNameText = itemView.findViewById(R.id.Item_TextView_EnName);
            cnNameText = itemView.findViewById(R.id.Item_TextView_CnName);
            timeText = itemView.findViewById(R.id.TextView_time);
            LinearLayout awardBgLayout = (LinearLayout) itemView.findViewById(R.id.LinearLayout_bg);
            ImageView awardImage = (ImageView) itemView.findViewById(R.id.ImageView_award);
            awardText = itemView.findViewById(R.id.TextView_award);
            LinearLayout endLayout = (LinearLayout) itemView.findViewById(R.id.LinearLayout_End);
            workLayout = (LinearLayout) itemView.findViewById(R.id.RelativeLayout_work);
            preImage = itemView.findViewById(R.id.ImageView_pre);
            TextView preText = (TextView) itemView.findViewById(R.id.TextView_pre);
            classImage = itemView.findViewById(R.id.ImageView_class);
            TextView classText = (TextView) itemView.findViewById(R.id.TextView_class);
            workImage = itemView.findViewById(R.id.ImageView_work);
            TextView workText = (TextView) itemView.findViewById(R.id.TextView_work);
            mvpImage = itemView.findViewById(R.id.ImageView_mvp);
            levelText = itemView.findViewById(R.id.tvLevel);
        }
    }
}
