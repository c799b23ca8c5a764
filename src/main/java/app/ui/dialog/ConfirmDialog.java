/*
 * Holds the dialog's texts and flags in fields and copies them into the views through updateViews.
 * updateViews does nothing until onCreate has found the views, so the setters work both before and
 * after show. Each click goes through onButton, which may dismiss first and then calls whichever
 * single listener the constructor stored. An optional countdown, started by show, keeps the
 * confirm button disabled and relabelled once a second on a main-thread handler; dismiss cancels
 * it.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;

/**
 * A message with a confirm and a cancel button (or the confirm button alone). By default a button
 * closes the dialog before the listener runs; setAutoDismiss(false) leaves that to the listener.
 */
public class ConfirmDialog extends BaseDialog {

    /** Told which button was pressed. */
    public interface ConfirmListener {
        void onConfirm();

        default void onCancel() {
        }
    }

    /** Told which button was pressed, with the dialog. */
    public interface ConfirmDialogListener {
        void onConfirm(ConfirmDialog dialog);

        default void onCancel(ConfirmDialog dialog) {
        }
    }

    /**
     * Exactly one of these is non-null, set by the chosen constructor; the other is passed as
     * null.
     */
    private final ConfirmListener confirmListener;
    private final ConfirmDialogListener dialogListener;
    private final boolean fullScreen;
    /**
     * Runs the countdown ticks on the main thread, where the views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null until onCreate; updateViews checks messageView and returns early before then.
     */
    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;
    private TextView cancelView;
    private ImageView closeView;

    private CharSequence title;
    private CharSequence message;
    private String confirmText;
    private String cancelText;
    private boolean showCancel = true;
    private boolean showClose;
    private boolean autoDismiss = true;
    /**
     * -1 leaves the layout's own gravity untouched.
     */
    private int gravity = -1;
    private int style;
    private int countdownSeconds;

    public ConfirmDialog(Context context, CharSequence message, ConfirmListener listener) {
        this(context, false, message, listener, null);
    }

    /**
     * fullScreen keeps the status bar hidden while the dialog shows, for full-screen screens such
     * as the classroom.
     */
    public ConfirmDialog(Context context, boolean fullScreen, CharSequence message, ConfirmListener listener) {
        this(context, fullScreen, message, listener, null);
    }

    public ConfirmDialog(Context context, CharSequence message, ConfirmDialogListener listener) {
        this(context, false, message, null, listener);
    }

    private ConfirmDialog(Context context, boolean fullScreen, CharSequence message,
                          ConfirmListener confirmListener, ConfirmDialogListener dialogListener) {
        super(context, R.style.CommProgressDialog);
        this.fullScreen = fullScreen;
        this.message = message;
        this.confirmListener = confirmListener;
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullScreen && getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_content);
        confirmView = findViewById(R.id.tv_sure);
        cancelView = findViewById(R.id.tv_cancel);
        closeView = findViewById(R.id.iv_close);
        // The close icon and the cancel button both count as cancel.
        confirmView.setOnClickListener(v -> onButton(true));
        cancelView.setOnClickListener(v -> onButton(false));
        closeView.setOnClickListener(v -> onButton(false));
        updateViews();
    }

    @Override
    public void show() {
        super.show();
        // Started after super.show, so onCreate has already run and confirmView exists.
        if (countdownSeconds > 0) {
            tick(countdownSeconds);
        }
    }

    @Override
    public void dismiss() {
        // A null token removes every pending tick, so no tick touches the views after the dialog
        // closes.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    private void onButton(boolean confirm) {
        // With autoDismiss the dialog is already closed when the listener runs; otherwise the
        // listener must dismiss it.
        if (autoDismiss) {
            dismiss();
        }
        if (confirmListener != null) {
            // Cancel does nothing unless the listener overrides onCancel.
            if (confirm) confirmListener.onConfirm();
            else confirmListener.onCancel();
        } else if (dialogListener != null) {
            if (confirm) dialogListener.onConfirm(this);
            else dialogListener.onCancel(this);
        }
    }

    /** The confirm button stays disabled, counting down, for the given seconds. */
    private void tick(int left) {
        if (confirmView == null) {
            return;
        }
        // The first tick saves the unsuffixed label so the seconds never pile up. With 3 seconds
        // and the label OK, the button shows "OK(3s)" disabled, then "OK(2s)" and "OK(1s)", and
        // after about 3 s it shows "OK" enabled again.
        if (confirmText == null) {
            confirmText = confirmView.getText().toString();
        }
        String text = confirmText;
        if (left <= 0) {
            confirmView.setEnabled(true);
            confirmView.setText(text);
            return;
        }
        confirmView.setEnabled(false);
        confirmView.setText(text + "(" + left + "s)");
        handler.postDelayed(() -> tick(left - 1), 1000);
    }

    private void updateViews() {
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        if (gravity != -1) {
            messageView.setGravity(gravity);
        }
        // A null or empty title hides the title view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        // Null keeps the layout's own label.
        if (confirmText != null) {
            confirmView.setText(confirmText);
        }
        if (cancelText != null) {
            cancelView.setText(cancelText);
        }
        // Only style 3 picks the strong background; any other value gets the normal one.
        confirmView.setBackgroundResource(style == 3
                ? R.drawable.confirm_dialog_button_strong : R.drawable.confirm_dialog_button);
        cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle, so the text goes to the layout's title view rather than the
        // window title.
        this.title = title;
        updateViews();
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        updateViews();
    }

    /** Texts of the confirm and the cancel button. */
    public void setButtonTexts(String confirm, String cancel) {
        this.confirmText = confirm;
        this.cancelText = cancel;
        updateViews();
    }

    public void setConfirmText(String confirm) {
        this.confirmText = confirm;
        updateViews();
    }

    public void setCancelText(String cancel) {
        this.cancelText = cancel;
        updateViews();
    }

    /** The confirm button alone, with this text. */
    public void setSingleButtonText(String confirm) {
        this.confirmText = confirm;
        // Hides cancel; setShowCancel(true) brings it back.
        this.showCancel = false;
        updateViews();
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        updateViews();
    }

    public void setShowCloseButton(boolean showClose) {
        this.showClose = showClose;
        updateViews();
    }

    public void setAutoDismiss(boolean autoDismiss) {
        // No refresh is needed, since the flag is read only on a click.
        this.autoDismiss = autoDismiss;
    }

    /** Gravity of the message text, e.g. Gravity.LEFT for a long message. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        updateViews();
    }

    /** 3 marks the confirm button as the strong action (buying). */
    public void setStyle(int style) {
        this.style = style;
        updateViews();
    }

    public void setCountdownSeconds(int seconds) {
        // Read only in show, so it must be set before show; a later change applies on the next
        // show.
        this.countdownSeconds = seconds;
    }
}
