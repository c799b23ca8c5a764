/*
 * Shows when a class starts, as text refreshed once a second against a server-supplied current
 * time. start stores the start time, the current time and the Calendar taken when that time was
 * loaded, creates a Handler on the calling thread and posts runnable at once. runnable calls
 * refreshUI and then reposts itself every 1000 ms. refreshUI shifts the stored current time by the
 * device time elapsed since that Calendar, picks a label by day and by minutes left, and reports a
 * state to the listener. Attaching to a window restarts the loop once start has run, and detaching
 * cancels it.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.FontUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CountDownTimeShowView extends AppCompatTextView {
    // 接口，功能:回调倒计时状态
    public interface OnCountdownIntervalListener {
        /**
         * type is 0, 1 or 2 as set in refreshUI; on a tick that ends in state 1 or 2 this is
         * called twice, first with 0.
         */
        void onInterval(CountDownTimeShowView timeView, int type); // 回调type参数
    }

    /**
     * Current time text in yyyy-MM-dd HH:mm:ss form, parsed by format4; it is never advanced, and
     * the elapsed time is subtracted in refreshUI instead.
     */
    private String currentTime;

    private OnCountdownIntervalListener mOnCountdownIntervalListener;// 回调接口

    private Context context;

    /**
     * Parses classStartTime after start has rewritten it, and prints the full start time when the
     * class falls in a later year.
     */
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Date-only form, used to test whether the start and current times fall on the same calendar
     * day.
     */
    DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat format2 = new SimpleDateFormat("MM-dd HH:mm");
    DateFormat format3 = new SimpleDateFormat("HH:mm");
    DateFormat format4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String classStartTime;

    public CountDownTimeShowView(Context context) {
        super(context);
        this.context = context;
        replaceFont();
    }

    public CountDownTimeShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        replaceFont();
    }

    public CountDownTimeShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        replaceFont();
    }

    private void replaceFont() {
        Typeface old = getTypeface();
        int style = old != null ? old.getStyle() : Typeface.NORMAL;
        Typeface customTypeface = FontUtil.getTypeface("cuti.TTF", getContext());
        setTypeface(customTypeface, style);
    }

    /**
     * Null until start runs; onAttachedToWindow and runnable do nothing before that.
     */
    private myHandle myHandle;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * calls start, where runnable and setText then run; start needs a thread with a Looper.
     */
    class myHandle extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (myHandle != null) {
            // Removing before posting keeps a single pending copy of runnable on this handler.
            myHandle.removeCallbacks(runnable);
            myHandle.post(runnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (myHandle != null) {
            // Without this the handler would keep reposting runnable after the view has left the
            // window.
            myHandle.removeCallbacks(runnable);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Counts refreshes between System.gc calls; see the end of refreshUI.
     */
    int num = 0;

    int type = 0; // 回调给监听者的状态：0为默认，1为开课前十分钟内，2为上课中
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            refreshUI();// 刷新UI

            if (myHandle != null) {
                // 循环任务
                myHandle.removeCallbacks(runnable);
                // Each tick schedules the next, so the loop runs until onDetachedFromWindow
                // removes it.
                myHandle.postDelayed(runnable, 1 * 1000);
            }
        }
    };

    /**
     * Every call resets type to 0, parses both times and sets the text; a parse failure or any
     * other exception is printed and leaves the previous text in place.
     */
    public void refreshUI() {
        type = 0;
        try {
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(format.parse(classStartTime));

            int startDay = startCalendar.get(Calendar.DAY_OF_YEAR);

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(format4.parse(currentTime));

            int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);

            // diff is the milliseconds left until the start, measured from the server time plus
            // the device time elapsed since LoadTime. Example: start 10:00, current 09:52:00,
            // loaded 30 s ago gives 480000 - 30000 = 450000.
            long diff = startCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis() -
                    (Calendar.getInstance().getTimeInMillis() - LoadTime.getTimeInMillis());

            StringBuffer sb = new StringBuffer();

            mOnCountdownIntervalListener.onInterval(CountDownTimeShowView.this, type);

            // The day tests use the unshifted current time, while the minute countdown uses diff.
            if (format1.format(startCalendar.getTime()).equals(format1.format(currentCalendar.getTime()))) {
                // A diff of exactly 600000 or exactly 0 matches none of these three branches, so
                // the previous text stays for that tick.
                if (diff > 10 * 60 * 1000) {
                    sb.setLength(0);
                    setText("今天 " + sb.append(format3.format(startCalendar.getTime())) + "开课");
                } else if (diff < 10 * 60 * 1000 && diff > 0) {
                    type = 1;
                    mOnCountdownIntervalListener.onInterval(CountDownTimeShowView.this, type);
                    // With diff 450000: mm = 7 and ss = (450000 - 420000) / 1000 = 30, giving
                    // 07:30.
                    long mm = (diff / 1000 / 60);
                    long ss = ((diff - ((diff / 1000 / 60) * 60 * 1000)) / 1000);
                    StringBuilder t = new StringBuilder();
                    t.delete(0, t.length());
                    if (mm < 10) {
                        t.append("0" + mm + ":");
                    } else {
                        t.append(mm + ":");
                    }

                    if (ss < 10) {
                        t.append("0" + ss);
                    } else {
                        t.append(ss);
                    }

                    // Under one minute the text switches to the seconds form, for example 00:45.
                    if (mm > 0) {
                        setText(t + "后开始上课");
                    } else {
                        setText("距上课还有" + t + "秒");
                    }
                } else if (diff < 0) {
                    type = 2;
                    mOnCountdownIntervalListener.onInterval(CountDownTimeShowView.this, type);
                    sb.setLength(0);
                    setText(sb.append("上课中"));
                }

            } else {

                // DAY_OF_YEAR is compared only within one year, so a class on 1 January seen on 31
                // December skips these branches and falls to the later-year branch with the full
                // date.
                if (startCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                        && (startDay - 1) == currentDay) {
                    sb.setLength(0);
                    setText(sb.append("明天 ").append(format3.format(startCalendar.getTime())).append("开课"));
                } else if (startCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                        && (startDay - 2) == currentDay) {
                    sb.setLength(0);
                    setText(sb.append("后天 ").append(format3.format(startCalendar.getTime())).append("开课"));
                } else if (startCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                        && (startDay - 3) >= currentDay) {
                    sb.setLength(0);
                    setText(sb.append(format2.format(startCalendar.getTime())).append("开课"));
                } else if (startCalendar.get(Calendar.YEAR) > currentCalendar.get(Calendar.YEAR)) {
                    sb.setLength(0);
                    setText(sb.append(format.format(startCalendar.getTime())).append("开课"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestLayout();

        // num runs from 0 to 10, so System.gc is called on every eleventh refresh.
        if (num < 10) {
            num++;
        } else {
            System.gc();
            num = 0;
        }
    }

    public void setOnCountdownIntervalListener(OnCountdownIntervalListener onCountdownIntervalListener) {
        this.mOnCountdownIntervalListener = onCountdownIntervalListener;
    }


    private Calendar LoadTime;

    /**
     * @param startTime       开始时间
     * @param currentTime     当前时间
     * @param lastRefushTime  最后一次刷新时间
     */
    public void start(String startTime, String currentTime, Calendar lastRefushTime) {
        this.currentTime = currentTime;
        this.classStartTime = startTime;
        this.LoadTime = lastRefushTime;
        // The start time is passed through DateUtils.formatTimestamp with the same pattern that
        // format parses in refreshUI.
        classStartTime = DateUtils.formatTimestamp(classStartTime, new SimpleDateFormat("yyyy-MM-dd HH:mm"));

        // A new handler is made on each call of start.
        myHandle = new myHandle();

        if (myHandle != null) {
            myHandle.removeCallbacks(runnable);
            // A zero delay runs the first refresh on the next pass of the handler's queue instead
            // of after one second.
            myHandle.postDelayed(runnable, 0);
        }
    }
}
