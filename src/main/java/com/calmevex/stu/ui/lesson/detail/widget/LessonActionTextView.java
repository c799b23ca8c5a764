/*
 * Shows a lesson entry's label and derives the view's activated state from the entry type, the
 * lesson status and a replay status code. Each setter stores its value and reruns
 * updateActivatedState, so the setters may be called in any order and the state reflects whatever
 * has been set so far.
 */
package com.calmevex.stu.ui.lesson.detail.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.lesson.status.LessonStatus2;
import com.calmevex.stu.data.models.basicdatamapper.ReplayStatus;
import com.calmevex.stu.ui.lesson.detail.model.EntryType;
import com.calmevex.stu.widget.soundeffect.MultiFunctionTextView;

public class LessonActionTextView extends MultiFunctionTextView {
    private LessonStatus2 lessonStatus;
    private int replayStatus;
    private EntryType lessonAction;

    public LessonActionTextView(Context context) {
        super(context);
    }

    public LessonActionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LessonActionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For any other entry type, or before any action is set, activated is left as it was. A LIVE
     * entry stays inactive while lessonStatus is still null. Replay types compare against
     * replayStatus, which is 0 until set.
     */
    private void updateActivatedState() {
        if (lessonAction == EntryType.LIVE) {
            setActivated(lessonStatus == LessonStatus2.COUNT_DOWN
                    || lessonStatus == LessonStatus2.IN_CLASS);
        }

        if (lessonAction == EntryType.NEW_APPOINT
                || lessonAction == EntryType.APPOINT_AGAIN) {    //预约

            setActivated(true);

        }
        if (lessonAction == EntryType.REPLAY
                || lessonAction == EntryType.REPLAY_AS_LIVE
                || lessonAction == EntryType.AI) {
            setActivated(replayStatus == ReplayStatus.CAN_REPLAY.getStatus());
        }
    }

    public void setLessonAction(EntryType lessonAction) {
        this.lessonAction = lessonAction;
        // A null action throws NullPointerException here, after the field is assigned but before
        // the activated state is recomputed.
        setText(this.lessonAction.getLabel());

        updateActivatedState();
    }

    public void setLessonStatus(LessonStatus2 lessonStatus) {
        this.lessonStatus = lessonStatus;

        updateActivatedState();
    }

    public void setReplayStatus(int replayStatus) {
        this.replayStatus = replayStatus;
        updateActivatedState();
    }
}
