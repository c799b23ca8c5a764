/*
 * Binds lessons to a RecyclerView in the pad layout. onCreateViewHolder inflates a card whose
 * child views PadViewHolder looks up once, and onBindViewHolder fills that card from the lesson at
 * the bound position. From the lesson's numeric flags it also shows or hides three section layouts
 * and gives three status icons one of two looks. Through Callback2 it reports taps with their
 * position, and it reports each bind of the final position. The list is held by reference, so
 * getItemCount reads its current size.
 */
package com.calmevex.stu.ui.lesson.xkb;

import android.content.Context;
import android.text.TextUtils;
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
import com.calmevex.stu.util.DateUtils;

import java.util.ArrayList;

public class LessonPadAdapter extends RecyclerView.Adapter<LessonPadAdapter.PadViewHolder> {
    public Context context;
    public ArrayList<LessonLisetBean.LessonInfo> lessons;
    /**
     * Must be non-null, since every click and every bind of the last position calls it.
     */
    public Callback2 callback;

    public interface Callback2 {
        void onItemClick(int position);

        /**
         * Called from onBindViewHolder whenever the last position is bound. It can therefore fire
         * more than once for the same list, for example when the user scrolls back to the end or
         * the item is rebound.
         */
        void onLastItemBound();
    }


    public LessonPadAdapter(Context context, ArrayList<LessonLisetBean.LessonInfo> lessons, Callback2 callback) {
        this.context = context;
        this.lessons = lessons;
        this.callback = callback;
    }


