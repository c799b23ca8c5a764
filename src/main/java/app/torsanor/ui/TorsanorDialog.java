/*
 * Lets the user pick one of three consecutive days and one time span, then reports the choice to a
 * listener. setupDays, called from init, decides whether the days start today or at a course open
 * date, hides days past an expiry date and binds the span grid. init then sizes and places the
 * window. Clicks on day buttons and grid cells update shared selection state that is mirrored into
 * TorsanorSpanAdapter for redraws. A click on the ll_torsanor view validates that state before
 * calling whichever listener the constructor received.
 */
package app.torsanor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.bean.SchedSpanListBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.AtMostGridView;
import com.calmevex.stu.widget.ScrollViewExtend;

import app.config.AppSettings;

import java.util.ArrayList;

public class TorsanorDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private OnTorsanorConfirmListener confirmListener;
    private LinearLayout torsanorLayout;
    private TextView dayOneText;
    private TextView dayTwoText;
    private TextView dayThreeText;
    private ImageView closeIcon;
    private AtMostGridView timeSlotGrid;
    private ScrollViewExtend scrollView;
    private ArrayList<SchedSpanListBean.SchedSpan> spanList;
    private TorsanorSpanAdapter spanAdapter;

    /**
     * 0 means no day is chosen, and 1, 2 and 3 match tv_day1 to tv_day3.
     */
    private int selectedDay = 0;
    /**
     * These hold the start of today and of the next two days. setupDays fills them, and
     * getSelectedDate reads them when isToday is true.
     */
    private long todayMillis = 0;
    private long tomorrowMillis = 0;
    private long dayAfterMillis = 0;
    /**
     * Only booking type 3 sets this course open date, so for other types it stays 0.
     */
    private long serverDateMillis = 0;

    private SchedSpanListBean.SchedSpan selectedSpan = null;
    /**
     * True when the days are today, tomorrow and the day after; false when they count from
     * serverDateMillis. Expired spans on day 1 are blocked only in the true case.
     */
    private boolean isToday = true;
    private int bookingType;
    private OnSpanSelectedListener spanSelectListener;


    public interface OnTorsanorConfirmListener {
        void onTorsanorConfirm(String dateText, long spanId, String spanName);
    }
    
    public interface OnSpanSelectedListener {
        void onSpanSelected(TorsanorDialog dialog, String dateText, long spanId, String spanName);
    }

    /**
     * With this constructor spanSelectListener stays null, so onClick calls only confirmListener.
     * The other constructor is the reverse.
     */
    public TorsanorDialog(Context context, int bookingType, ArrayList<SchedSpanListBean.SchedSpan> spanList, OnTorsanorConfirmListener confirmListener) {
        super(context, DeviceUtils.isTablet() ? R.style.CommProgressDialog : R.style.ActionSheetDialogStyle);
        this.context = context;
        this.confirmListener = confirmListener;
        this.spanList = spanList;
        this.bookingType = bookingType;
        init();
    }

    public TorsanorDialog(Context context, int bookingType, ArrayList<SchedSpanListBean.SchedSpan> spanList, OnSpanSelectedListener spanSelectListener) {
        super(context, DeviceUtils.isTablet() ? R.style.CommProgressDialog : R.style.ActionSheetDialogStyle);
        this.context = context;
        this.spanSelectListener = spanSelectListener;
        this.spanList = spanList;
        this.bookingType = bookingType;
        init();
    }

    private void init() {
        int layoutResId;
        if (DeviceUtils.isPhone()) {
            layoutResId = R.layout.dialog_torsanor_layout;
        } else {
            layoutResId = R.layout.dialog_torsanor_layout_pad;
        }

        View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(contentView);

        torsanorLayout = contentView.findViewById(R.id.ll_torsanor);
        dayOneText = contentView.findViewById(R.id.tv_day1);
        dayTwoText = contentView.findViewById(R.id.tv_day2);
        dayThreeText = contentView.findViewById(R.id.tv_day3);
        closeIcon = contentView.findViewById(R.id.iv_close);
        LinearLayout baseLayout = contentView.findViewById(R.id.llBaseView);
        timeSlotGrid = contentView.findViewById(R.id.gridView);
        scrollView = contentView.findViewById(R.id.scrollView);

        torsanorLayout.setOnClickListener(this);
        dayOneText.setOnClickListener(this);
        dayTwoText.setOnClickListener(this);
        dayThreeText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        // setupDays creates spanAdapter, which the day click handlers use without a null check.
        setupDays();

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

        if (DeviceUtils.isTablet()) {
            dialogWindow.setGravity(Gravity.CENTER);
            // The pad box wraps its content, while the phone sheet (below) spans the full width.
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            // Phones anchor the sheet to the bottom edge with no vertical offset.
            dialogWindow.setGravity(Gravity.BOTTOM);
            layoutParams.y = 0;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        dialogWindow.setAttributes(layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        LinearLayout.LayoutParams scrollLayoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // With 9 or more spans the scroll view is capped at 300dp so the grid scrolls. Shorter
        // lists keep the layout's height.
        if (spanList.size() >= 9) {
            scrollLayoutParams.height = AppUtils.dpToPx(context, 300.0);
        }

        // All three buttons start activated, the same state setDayUnselected gives on tablets.
        dayOneText.setActivated(true);
        dayTwoText.setActivated(true);
        dayThreeText.setActivated(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_day1:
                // Tapping the current day again is ignored, so its chosen span survives. Switching
                // days clears both selectedSpan and the adapter's id, since the same span may be
                // expired on day 1. The adapter gets the new day before the redraw so that it can
                // grey out past spans.
                if (selectedDay != 1) {
                    clearDaySelection();
                    setDaySelected(dayOneText);
                    selectedDay = 1;
                    spanAdapter.setSelectedDay(selectedDay, isToday);
                    selectedSpan = null;
                    spanAdapter.setSelectedSpanId(0L);
                    spanAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_day2:
                if (selectedDay != 2) {
                    clearDaySelection();
                    setDaySelected(dayTwoText);
                    selectedDay = 2;
                    spanAdapter.setSelectedDay(selectedDay, isToday);
                    selectedSpan = null;
                    spanAdapter.setSelectedSpanId(0L);
                    spanAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_day3:
                if (selectedDay != 3) {
                    clearDaySelection();
                    setDaySelected(dayThreeText);
                    selectedDay = 3;
                    spanAdapter.setSelectedDay(selectedDay, isToday);
                    selectedSpan = null;
                    spanAdapter.setSelectedSpanId(0L);
                    spanAdapter.notifyDataSetChanged();
                }
                break;
            // The checks run in order: a day, then a span, then, for today's list only, that the
            // span has not started since it was picked. Time can pass while the dialog is open.
            // Any failed check shows a toast and keeps the dialog open.
            case R.id.ll_torsanor:
                if (selectedDay == 0) {
                    ToastUtils.showDefaultToastSafely(context,"请选择上课日期");
                    return;
                }

                if (selectedSpan == null) {
                    ToastUtils.showDefaultToastSafely(context,"请选择上课时间");
                    return;
                }

                if (selectedDay == 1 && isToday && DateUtils.isExpired(selectedSpan.startTime)) {
                    ToastUtils.showDefaultToastSafely(context,"该课程无法预约");
                    return;
                }

                // Neither listener path dismisses the dialog. The span's startTime string is
                // passed as its name.
                if (confirmListener != null) {
                    confirmListener.onTorsanorConfirm(getSelectedDate(), selectedSpan.id, selectedSpan.startTime);
                }
                
                if (spanSelectListener != null) {
                    spanSelectListener.onSpanSelected(TorsanorDialog.this, getSelectedDate(), selectedSpan.id, selectedSpan.startTime);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isOffsetY() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void setupDays() {
        long selectedDateMillis;
        // This is the current time, not the start of the day, and it is compared only with
        // serverDateMillis.
        long todayStartMillis = System.currentTimeMillis();
        // Each booking type reads its own expiry date. An unknown type gets 0, which hides all
        // three days below.
        if (bookingType == 1) {
            selectedDateMillis = DateUtils.parseDateToMillis(AppSettings.getInstance().getNasaExpireDate());
        } else if (bookingType == 2) {
            selectedDateMillis = DateUtils.parseDateToMillis(AppSettings.getInstance().getPhonicsExpireDate());
        } else if (bookingType == 3) {
            selectedDateMillis = DateUtils.parseDateToMillis(AppSettings.getInstance().getPuExpireDate());
            serverDateMillis = DateUtils.parseDateToMillis(AppSettings.getInstance().getPuCourseOpenDate());
        } else if (bookingType == 4) {
            selectedDateMillis = DateUtils.parseDateToMillis(AppSettings.getInstance().getSphExpireDate());
        } else {
            selectedDateMillis = 0L;
        }

        // 开课日期还未到时，三天从开课日期算起
        if (todayStartMillis < serverDateMillis) {
            isToday = false;
        } else {
            isToday = true;
        }

        // In the other mode the labels are short dates built from serverDateMillis plus 0, 1 or 2
        // days, with the long sum turned into a string before formatting. For example, with
        // serverDateMillis 1,000,000,000,000, day two is 1,000,086,400,000.
        if (isToday) {
            dayOneText.setText("今天");
            dayTwoText.setText("明天");
            dayThreeText.setText("后天");
        } else {
            dayOneText.setText(DateUtils.formatDateShort(DateUtils.formatDateOfTimestamp(serverDateMillis + "")));
            dayTwoText.setText(DateUtils.formatDateShort(DateUtils.formatDateOfTimestamp(serverDateMillis + 24 * 60 * 60 * 1000 + "")));
            dayThreeText.setText(DateUtils.formatDateShort(DateUtils.formatDateOfTimestamp(serverDateMillis + 24 * 60 * 60 * 1000 * 2 + "")));
        }

        // These day starts always count from today, even when the labels count from the open date,
        // and the visibility checks below use them.
        todayMillis = DateUtils.getTodayStartMillis();
        tomorrowMillis = todayMillis + 24 * 60 * 60 * 1000;
        dayAfterMillis = tomorrowMillis + 24 * 60 * 60 * 1000;

        // A day is hidden when its start lies past the expiry date. For example, if the expiry
        // parses to tomorrow's start, today and tomorrow stay visible (not greater) and the day
        // after is hidden. INVISIBLE keeps each button's space, so the row does not shift.
        if (todayMillis > selectedDateMillis) {
            dayOneText.setVisibility(View.INVISIBLE);
        }

        if (tomorrowMillis > selectedDateMillis) {
            dayTwoText.setVisibility(View.INVISIBLE);
        }

        if (dayAfterMillis > selectedDateMillis) {
            dayThreeText.setVisibility(View.INVISIBLE);
        }

        // The adapter holds the same spanList, so grid positions are indexes into it.
        spanAdapter = new TorsanorSpanAdapter(context, spanList);
        timeSlotGrid.setAdapter(spanAdapter);
        spanAdapter.notifyDataSetChanged();

        timeSlotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A span that is already past on today's list cannot be picked. The tap is dropped
                // and the previous selection stays.
                if (selectedDay == 1 && isToday && DateUtils.isExpired(spanList.get(position).startTime)) {
                    return;
                }

                selectedSpan = spanList.get(position);
                spanAdapter.setSelectedSpanId(selectedSpan.id);
                spanAdapter.notifyDataSetChanged();
            }
        });

        // Posted so that the scroll to the top runs after layout, once the grid has its height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    private void clearDaySelection() {
        setDayUnselected(dayOneText);
        setDayUnselected(dayTwoText);
        setDayUnselected(dayThreeText);
    }

    private String getSelectedDate() {
        String dateString = "";
        // The other mode adds whole days to serverDateMillis. The largest offset, 2 × 86,400,000 =
        // 172,800,000, fits in an int before it is widened to long.
        if (isToday) {
            switch (selectedDay) {
                case 1:
                    dateString = DateUtils.formatDateOfTimestamp(todayMillis + "");
                    break;
                case 2:
                    dateString = DateUtils.formatDateOfTimestamp(tomorrowMillis + "");
                    break;
                case 3:
                    dateString = DateUtils.formatDateOfTimestamp(dayAfterMillis + "");
                    break;
            }
        } else {
            switch (selectedDay) {
                case 1:
                    dateString = DateUtils.formatDateOfTimestamp(serverDateMillis + "");
                    break;
                case 2:
                    dateString = DateUtils.formatDateOfTimestamp(serverDateMillis + 24 * 60 * 60 * 1000 + "");
                    break;
                case 3:
                    dateString = DateUtils.formatDateOfTimestamp(serverDateMillis + 24 * 60 * 60 * 1000 * 2 + "");
                    break;
            }
        }
        return dateString;
    }

    /**
     * Phones swap the background drawable. Tablets instead clear the selected flag and set
     * activated, the reverse of setDaySelected.
     */
    private void setDayUnselected(TextView dayTextView) {
        dayTextView.setTextColor(context.getResources().getColor(R.color.color_333333));
        if (DeviceUtils.isPhone()) {
            dayTextView.setBackground(context.getResources().getDrawable(R.drawable.tv_bg_no_select));
        } else {
            dayTextView.setSelected(false);
            dayTextView.setActivated(true);
        }
    }

    private void setDaySelected(TextView dayTextView) {
        dayTextView.setTextColor(context.getResources().getColor(R.color.color_00A0FF));
        if (DeviceUtils.isPhone()) {
            dayTextView.setBackground(context.getResources().getDrawable(R.drawable.tv_bg_select));
        } else {
            dayTextView.setSelected(true);
            dayTextView.setActivated(false);
        }
    }

}
