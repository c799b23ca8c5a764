/*
 * Shows one student's lessons as a vertical list with a summary header at the top, for phone
 * layouts. Row 0 is always the header, built from the values given to setHeaderData, and each
 * later row n shows the lesson at index n - 1, so every position lookup subtracts one. setLessons
 * replaces the whole list and appendLessons adds to its end. Header and row taps go to the single
 * OnLessonActionListener, which may be unset; taps are then ignored.
 */
package com.calmevex.stu.ui.lesson.ngk;

import com.bumptech.glide.util.Util;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.LessonLisetBean;
import com.calmevex.stu.bean.StudentLessonBean;
import com.calmevex.stu.data.models.basicdatamapper.AppointType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The lesson list starts empty and is filled only through setLessons or appendLessons, which copy
 * the given elements into it.
 */
public class LessonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<LessonLisetBean.LessonInfo> lessons = new ArrayList<>();
    private OnLessonActionListener listener;
    private Context context;
    /**
     * Header values are kept here so the header can be rebound whenever the list is redrawn.
     */
    private int lessonCount;
    private StudentLessonBean.StudentLesson studentLesson;

    public LessonListAdapter(Context context) {
        this.context = context;
    }

    public void appendLessons(ArrayList<LessonLisetBean.LessonInfo> data) {
        // The start is offset by one for the header row: with 5 lessons held, rows 1 to 5 are
        // taken, so new lessons begin at row 6.
        int positionStart = lessons.size() + 1;
        int itemCount = data.size();
        lessons.addAll(data);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    public void setLessons(ArrayList<LessonLisetBean.LessonInfo> data) {
        lessons.clear();
        lessons.addAll(data);
        // A full refresh is used because every row, and possibly the item count, changes.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty lesson list still gives a count of 1.
        return lessons != null ? (lessons.size() + 1) : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LessonItemViewHolder) {
            LessonItemViewHolder itemViewHolder = (LessonItemViewHolder) holder;
            // Subtracts one because row 0 is the header, so row 1 shows lesson index 0.
            itemViewHolder.bind(context, lessons.get(position - 1));
            // The click reads the list when tapped, at the position this holder was bound to.
            itemViewHolder.rootLayout.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onLessonClick(lessons.get(position - 1));
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The header is rebound from the stored header fields, so setHeaderData must run
            // before the header shows real data.
            headerViewHolder.bind(context, lessonCount, studentLesson);
            headerViewHolder.levelLayout.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onLevelClick();
                }
            });
            headerViewHolder.timeLayout.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTimeClick();
                }
            });
            headerViewHolder.planLayout.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPlanClick();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 comes from getItemViewType for row 0; any other type gets a lesson row.
        if (viewType == 2) {
            return new HeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.ngk_lesson_list_header, parent, false));
        }
        return new LessonItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.ngk_lesson_list_item_layout, parent, false));
    }

    public interface OnLessonActionListener {
        void onLessonClick(LessonLisetBean.LessonInfo lessonInfo);

        void onLevelClick();

        void onTimeClick();

        void onPlanClick();
    }

    public void setListener(OnLessonActionListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the header inputs and redraws every row so the header picks them up.
     */
    public void setHeaderData(int lessonCount, StudentLessonBean.StudentLesson studentLesson) {
        this.lessonCount = lessonCount;
        this.studentLesson = studentLesson;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The first position holds the header
        if (position == 0) {
            return 2;
        }
        return 1;
    }

    /**
     * Caches the header's views and fills them from a student lesson record.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView headerImage;
        private ImageView headerBgImage;
        private TextView courseNameText;
        private TextView endTimeText;
        private TextView totalText;

        private ConstraintLayout levelLayout;
        private TextView levelText;

        private ConstraintLayout timeLayout;
        private TextView timeText;

        private ConstraintLayout planLayout;
        private TextView currentLevelText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.iv_header);
            headerBgImage = itemView.findViewById(R.id.iv_header_bg);
            courseNameText = itemView.findViewById(R.id.tv_course_cn_name);
            endTimeText = itemView.findViewById(R.id.tv_end_time);
            totalText = itemView.findViewById(R.id.tv_total);

            levelLayout = itemView.findViewById(R.id.clLevel);
            levelText = itemView.findViewById(R.id.tv_level);

            timeLayout = itemView.findViewById(R.id.clTime);
            timeText = itemView.findViewById(R.id.tv_time);

            planLayout = itemView.findViewById(R.id.clPlan);
            currentLevelText = itemView.findViewById(R.id.tv_current_level);
        }

        @SuppressLint("SetTextI18n")
        public void bind(Context context, int lessonCount, StudentLessonBean.StudentLesson studentLesson) {
            if (studentLesson != null) {
                // Image errors are printed and skipped so the text fields below are still filled.
                try {
                    com.bumptech.glide.Glide.with(context)
                            .load(studentLesson.thumbnailsPhoto)
                            .centerCrop()
                            .into(headerImage);
                    com.bumptech.glide.Glide.with(context)
                            .load(studentLesson.coverHPhoto)
                            .centerCrop()
                            .transform(new jp.wasabeef.glide.transformations.BlurTransformation(10, 20))
                            .into(headerBgImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                courseNameText.setText(studentLesson.courseCnName);

                // A courseType of 0 hides the current-level label but keeps its space (INVISIBLE),
                // and shows the level selector in the non-specific branch instead.
                boolean hideCurrentLevel = studentLesson.courseType == 0;
                currentLevelText.setVisibility(hideCurrentLevel ? View.INVISIBLE : View.VISIBLE);
                // Formatted with a fixed Chinese locale so the level number's digits do not change
                // with the device language.
                currentLevelText.setText(String.format(Locale.CHINA, "课程等级-L%d", studentLesson.stuLevel));

                // For the specific appointment type only the plan control is shown; the level and
                // time controls, the lesson total and the expiry text are left as they were.
                if (studentLesson.appointType == AppointType.SPECIFIC.getType()) {
                    timeLayout.setVisibility(View.GONE);
                    levelLayout.setVisibility(View.GONE);
                    planLayout.setVisibility(View.VISIBLE);
                } else {
                    planLayout.setVisibility(View.GONE);
                    levelLayout.setVisibility(hideCurrentLevel ? View.VISIBLE : View.GONE);
                    levelText.setText("L" + studentLesson.stuLevel);
                    // A missing schedule span clears the time text.
                    timeText.setText(studentLesson.schedSpan != null ? studentLesson.schedSpan.startTime : "");

                    totalText.setText("共" + lessonCount + "节课");
                    // Compares the current clock with the parsed expiry date: once it has passed,
                    // the text names the expiry date; otherwise it shows a formatted validity that
                    // also uses isPermanent.
                    if (System.currentTimeMillis() > com.calmevex.stu.util.DateUtils.parseDateToMillis(studentLesson.expireDate)) {
                        endTimeText.setText("已于" + studentLesson.expireDate + "到期");
                    } else {
                        endTimeText.setText("课程有效期：" + com.calmevex.stu.util.DateUtils.formatValidity(studentLesson.expireDate, studentLesson.isPermanent));
                    }
                }
            }
        }
    }

    /**
     * Caches one lesson row's views and fills them from a lesson record.
     */
    static class LessonItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        ImageView coverImage;
        TextView enNameText;
        TextView cnNameText;
        TextView diamondText;
        TextView noWorkText;
        TextView noClassText;
        ImageView diamondImage;
        TextView timeText;
        private ImageView mvpImage;
        TextView levelText;

        public LessonItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rlRoot);
            coverImage = itemView.findViewById(R.id.Item_ImageView);
            enNameText = itemView.findViewById(R.id.Item_TextView_EnName);
            cnNameText = itemView.findViewById(R.id.Item_TextView_CnName);
            diamondText = itemView.findViewById(R.id.TextView_diamon);
            noWorkText = itemView.findViewById(R.id.TextView_no_work);
            noClassText = itemView.findViewById(R.id.TextView_no_class);
            diamondImage = itemView.findViewById(R.id.ImageView_diamon);
            timeText = itemView.findViewById(R.id.TextView_time);
            mvpImage = itemView.findViewById(R.id.ImageView_mvp);
            levelText = itemView.findViewById(R.id.tvLevel);
        }

        /**
         * A null lesson leaves the row unchanged. Because holders are recycled, every visibility
         * below is set on each bind rather than only when it changes.
         */
        public void bind(Context context, LessonLisetBean.LessonInfo lessonInfo) {
            if (lessonInfo != null) {
                levelText.setText("L" + lessonInfo.courseDetailLevel);
                if (lessonInfo.isMvp == 0) {
                    mvpImage.setVisibility(View.GONE);
                } else {
                    mvpImage.setVisibility(View.VISIBLE);
                }

                // The status 3 with no replay case shows the no-class label; the same case hides
                // the homework label and the award count below.
                if (lessonInfo.lessonStatus == 3 && lessonInfo.isReplay == 0) {
                    noClassText.setVisibility(View.VISIBLE);
                } else {
                    noClassText.setVisibility(View.GONE);
                }

                // The homework label shows only when isHasClassAfter is non-zero, workStatus is 0,
                // and the row is not in the status 3 with no replay case.
                if (lessonInfo.isHasClassAfter == 0) {
                    noWorkText.setVisibility(View.GONE);
                } else {
                    if (lessonInfo.workStatus == 0) {
                        noWorkText.setVisibility(View.VISIBLE);
                        if (lessonInfo.lessonStatus == 3 && lessonInfo.isReplay == 0) {
                            noWorkText.setVisibility(View.GONE);
                        }
                    } else {
                        noWorkText.setVisibility(View.GONE);
                    }
                }

                // Made visible first so a recycled row that was hidden for an earlier lesson is
                // restored before the status check.
                diamondText.setVisibility(View.VISIBLE);
                diamondImage.setVisibility(View.VISIBLE);
                if (lessonInfo.lessonStatus == 3 && lessonInfo.isReplay == 0) {
                    diamondText.setVisibility(View.INVISIBLE);
                    diamondImage.setVisibility(View.INVISIBLE);
                }

                // Drops the last six characters before formatting, so a 19-character value keeps
                // its first 13. An empty or null classTime clears the text.
                if (!TextUtils.isEmpty(lessonInfo.classTime)) {
                    String time = lessonInfo.classTime.substring(0, lessonInfo.classTime.length() - 6);
                    timeText.setText(com.calmevex.stu.util.DateUtils.formatRelativeDateTime(time));
                } else {
                    timeText.setText("");
                }

                DecimalFormat df = new DecimalFormat("##0.0");
                String score = df.format(lessonInfo.workScore);

                cnNameText.setText(lessonInfo.courseDetailCnName);
                enNameText.setText(lessonInfo.courseDetailEnName);
                diamondText.setText(lessonInfo.totalAwardCnt + "");

                // The cover image is loaded only on the main thread; off it, the image view keeps
                // its previous content.
                if (Util.isOnMainThread()) {
                    try {
                        com.bumptech.glide.Glide.with(context)
                                .load(lessonInfo.courseDetailCoverHPhoto)
                                .error(R.drawable.course_default_landscape)
                                .into(coverImage);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
