/*
 * Shows one student's name and diamond count as a small card. setStudent fills the card or hides
 * it, and it exposes the student and userId as public fields. setDiamondNum updates only the
 * displayed count.
 */
package com.calmevex.stu.ui.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.WebSocketResultBean;

public class LiveStudentFocusView extends FrameLayout {

    private LinearLayout rootLayout;
    private TextView nameText;
    private TextView diamondNumText;
    /**
     * Public so callers can read which student the card shows; userId mirrors student.userId
     * whenever a non-null student is set.
     */
    public WebSocketResultBean.Student student;
    public int userId;

    public LiveStudentFocusView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.live_student_focus_view, this, true);
        rootLayout = view.findViewById(R.id.llRoot);
        nameText = view.findViewById(R.id.tvName);
        diamondNumText = view.findViewById(R.id.tvDiamondNum);
    }

    public LiveStudentFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Passing null hides the card and clears the name, but the diamond text and userId keep the
     * previous student's values.
     */
    public void setStudent(WebSocketResultBean.Student student){
        this.student = student;
        if (this.student != null) {
            userId = student.userId;
        }
        if (this.student == null) {
            rootLayout.setVisibility(INVISIBLE);
            nameText.setText("");
        } else {
            rootLayout.setVisibility(VISIBLE);
            nameText.setText(student.enName);
            diamondNumText.setText(String.valueOf(student.awardCount));
        }
    }

    public void setIndex(int index){

    }

    /**
     * Changes only the displayed number; student.awardCount is left as it was.
     */
    public void setDiamondNum(int num) {
        diamondNumText.setText(String.valueOf(num));
    }
}
