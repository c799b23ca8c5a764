/*
 * Runs the normal TextView touch handling but reports whether the event was consumed from the
 * public isReTurn flag.
 */
package com.calmevex.stu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class LogTextView extends TextView {

    public boolean isReTurn = false;

    public LogTextView(Context context) {
        super(context);
    }


    public LogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling runs for every event, but its result is discarded and isReTurn is
        // returned instead.
        super.onTouchEvent(event);
        return isReTurn;//这里改为false表示将触摸事件继续向父视图传递；改为true表示消费了这个事件，不再传递。
    }

}
