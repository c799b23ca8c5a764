/*
 * Drives a countdown on a TextView. start() deactivates the view and starts the timer. Each tick
 * shows the remaining seconds. On finish the text, colour and background are restored, the view is
 * activated again and the optional listener is notified.
 */
package com.calmevex.stu.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.calmevex.stu.R;

public class CountDownButtonHelper {
    //获取验证码 倒计时

    private CountDownTimer countDownTimer;
    private TextView textView_yanzhengma;
    private OnFinishListener listener;

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Both numeric arguments are in seconds despite the first one's name. Passing 60 and 1 gives a
     * 60000 ms timer that ticks every 990 ms.
     */
    public CountDownButtonHelper(final TextView textView_yanzhengma, final String defaultString, int millSeconds, int CountDownInterval) {
        this.textView_yanzhengma = textView_yanzhengma;
        // 参数以秒为单位，转换为毫秒
        countDownTimer = new CountDownTimer(millSeconds * 1000, CountDownInterval * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, and the extra 15 ms lifts slightly early ticks. For
                // 58990 ms left, (58990 + 15) / 1000 = 59 and the text reads "59s后获取", where plain
                // flooring would show 58.
                textView_yanzhengma.setText((millisUntilFinished + 15) / 1000 + "s后获取");
                textView_yanzhengma.setBackgroundResource(R.drawable.bg_get_sms_code_ing);
            }

            @Override
            public void onFinish() {
                //最后一个时间执行的方法
                textView_yanzhengma.setActivated(true);
                //更新UI
                textView_yanzhengma.setTextColor(textView_yanzhengma.getResources().getColor(R.color.color_white));
                textView_yanzhengma.setBackgroundResource(R.drawable.bg_get_sms_code_btn);
                textView_yanzhengma.setText(defaultString);
                // The listener can be set any time before the timer finishes. If none is set, the
                // callback is skipped.
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    public void start() {
        // Stays deactivated until onFinish activates it again.
        textView_yanzhengma.setActivated(false);
        countDownTimer.start();
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
