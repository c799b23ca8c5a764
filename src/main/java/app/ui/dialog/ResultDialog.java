/*
 * Shows the award count and sends both ways out to one callback. A tap on the sure button only
 * calls the callback and leaves the dialog open, so the callback's owner must close it. A cancel
 * (back or an outside tap) closes the dialog and also calls the callback.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;

/**
 * Shows the diamonds just won ("+count"). Its button, or a tap outside, hands the dismissal to
 * the callback.
 */
public class ResultDialog extends BaseDialog {

    public interface DialogDismissCallback {
        void onDismiss();
    }

    private final boolean fullScreen;
    private final int count;
    private final DialogDismissCallback callback;

    public ResultDialog(Context context, int count, DialogDismissCallback callback) {
        // The short form is never full screen.
        this(context, false, count, callback);
    }

    /** fullScreen keeps the status bar hidden while the dialog shows. */
    public ResultDialog(Context context, boolean fullScreen, int count, DialogDismissCallback callback) {
        super(context, R.style.CommProgressDialog);
        this.fullScreen = fullScreen;
        this.count = count;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag needs the dialog's window, so it is set only when one exists.
        if (fullScreen && getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.dialog_result);
        ((TextView) findViewById(R.id.tv_award_count)).setText("+" + count);
        findViewById(R.id.tv_sure).setOnClickListener(v -> callback.onDismiss());
        setOnCancelListener(dialog -> callback.onDismiss());
    }
}
