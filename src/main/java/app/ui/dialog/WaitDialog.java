/*
 * Shows a loading dialog that cycles 24 frames on the icon through FrameAnimator, starting on show
 * and pausing on dismiss. Type 1 picks the second layout. Any other type, including 0 from the
 * single-argument constructor, uses the default layout with a circle background behind the icon.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.util.FrameAnimator;
import com.calmevex.stu.util.ResourceUtils;

public class WaitDialog extends BaseDialog {

    private TextView messageText;
    private ImageView waitIcon;
    private FrameAnimator frameAnimator;
    public WaitDialog(Context context) {
        super(context, R.style.CommProgressDialog);
        setupLayout(0);
    }

    public WaitDialog(Context context,int type){
        super(context, R.style.CommProgressDialog);
        setupLayout(type);
    }

    private void setupLayout(int type){
        if(type == 1){
            setContentView(R.layout.wait_dialog_style2);
            // Both layouts must provide the same icon and message ids, since the lookups are
            // identical.
            waitIcon = findViewById(R.id.ImageView_png);
            messageText = findViewById(R.id.tvWaitMsg);
        }else{
            setContentView(R.layout.wait_dialog);
            waitIcon = findViewById(R.id.ImageView_png);
            messageText = findViewById(R.id.tvWaitMsg);
        }


        if(type != 1){
            RelativeLayout bgLayout = findViewById(R.id.rlSVGAImageView);
            bgLayout.setBackgroundResource(R.drawable.bobi_circle_bg);
        }

        int[] waitIconImgArr = new int[24];

        // Frames are looked up by name, loading_0 to loading_23, so their order in the array is
        // the display order.
        for(int i=0;i<24;i++){
            waitIconImgArr[i] = ResourceUtils.getDrawableResId("loading_"+i);
        }

        frameAnimator = new FrameAnimator(waitIcon,waitIconImgArr,40,true,false);
    }

    public void setMessage(String msg){
        // Setting a message also makes the text view visible. messageText is null only if the
        // layout lacks that id.
        if(messageText != null){
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(msg);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // The animator is paused after the window closes. An exception from either step is
            // printed instead of thrown.
            frameAnimator.pause();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void show() {
        try {
            super.show();
            frameAnimator.start();;
        }catch(Exception e){
            e.printStackTrace();
        }


    }


}
