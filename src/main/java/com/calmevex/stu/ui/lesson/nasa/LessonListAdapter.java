/*
 * Shows lesson cards in a BaseAdapter list. Each card's background depends on its position. Its
 * overlays and buttons depend on comparing that position with currentIndex, on the lesson's isSub
 * and isMvp flags, and on the list of claimed awards. Callers supply currentIndex, the award list
 * and the listener through setters. getView reads all three each time a row is bound, so a change
 * shows only on rows bound afterwards. Every tap goes to OnLessonActionListener.onAction with a
 * LessonAction, the lesson, its position and an isEnabled flag.
 */
package com.calmevex.stu.ui.lesson.nasa;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.ListCourseAwardDetailBean;
import com.calmevex.stu.bean.NASALessonListBean;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.widget.LCardView;
import com.calmevex.stu.widget.WHRoundImageView;

import java.util.ArrayList;

public class LessonListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<NASALessonListBean.LessonInfo> lessons;
    /**
     * Null until setAwardDetails is called; getView treats null or an empty list as no award
     * claimed.
     */
    private ArrayList<ListCourseAwardDetailBean.CourseAwardDetail> awardDetails;
    /**
     * Set only through setListener, and every click handler calls it without a null check, so it
     * must be set before any row can be tapped.
     */
    private OnLessonActionListener listener;
    /**
     * Rows before this position show the award count, the row equal to it may show the torsanor
     * button, and rows after it are locked. Starting at 0 means only position 0 is unlocked until
     * setCurrentIndex is called.
     */
    private int currentIndex = 0;


    /**
     * The list is kept by reference, so later changes to it appear on the next bind; getCount
     * reads its size, so it must not be null.
     */
    public LessonListAdapter(Context context, ArrayList<NASALessonListBean.LessonInfo> lessons) {
        this.context = context;
        this.lessons = lessons;
        this.inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LessonItemHolder item;
        // Child lookups happen only for a newly inflated row; the holder goes into the row's tag
        // so recycled rows fetch it instead of searching again.
        if (view == null) {
            view = inflater.inflate(R.layout.nasa_lesson_list_item_layout, parent, false);
            item = new LessonItemHolder();
            item.bgLayout = view.findViewById(R.id.ll_cardView_bg);
            item.bgImage = view.findViewById(R.id.iv_bg);

            item.lockImage = view.findViewById(R.id.iv_lock);
            item.lockBgImage = view.findViewById(R.id.iv_bg_lock);
            item.mvpImage = view.findViewById(R.id.iv_mvp);

            item.enNameText = view.findViewById(R.id.tv_en_name);
            item.cnNameText = view.findViewById(R.id.tv_cn_name);
            item.awardNumLayout = view.findViewById(R.id.ll_award_num);
            item.awardNumText = view.findViewById(R.id.tv_award_num);

            item.torsanorLayout = view.findViewById(R.id.ll_torsanor);
            item.descriptionText = view.findViewById(R.id.tv_description);
            item.cancelTorsanorLayout = view.findViewById(R.id.rl_cancle_torsanor);
            item.gotoMainLayout = view.findViewById(R.id.rl_goto_Main);

            item.startTimeText = view.findViewById(R.id.tv_start_time);
            item.cancelTorsanorText = view.findViewById(R.id.tv_cancel_torsanor);
            item.awardImage = view.findViewById(R.id.iv_award);
            item.certificateImage = view.findViewById(R.id.iv_certificate);
            item.card = view.findViewById(R.id.cardView);
            view.setTag(item);
        } else {
            item = (LessonItemHolder) view.getTag();
        }

        if (lessons != null && lessons.size() > 0) {
            // A null entry returns the row without rebinding it, so a recycled row keeps the
            // previous lesson's content.
            if (lessons.get(position) == null) return view;
            setItemBackground(item.bgLayout, position);

            final NASALessonListBean.LessonInfo lesson = lessons.get(position);
            // Glide is started only on the main thread. The IllegalArgumentException catch covers
            // Glide refusing a load, such as one for a destroyed activity, and leaves the old
            // image in place.
            if (Util.isOnMainThread()) {
                try {
                    Glide.with(context).load(lesson.coverHPhoto).into(item.bgImage);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            item.enNameText.setText(lesson.enName);
            item.cnNameText.setText(lesson.cnName);
            // The count is prefixed with "x", so awardCnt 3 shows "x3".
            item.awardNumText.setText("x"+lesson.awardCnt);

            // An empty date clears the text so a recycled row does not keep an old time. Otherwise
            // date and time are joined with a space before DateUtils formats them.
            if(TextUtils.isEmpty(lesson.subClassSchDate)) {
                item.startTimeText.setText("");
            } else item.startTimeText.setText(DateUtils.formatRelativeDateTime(lesson.subClassSchDate+" "+lesson.subClassSchTime) +" 开课");

            item.lockImage.setVisibility(View.GONE);
            item.lockBgImage.setVisibility(View.GONE);
            item.mvpImage.setVisibility(View.GONE);
            item.awardNumLayout.setVisibility(View.GONE);
            item.torsanorLayout.setVisibility(View.GONE);
            item.descriptionText.setVisibility(View.GONE);
            // cancelTorsanorLayout is hidden here, and no branch below shows it again.
            item.cancelTorsanorLayout.setVisibility(View.GONE);
            item.gotoMainLayout.setVisibility(View.GONE);
            item.awardImage.setVisibility(View.GONE);
            item.certificateImage.setVisibility(View.GONE);

            if (lesson.isMvp == 1) {
                item.mvpImage.setVisibility(View.VISIBLE);
            }

            // The isSub block further down hides the award count again, so the order of these two
            // checks decides what an earlier isSub row shows.
            if (position < currentIndex) {
                // 显示奖杯数
                item.awardNumLayout.setVisibility(View.VISIBLE);
            }

            // The lesson and position captured here are the ones passed to the listener when the
            // button is tapped.
            if (position == currentIndex && !lesson.isSub) {
                // 预约课程按钮
                item.torsanorLayout.setVisibility(View.VISIBLE);
                item.torsanorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAction(LessonAction.TORSANOR, lesson, position, true);
                    }
                });
            }

            // This check ignores position, so even a locked row after currentIndex shows the
            // goto-main button when isSub is set.
            if (lesson.isSub) {
                // 进入主页按钮
                item.awardNumLayout.setVisibility(View.GONE);
                item.gotoMainLayout.setVisibility(View.VISIBLE);
                item.gotoMainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAction(LessonAction.GOTO_MAIN, lesson, position, true);
                    }
                });
            }

            // Card taps report isEnabled false for rows after currentIndex and true for all
            // others. The card listener is replaced on every bind, so a recycled row never reports
            // the lesson it showed before.
            if (position > currentIndex) {
                // 蒙版
                item.lockImage.setVisibility(View.VISIBLE);
                item.lockBgImage.setVisibility(View.VISIBLE);
                item.descriptionText.setVisibility(View.VISIBLE);
                item.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAction(LessonAction.CARD_VIEW, lesson, position, false);
                    }
                });
            } else {
                item.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAction(LessonAction.CARD_VIEW, lesson, position, true);
                    }
                });
            }

            // Only positions 2, 5 and 8 show the award image; elsewhere the reset above keeps it
            // hidden. The drawable is can-get once currentIndex has passed the position (position
            // 5 with currentIndex 6) and can-not-get otherwise. Both branches report AWARD with
            // isEnabled true.
            if (position == 2 || position == 5 || position == 8) {
                item.awardImage.setVisibility(View.VISIBLE);
                if (currentIndex > position) {
                    item.awardImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAction(LessonAction.AWARD, lesson, position, true);
                        }
                    });
                    item.awardImage.setBackground(context.getResources().getDrawable(R.drawable.img_award_can_get));
                } else {
                    item.awardImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAction(LessonAction.AWARD, lesson, position, true);
                        }
                    });
                    item.awardImage.setBackground(context.getResources().getDrawable(R.drawable.img_award_can_not_get));
                }

                // A claimed award overrides that state. awardIndex counts from 1, so awardIndex 3
                // matches position 2. A match switches to the got drawable and reports isEnabled
                // false.
                if (awardDetails != null && awardDetails.size() > 0) {
                    for (int i = 0; i < awardDetails.size(); i++) {
                        // 已领取奖杯
                        if (position + 1 == awardDetails.get(i).awardIndex) {
                            item.awardImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onAction(LessonAction.AWARD, lesson, position, false);
                                }
                            });
                            item.awardImage.setBackground(context.getResources().getDrawable(R.drawable.img_award_got));
                        }
                    }
                }
            }

            // Position 9 carries the certificate, which is enabled only when currentIndex equals
            // exactly 10. Any other value, including 11, gives the can-not-get drawable and
            // isEnabled false.
            if (position == 9) {
                if (currentIndex == 10) {
                    item.certificateImage.setBackground(context.getResources().getDrawable(R.drawable.img_certificate_got));
                    item.certificateImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAction(LessonAction.CERTIFICATE, lesson, position, true);
                        }
                    });
                } else {
                    item.certificateImage.setBackground(context.getResources().getDrawable(R.drawable.img_certificate_can_not_get));
                    item.certificateImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAction(LessonAction.CERTIFICATE, lesson, position, false);
                        }
                    });
                }

                item.certificateImage.setVisibility(View.VISIBLE);
            }

        }

        return view;
    }

    /**
     * Only rows bound afterwards see the new index; this setter does not refresh the list itself.
     */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * Kept by reference; null is accepted and means no award has been claimed.
     */
    public void setAwardDetails(ArrayList<ListCourseAwardDetailBean.CourseAwardDetail> awardDetails) {
        this.awardDetails = awardDetails;
    }

    public void setListener(OnLessonActionListener listener) {
        this.listener = listener;
    }

    /**
     * Positions 0 to 9 map to bg_nasa_item_1 through bg_nasa_item_10. Any other position matches
     * no case and leaves the layout's current background, which on a recycled row belongs to the
     * previous lesson.
     */
    private void setItemBackground(LinearLayout layout, int position) {
        switch (position) {
            case 0:
                layout.setBackground(context.getResources().getDrawable(R.drawable.bg_nasa_item_1));
                break;

            case 1:
                layout.setBackground(context.getResources().getDrawable(R.drawable.bg_nasa_item_2));
                break;

            case 2:
                layout.setBackground(context.getResources().getDrawable(R.drawable.bg_nasa_item_3));
                break;

            case 3:
                layout.setBackground(context.getResources().getDrawable(R.drawable.bg_nasa_item_4));
                break;

            case 4:
                layout.setBackground(context.getResources().getDrawable(R.drawable.bg_nasa_item_5));
                break;

            case 5:
                layout.setBackground(context.getResources().getDrawable(R.drawable.bg_nasa_item_6));
                break;

            case 6:
                layout.setBackground(context.getResources().getDrawable(R.drawable.bg_nasa_item_7));
                break;

            case 7:
                layout.setBackground(context.getResources().getDrawable(R.drawable.bg_nasa_item_8));
                break;

            case 8:
                layout.setBackground(context.getResources().getDrawable(R.drawable.bg_nasa_item_9));
                break;

            case 9:
                layout.setBackground(context.getResources().getDrawable(R.drawable.bg_nasa_item_10));
                break;
        }
    }

    /**
     * Shared with PadLessonListAdapter, whose listener receives the same values.
     */
    public enum LessonAction {
        TORSANOR, // 可预约
        TORSANOR_CANCLE, // 取消预约
        AWARD,
        CERTIFICATE,
        CARD_VIEW,
        GOTO_MAIN
    }

    /**
     * Holds one row's child views. It is created once per inflated row and stored in that row's
     * tag.
     */
    public final class LessonItemHolder {
        private LinearLayout bgLayout;
        private WHRoundImageView bgImage;

        private ImageView lockImage;
        private WHRoundImageView lockBgImage;
        private ImageView mvpImage;

        private TextView enNameText;
        private TextView cnNameText;
        private LinearLayout awardNumLayout;
        private TextView awardNumText;

        private LinearLayout torsanorLayout;
        private TextView descriptionText;
        private RelativeLayout cancelTorsanorLayout;
        private TextView cancelTorsanorText;
        private ImageView awardImage;
        private RelativeLayout gotoMainLayout;

        private TextView startTimeText;
        private ImageView certificateImage;
        private LCardView card;
    }

    /**
     * isEnabled is false for taps on locked cards, on claimed awards and on an unearned
     * certificate, and true for every other tap.
     */
    public interface OnLessonActionListener {
        void onAction(LessonAction action, NASALessonListBean.LessonInfo lessonInfo, int position, boolean isEnabled);
    }

}
