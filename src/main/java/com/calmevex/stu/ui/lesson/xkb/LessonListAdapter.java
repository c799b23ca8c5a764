/*
 * Supplies the rows of a ListView of lessons. getView inflates a row layout once per row view,
 * caches its child views in a ViewHolder stored as the row's tag, and on each call fills those
 * views from the lesson at that position. The list passed to the constructor is held by reference,
 * so getCount and getItem read its current contents. Several views are shown or hidden from the
 * lesson's numeric flags, and the row's cover image is loaded with Glide.
 */
package com.calmevex.stu.ui.lesson.xkb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.LessonLisetBean;
import com.calmevex.stu.util.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LessonListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LessonLisetBean.LessonInfo> lessons;


    public LessonListAdapter(Context context,ArrayList<LessonLisetBean.LessonInfo> lessons) {
        this.context = context;
        this.lessons = lessons;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so an id follows the position and not the lesson when
        // items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A null convertView means no recycled row is available. Otherwise the holder saved with
        // setTag on first inflation is reused, so findViewById runs once per row view rather than
        // on every bind.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.xkb_lesson_list_item, parent, false);
            holder=new ViewHolder();
            holder.image= (ImageView) convertView.findViewById(R.id.Item_ImageView);
            holder.enName= (TextView) convertView.findViewById(R.id.Item_TextView_EnName);
            holder.cnName= (TextView) convertView.findViewById(R.id.Item_TextView_CnName);
            holder.diamondCount= (TextView) convertView.findViewById(R.id.TextView_diamon);
            holder.noWorkLabel= (TextView) convertView.findViewById(R.id.TextView_no_work);
            holder.noClassLabel= (TextView) convertView.findViewById(R.id.TextView_no_class);
            holder.diamondIcon= (ImageView) convertView.findViewById(R.id.ImageView_diamon);
            holder.time= (TextView) convertView.findViewById(R.id.TextView_time);
            holder.mvpIcon = (ImageView) convertView.findViewById(R.id.ImageView_mvp);
            holder.level = (TextView) convertView.findViewById(R.id.tvLevel);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        // A null entry leaves the row's views as they were after the previous bind or as the
        // layout defines them.
        if (lessons != null && lessons.size() > 0 && lessons.get(position) != null) {
            LessonLisetBean.LessonInfo lesson=lessons.get(position);

            // The level text is hidden on every row.
            holder.level.setVisibility(View.GONE);
            // Any nonzero isMvp shows the MVP icon.
            if (0 == lesson.isMvp){
                holder.mvpIcon.setVisibility(View.GONE);
            }else {
                holder.mvpIcon.setVisibility(View.VISIBLE);
            }

            // lessonStatus 3 with isReplay 0 is the only case that shows the no-class label. The
            // same test also hides the no-work label and the diamond views below.
            if (3 == lesson.lessonStatus && 0 == lesson.isReplay){
                holder.noClassLabel.setVisibility(View.VISIBLE);
            }else {
                holder.noClassLabel.setVisibility(View.GONE);
            }

            // isHasClassAfter 判断是否有课后作业
            if (0 == lesson.isHasClassAfter) {
                holder.noWorkLabel.setVisibility(View.GONE);
            } else {
                // 有课后作业 workStatus判断是否有作业
                if (0 == lesson.workStatus) {
                    // The no-work label ends up visible only when isHasClassAfter is nonzero,
                    // workStatus is 0 and the lesson is not in the lessonStatus 3 / isReplay 0
                    // case. For example, isHasClassAfter 1, workStatus 0, lessonStatus 3 and
                    // isReplay 1 shows it.
                    holder.noWorkLabel.setVisibility(View.VISIBLE);
                    if (3 == lesson.lessonStatus && 0 == lesson.isReplay){
                        holder.noWorkLabel.setVisibility(View.GONE);
                    }
                } else {
                    holder.noWorkLabel.setVisibility(View.GONE);
                }
            }

            // Both diamond views are made visible first because a recycled row may still be
            // INVISIBLE from an earlier lesson. INVISIBLE rather than GONE keeps their space in
            // the layout.
            holder.diamondCount.setVisibility(View.VISIBLE);
            holder.diamondIcon.setVisibility(View.VISIBLE);
            if (3 == lesson.lessonStatus && 0 == lesson.isReplay) {
                holder.diamondCount.setVisibility(View.INVISIBLE);
                holder.diamondIcon.setVisibility(View.INVISIBLE);
            }
            String classTime = lesson.classTime;
            if (classTime != null){
                // The last six characters are cut before formatting, so a non-null classTime must
                // have at least six characters or substring throws. For example, a 16-character
                // value keeps its first 10.
                String sub = classTime.substring(0, classTime.length()-6);
                String formatTime = DateUtils.formatRelativeDateTime(sub);
                holder.time.setText(formatTime);
            } else {
                // Clearing the text keeps a recycled row from showing the previous lesson's time.
                holder.time.setText("");
            }

            DecimalFormat df = new DecimalFormat("##0.0");
            String workScoreStr = df.format(lesson.workScore);

            holder.cnName.setText(lesson.courseDetailCnName);
            holder.enName.setText(lesson.courseDetailEnName);
            // Concatenating with "" hands setText a String, since an int argument would be read as
            // a resource id.
            holder.diamondCount.setText(lesson.totalAwardCnt + "");
            // The landscape default drawable is shown if the cover load fails.
            Glide.with(context).load(lesson.courseDetailCoverHPhoto).error(R.drawable.course_default_landscape).into(holder.image);

        }
        return convertView;
    }
    /**
     * Holds the child views found at inflation. It is attached to the row with setTag so a
     * recycled row skips the lookups.
     */
    public final class ViewHolder{
        ImageView image;
        TextView enName;
        TextView cnName;
        TextView diamondCount;
        TextView noWorkLabel;
        TextView noClassLabel;
        ImageView diamondIcon;
        TextView time;
        TextView level;
        private ImageView mvpIcon;
    }

}
