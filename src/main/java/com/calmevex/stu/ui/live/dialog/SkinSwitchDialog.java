/*
 * Centered dialog that lets the user pick a dark or light skin and saves the choice to AppSettings
 * on confirm. onCreate reads the stored mode into selectedSkin. It wires the two option containers
 * to update selectedSkin and their check marks, then syncs the marks to the stored mode. Only the
 * confirm button writes to AppSettings; the close button reports onClose and dismisses without
 * saving.
 */
package com.calmevex.stu.ui.live.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppSettings;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.util.DeviceUtils;

public class SkinSwitchDialog extends BaseDialog {

    private ImageView closeButton;

    private FrameLayout darkContainer;

    private ImageView darkSelect;

    private FrameLayout lightContainer;

    private ImageView lightSelect;

    private TextView confirmButton;

    private SkinSelectListener listener;

    // 0 = dark, 1 = light
    private int selectedSkin = 0;

    public interface SkinSelectListener {

        void onClose();

        void onConfirm(int mode);
    }

    public SkinSwitchDialog(Context context, SkinSelectListener listener) {
        super(context, R.style.CommProgressDialog);
        this.listener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must supply every id looked up below.
        if (DeviceUtils.isPhone()) {
            setContentView(R.layout.live_dialog_skin);
        } else {
            setContentView(R.layout.live_dialog_skin_pad);
        }
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        // Replaces the field's default 0 with the stored mode, so a reopened dialog starts on the
        // saved choice.
        selectedSkin = AppSettings.getInstance().getSkinMode();
        closeButton = findViewById(R.id.ivClose);
        confirmButton = findViewById(R.id.tvConfirm);
        darkContainer = findViewById(R.id.flDark);
        lightContainer = findViewById(R.id.flLight);
        darkSelect = findViewById(R.id.ivDarkSelect);
        lightSelect = findViewById(R.id.ivLightSelect);

        // Discards any option tapped since opening, so AppSettings keeps its previous mode.
        closeButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onClose();
            }
            dismiss();
        });

        confirmButton.setOnClickListener(v -> {
            // The listener gets the chosen mode before setSkinMode stores it. The mode is saved
            // even when there is no listener.
            if (null != listener) {
                listener.onConfirm(selectedSkin);
            }
            AppSettings.getInstance().setSkinMode(selectedSkin);
            dismiss();
        });

        // Option taps only change the local choice and the check marks; nothing is stored until
        // confirm.
        darkContainer.setOnClickListener(v -> {
            darkSelect.setVisibility(View.VISIBLE);
            lightSelect.setVisibility(View.INVISIBLE);
            selectedSkin = 0;
        });

        lightContainer.setOnClickListener(v -> {
            darkSelect.setVisibility(View.INVISIBLE);
            lightSelect.setVisibility(View.VISIBLE);
            selectedSkin = 1;
        });

        // Any stored mode other than 0 shows the light mark; for example, 1 hides the dark mark
        // and shows the light one.
        if (selectedSkin == 0) {
            darkSelect.setVisibility(View.VISIBLE);
            lightSelect.setVisibility(View.INVISIBLE);
        } else {
            darkSelect.setVisibility(View.INVISIBLE);
            lightSelect.setVisibility(View.VISIBLE);
        }
    }
}
