/*
 * Centered dialog that lists replacement lines in a RecyclerView and reports the user's choice
 * through LineSelectListener. The constructor only stores the list and the listener. onCreate
 * picks a phone or pad layout, sizes the window to its content, and hands the list to a
 * ReplacementLineAdapter. Tapping a qualifying row or the close button notifies the listener, if
 * there is one, and then dismisses the dialog.
 */
package com.calmevex.stu.ui.live.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSettings;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.bean.NewLineConfigBean;
import com.calmevex.stu.util.DeviceUtils;

import java.util.ArrayList;

public class LineSwitchDialog extends BaseDialog {

    private RecyclerView lineList;

    private ReplacementLineAdapter adapter;

    private ArrayList<NewLineConfigBean.replacement> replacements;

    private LineSelectListener listener;

    private ImageView closeButton;

    public interface LineSelectListener {

        void onSelect(NewLineConfigBean.replacement selected);

        void onClose();
    }

    /**
     * The list reaches the adapter in onCreate, not here, so it is read when the dialog is first
     * shown.
     */
    public LineSwitchDialog(Context context, ArrayList<NewLineConfigBean.replacement> replacements, LineSelectListener listener) {
        super(context, R.style.CommProgressDialog);
        this.replacements = replacements;
        this.listener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts are used the same way below, so each must contain the ivClose and
        // rvLineList ids.
        if (DeviceUtils.isPhone()) {
            setContentView(R.layout.live_dialog_line);
        } else {
            setContentView(R.layout.live_dialog_line_pad);
        }
        Window window = getWindow();
        // Centers the window and sizes it to its content instead of the theme's default size.
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        closeButton = findViewById(R.id.ivClose);
        lineList = findViewById(R.id.rvLineList);

        adapter = new ReplacementLineAdapter(getContext());
        adapter.setData(replacements);

        lineList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Fixed size tells RecyclerView that content changes don't alter the list view's own size,
        // so it can skip relayout of the parent.
        lineList.setHasFixedSize(true);
        lineList.setAdapter(adapter);

        // selecting the line already in use does nothing
        adapter.setListener(replacement -> {
            // The row's id is compared with the current DNS line id from AppSettings. Only a
            // different id reaches the listener and closes the dialog. The listener is called
            // before dismiss, and the dialog still closes when the listener is null.
            if (AppSettings.getInstance().getCurrentDnsLineId() != replacement.id) {
                if (null != listener) {
                    listener.onSelect(replacement);
                }
                dismiss();
            }
        });

        closeButton.setOnClickListener(v -> {
            // Closing calls onClose, not onSelect, so the listener can tell a cancellation from a
            // choice.
            if (null != listener) {
                listener.onClose();
            }
            dismiss();
        });
    }
}