    @Override
    public void onBindViewHolder(PadViewHolder holder, final int position) {

        // A new listener is set on each bind, so a recycled item view reports the position it was
        // most recently bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(position);
            }
        });
        // With 5 lessons this fires when position 4 is bound. An empty list produces no binds, so
        // it never fires.
        if (position == getItemCount() - 1) {
            callback.onLastItemBound();
        }

        // The cover is requested only on the main thread; otherwise the image view keeps what it
        // had. override asks Glide for a 600 by 336 pixel result, and the placeholder shows until
        // the image arrives. An IllegalArgumentException from the Glide call is printed so that
        // the rest of the bind still runs.
        if (Util.isOnMainThread()){
            try {
                com.bumptech.glide.Glide.with(this.context)
                        .load(lessons.get(position).courseDetailCoverHPhoto).placeholder(R.drawable.ak_load_occupancy_chart_normal).override(600, 336)
                        .into(holder.image);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }

        }

        holder.cnName.setText(lessons.get(position).courseDetailCnName);
        holder.enName.setText(lessons.get(position).courseDetailEnName);
        // A null or empty classTime clears the time text. Any other value must be at least six
        // characters, since the last six are dropped before formatting.
        if (!TextUtils.isEmpty(lessons.get(position).classTime)) {
            String sub = lessons.get(position).classTime.substring(0, lessons.get(position).classTime.length() - 6);
            String formatTime = DateUtils.formatRelativeDateTime(sub);
            // The formatted relative time is shown after a fixed label meaning class time.
            holder.time.setText("上课时间：" + formatTime);
        } else {
            holder.time.setText("");
        }

        // Concatenating with "" passes a String to setText instead of an int that would be read as
        // a resource id.
        holder.award.setText(lessons.get(position).totalAwardCnt + "");

        // Each section layout is hidden when its flag is 0 and shown for any other value. Setting
        // it both ways keeps a recycled card from carrying the previous lesson's state.
        if (0 == lessons.get(position).isHasClassAfter) {
            holder.workLayout.setVisibility(View.GONE);
        } else {
            holder.workLayout.setVisibility(View.VISIBLE);
        }

        if (0 == lessons.get(position).isHasPrepare) {
            holder.previewLayout.setVisibility(View.GONE);
        } else {
            holder.previewLayout.setVisibility(View.VISIBLE);
        }

        if (0 == lessons.get(position).isHasReplay) {
            holder.playbackLayout.setVisibility(View.GONE);
        } else {
            holder.playbackLayout.setVisibility(View.VISIBLE);
        }
        // Each status icon has two looks. Flag 0 gives the shape_oval_cc8b5b background with no
        // image; any other value gives the shape_oval_8bc53f background plus the yes drawable. The
        // image is cleared in the first case so a recycled icon drops its check.
        if (0 == lessons.get(position).prepareStatus) {
            holder.preIcon.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_cc8b5b));
            holder.preIcon.setImageDrawable(null);
        } else {
            holder.preIcon.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_8bc53f));
            holder.preIcon.setImageResource(R.drawable.tab_ngk_lesson_item_yes);
        }
        // The class icon takes the flag-0 look only when lessonStatus is 3 and isReplay is 0.
        // lessonStatus 3 with isReplay 1 gets the checked look.
        if ((3 == lessons.get(position).lessonStatus) && (0 == lessons.get(position).isReplay)){
            holder.classIcon.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_cc8b5b));
            holder.classIcon.setImageDrawable(null);
        }else {
            holder.classIcon.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_8bc53f));
            holder.classIcon.setImageResource(R.drawable.tab_ngk_lesson_item_yes);
        }

        if (0 == lessons.get(position).workStatus) {
            holder.workIcon.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_cc8b5b));
            holder.workIcon.setImageDrawable(null);
        } else {
            holder.workIcon.setBackground(context.getResources().getDrawable(R.drawable.shape_oval_8bc53f));
            holder.workIcon.setImageResource(R.drawable.tab_ngk_lesson_item_yes);
        }

        // Only the value 1 shows the MVP icon; any other value, including other nonzero ones,
        // hides it.
        if (1 == lessons.get(position).isMvp) {
            holder.mvpIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mvpIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    @Override
    public PadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.xkb_lesson_list_item_pad, parent, false);
        return new PadViewHolder(view);
    }

    /**
     * The fields hold the views that onBindViewHolder updates, found once when the holder is
     * created for a freshly inflated card.
     */
    public class PadViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView enName;
        public TextView cnName;
        public TextView time;

        public TextView award;

        public RelativeLayout workLayout;
        public RelativeLayout playbackLayout;
        public RelativeLayout previewLayout;

        public ImageView preIcon;
        public ImageView classIcon;
        public ImageView workIcon;

        public ImageView mvpIcon;

        public PadViewHolder(View convertView) {
            super(convertView);
            image = (ImageView) convertView.findViewById(R.id.Item_ImageView);
            enName = (TextView) convertView.findViewById(R.id.Item_TextView_EnName);
            cnName = (TextView) convertView.findViewById(R.id.Item_TextView_CnName);
            time = (TextView) convertView.findViewById(R.id.TextView_time);
            LinearLayout bgLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_bg);
            ImageView awardicon = (ImageView) convertView.findViewById(R.id.ImageView_award);
            award = (TextView) convertView.findViewById(R.id.TextView_award);
            LinearLayout statusLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_End);
            workLayout = (RelativeLayout) convertView.findViewById(R.id.rlWork);
            playbackLayout = (RelativeLayout) convertView.findViewById(R.id.rlPlayback);
            previewLayout = (RelativeLayout) convertView.findViewById(R.id.rlPreview);
            preIcon = (ImageView) convertView.findViewById(R.id.ImageView_pre);
            TextView preText = (TextView) convertView.findViewById(R.id.TextView_pre);
            classIcon = (ImageView) convertView.findViewById(R.id.ImageView_class);
            TextView lassText = (TextView) convertView.findViewById(R.id.TextView_class);
            workIcon = (ImageView) convertView.findViewById(R.id.ImageView_work);
            TextView workText = (TextView) convertView.findViewById(R.id.TextView_work);
            mvpIcon = (ImageView) convertView.findViewById(R.id.ImageView_mvp);
        }
    }
}
