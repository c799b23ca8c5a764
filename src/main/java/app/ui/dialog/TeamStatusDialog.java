/*
 * A full-screen, transparent dialog that shows a fixed tip layout, chosen for tablet or phone, and
 * closes from its close button. The constructor inflates the layout and sets the window flags
 * before initViews binds the button. Each time the window regains focus, immersive flags are
 * applied again to hide the status and navigation bars.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.util.DeviceUtils;

public class TeamStatusDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;
    private ImageView closeView;
    public TeamStatusDialog(Context context) {
        super(context, R.style.CommProgressDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (DeviceUtils.isTablet()) {
            this.contentView = inflater.inflate(R.layout.teamstatus_tip_tab_dilog, null);
        } else {
            this.contentView = inflater.inflate(R.layout.teamstatus_tip_dilog, null);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Setting the window flag is wrapped so that a failure here does not stop the dialog from
        // being built.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception ignored) {
        }
        initViews();
    }

    private void initViews() {
        setContentView(contentView);
        closeView = contentView.findViewById(R.id.ivClose);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hidden-bar flags are cleared by the system when the user interacts, so they are set
        // again each time focus returns. IMMERSIVE_STICKY lets a swipe show the bars only for a
        // moment.
        if (hasFocus) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
                }
            } catch (Exception ignored) {
            }
        }
    }
}
