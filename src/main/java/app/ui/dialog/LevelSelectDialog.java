/*
 * A bottom-anchored, full-width sheet with three level rows and a confirm button. Tapping a row
 * records its index (0 to 2) and repaints all three rows so that only that row shows the check
 * mark, the selected background and the highlight color. Confirm passes the recorded index to the
 * listener, or shows a toast and stops if no row was tapped. Every show() clears the choice and
 * repaints all rows as unselected, so each opening starts with nothing selected. The phone or
 * tablet layout is chosen at construction, and both must provide the same view ids.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;

public class LevelSelectDialog extends BaseDialog implements View.OnClickListener {
    private LevelSelectListener listener;
    private Context context;
    private TextView confirmButton;
    private RelativeLayout levelLayout0;
    private RelativeLayout levelLayout1;
    private ImageView levelCheck0;
    private ImageView levelCheck1;
    private TextView levelText1;
    private TextView levelText0;
    /**
     * -1 means no row is chosen; it is reset on each show() and checked when confirm is tapped.
     */
    private int selectedLevel = -1;
    private RelativeLayout levelLayout2;
    private TextView levelText2;
    private ImageView levelCheck2;

    public interface LevelSelectListener {
        void onLevelSelected(int level);
    }

    public LevelSelectDialog(Context context, LevelSelectListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.listener = listener;
        // Views are inflated and bound here, so the listener and context must already be stored.
        init();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Tablets get their own layout, and the view lookups below expect the same ids in both
        // layouts.
        View view = DeviceUtils.isTablet() ? inflater.inflate(R.layout.tab_dialog_ngk_select_level, null) : inflater.inflate(R.layout.dialog_ngk_select_level, null);
        setContentView(view);
        
        confirmButton = findViewById(R.id.tvSure);
        levelLayout0 = findViewById(R.id.rlLevel0);;
        levelLayout1 = findViewById(R.id.rlLevel1);
        levelLayout2 = findViewById(R.id.rlLevel2);
        levelText0 = findViewById(R.id.tvLevel0);
        levelText1 = findViewById(R.id.tvLevel1);
        levelText2 = findViewById(R.id.tvLevel2);
        levelCheck0 = findViewById(R.id.ivLevel0);
        levelCheck1 = findViewById(R.id.ivLevel1);
        levelCheck2 = findViewById(R.id.ivLevel2);

        // The third row is forced visible here, whatever its initial visibility is in the layout.
        levelLayout2.setVisibility(View.VISIBLE);

        confirmButton.setOnClickListener(this);
        levelLayout0.setOnClickListener(this);
        levelLayout1.setOnClickListener(this);
        levelLayout2.setOnClickListener(this);
        
        Window window = this.getWindow();
        // Bottom gravity, a y offset of 0 and MATCH_PARENT width place the sheet flush along the
        // bottom edge across the whole screen.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Exceptions from dismissing are swallowed without logging.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        // Each row case repaints all three rows, not just the tapped one, so exactly one row looks
        // selected. For example, tapping row 1 sets selectedLevel to 1, shows only the second
        // check mark and gives only that row the bg_ngk_level_select background and color_D39A00
        // text.
        switch (view.getId()) {
            case R.id.rlLevel0:
                selectedLevel = 0;
                levelCheck0.setVisibility(View.VISIBLE);
                levelLayout0.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_select));
                levelText0.setTextColor(context.getResources().getColor(R.color.color_D39A00));
                levelCheck1.setVisibility(View.GONE);
                levelLayout1.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_not_select));
                levelText1.setTextColor(context.getResources().getColor(R.color.color_333333));
                levelCheck2.setVisibility(View.GONE);
                levelLayout2.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_not_select));
                levelText2.setTextColor(context.getResources().getColor(R.color.color_333333));
                break;
            case R.id.rlLevel1:
                selectedLevel = 1;
                levelCheck0.setVisibility(View.GONE);
                levelLayout0.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_not_select));
                levelText0.setTextColor(context.getResources().getColor(R.color.color_333333));
                levelCheck1.setVisibility(View.VISIBLE);
                levelLayout1.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_select));
                levelText1.setTextColor(context.getResources().getColor(R.color.color_D39A00));
                levelCheck2.setVisibility(View.GONE);
                levelLayout2.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_not_select));
                levelText2.setTextColor(context.getResources().getColor(R.color.color_333333));
                break;
            case R.id.rlLevel2:
                selectedLevel = 2;
                levelCheck0.setVisibility(View.GONE);
                levelLayout0.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_not_select));
                levelText0.setTextColor(context.getResources().getColor(R.color.color_333333));
                levelCheck1.setVisibility(View.GONE);
                levelLayout1.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_not_select));
                levelText1.setTextColor(context.getResources().getColor(R.color.color_333333));
                levelCheck2.setVisibility(View.VISIBLE);
                levelLayout2.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_select));
                levelText2.setTextColor(context.getResources().getColor(R.color.color_D39A00));
                break;
            // Confirming does not dismiss the dialog, so it stays open after the listener is
            // called.
            case R.id.tvSure:
                // Nothing has been picked since the last show(), so a toast asks for a choice and
                // the listener is not called.
                if (selectedLevel == -1) {
                    ToastUtils.showDefaultToastSafely(context, "请选择开始阶段");
                    return;
                }
                listener.onLevelSelected(selectedLevel);
                break;
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // The reset runs after super.show(), so a dialog reopened after an earlier choice
            // shows no selection. Any exception here, from showing or resetting, is swallowed.
            selectedLevel = -1;
            levelCheck0.setVisibility(View.GONE);
            levelLayout0.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_not_select));
            levelText0.setTextColor(context.getResources().getColor(R.color.color_333333));
            levelCheck1.setVisibility(View.GONE);
            levelLayout1.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_not_select));
            levelText1.setTextColor(context.getResources().getColor(R.color.color_333333));
            levelCheck2.setVisibility(View.GONE);
            levelLayout2.setBackground(context.getResources().getDrawable(R.drawable.bg_ngk_level_not_select));
            levelText2.setTextColor(context.getResources().getColor(R.color.color_333333));
        } catch (Exception ignored) {
        }
    }
}
