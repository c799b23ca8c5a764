/*
 * A share action sheet with share-to-friend, share-to-moments and, on phones only, save and cancel
 * entries. Each share entry reports a fixed index: 0 for friend, 1 for moments, 2 for save. The
 * index goes to whichever listener the chosen constructor stored, and the other listener stays
 * null. Share entries leave the dialog open; only cancel dismisses it here, and
 * ShareActionListener receives the dialog so that it can dismiss it.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.util.DeviceUtils;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout wxFriendLayout;
    private LinearLayout wxMomentsLayout;
    private Context context;
    private ShareItemListener shareItemListener;
    private ShareActionListener shareListener;
    private LinearLayout saveLayout;
    private TextView cancelText;


    public ShareDialog(Context context, ShareActionListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.shareListener = listener;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Phones and other devices use different layouts; only the phone layout is expected to
        // contain ll_save and tv_cancel.
        View view = DeviceUtils.isPhone() ? inflater.inflate(R.layout.dialog_share_wx, null) :
                inflater.inflate(R.layout.tab_dialog_share_wx, null);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        wxFriendLayout = findViewById(R.id.ll_share_wxpy);
        wxMomentsLayout = findViewById(R.id.ll_share_wxpyq);
        wxFriendLayout.setOnClickListener(this);
        wxMomentsLayout.setOnClickListener(this);

        // On other devices the save and cancel views are not looked up, so their fields stay null
        // and their cases in onClick are never reached.
        if (DeviceUtils.isPhone()) {
            saveLayout = findViewById(R.id.ll_save);
            cancelText = findViewById(R.id.tv_cancel);
            saveLayout.setOnClickListener(this);
            cancelText.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_share_wxpy:
                // Both listeners are checked because each constructor sets only one of them.
                if (shareItemListener != null) {
                    shareItemListener.onItemSelected(0);
                }
                if (shareListener != null) {
                    shareListener.onShare(this, 0);
                }
                break;
            case R.id.ll_share_wxpyq:
                if (shareItemListener != null) {
                    shareItemListener.onItemSelected(1);
                }
                if (shareListener != null) {
                    shareListener.onShare(this, 1);
                }
                break;
            case R.id.ll_save:
                if (shareItemListener != null) {
                    shareItemListener.onItemSelected(2);
                }
                if (shareListener != null) {
                    shareListener.onShare(this, 2);
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public interface ShareActionListener{
        /**
         * which is 0 for friend, 1 for moments or 2 for save, and the dialog is passed in so that
         * the receiver can close it.
         */
        void onShare(ShareDialog dialog, int which);
    }

    public ShareDialog(Context context, ShareItemListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        shareItemListener = listener;
        init();
    }

    public interface ShareItemListener {
        void onItemSelected(int which);
    }
}
