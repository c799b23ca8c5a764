/*
 * Lets the user pick one of up to three class time spans for a course and submit the change.
 * initData reads courseId from the intent and calls loadSchedSpans. That load's success handler
 * stores the span list and fills the phone or tablet item views chosen in initUI, preselecting the
 * span flagged isCurrent. Tapping an item sets selectedSpan, and the commit button asks for
 * confirmation in a dialog before calling submitSpanChange. A successful submit shows a result
 * toast and closes the screen, while failure code 80010010 opens a second dialog that resubmits
 * with the force flag set. Two boolean flags block a second request of each kind while one is
 * running.
 */
package com.calmevex.stu.ui.lesson.xkb;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.SchedSpanConfirmResultBean;
import com.calmevex.stu.bean.XKBSchedSpanResultBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;

import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XKBChangeTimeActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView lineImage;
    private TextView messageText;
    private TextView titleText;
    private TextView tipText;
    private TextView commitButton;
    private LinearLayout timeItemOne;
    private LinearLayout timeItemTwo;
    private LinearLayout timeItemThree;

    private RelativeLayout titleLayout;
    /**
     * Set only by a successful load with at least one entry. The item click handlers read indexes
     * 0, 1 and 2 directly, and the bind methods hide any item past the list size.
     */
    private ArrayList<XKBSchedSpanResultBean.schedSpan> schedSpanList;
    /**
     * The span the commit button submits. Binding sets it to the isCurrent span and each item tap
     * replaces it; while it is null the commit tap does nothing.
     */
    private XKBSchedSpanResultBean.schedSpan selectedSpan;

    /**
     * Rebuilt on every commit tap, and an instance already showing is dismissed first, so this
     * field never leaves two confirm dialogs on screen.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Built only after the update request fails with code 80010010; it follows the same
     * dismiss-then-rebuild rule as confirmDialog.
     */
    private ConfirmDialog groupWarningDialog;

    /**
     * True means a load may start. loadSchedSpans clears it before the request, and every callback
     * and the catch block set it back, so overlapping calls are skipped rather than queued.
     */
    private boolean isLoadingSpans = true;
    /**
     * Same guard for submitSpanChange: false while an update request is in flight, so repeat
     * confirms are dropped.
     */
    private boolean isSubmitting = true;

    /**
     * Defaults to 0 when the intent carries no courseId extra, and is sent with both the load and
     * the update request.
     */
    private long courseId = 0L;

    @Override
    protected void initData() {
        super.initData();
        // Has to be read before loadSchedSpans runs, because that call copies courseId into the
        // request parameters.
        courseId = getIntent().getLongExtra("courseId", 0L);
        loadSchedSpans();
    }

    /**
     * Binds the portrait layout's views and wires the click handlers. The phone variant marks the
     * chosen item by toggling the visibility of its ImageView_select child.
     */
    @Override
    public void initPhoneView() {
        super.initPhoneView();
        titleLayout = findViewById(R.id.rlTitle);
        backButton = findViewById(R.id.ImageView_back);
        titleText = findViewById(R.id.TextView);
        commitButton = findViewById(R.id.TextView_commit);
        timeItemOne = findViewById(R.id.ngk_time_item_one);
        timeItemTwo = findViewById(R.id.ngk_time_item_two);
        timeItemThree = findViewById(R.id.ngk_time_item_three);
        messageText = findViewById(R.id.TextView_msg);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A commit before binding has marked an isCurrent span, or before any item tap, is
                // ignored.
                if (selectedSpan == null) {
                    return;
                }
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                // The prompt is the localized confirm text followed by the span's value.
                // Confirming submits with force flag 0, and the flag becomes 1 only through the
                // group warning dialog.
                confirmDialog = new ConfirmDialog(XKBChangeTimeActivity.this,
                        getResources().getString(R.string.text_ngk_time_change_sure) +
                                selectedSpan.value,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                confirmDialog.dismiss();
                                // selectedSpan is read when the user confirms, not when the dialog
                                // opened, so the submitted id is whatever is selected at that
                                // moment.
                                submitSpanChange(selectedSpan.id, 0);
                            }

                            @Override
                            public void onCancel() {
                                confirmDialog.dismiss();
                            }
                        });
                confirmDialog.show();
            }
        });

        // Each item tap stores the matching list entry and shows the check mark on that item
        // alone. The three handlers differ only in the index and in which item is made VISIBLE.
        timeItemOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSpan = schedSpanList.get(0);
                timeItemOne.findViewById(R.id.ImageView_select).setVisibility(View.VISIBLE);
                timeItemTwo.findViewById(R.id.ImageView_select).setVisibility(View.INVISIBLE);
                timeItemThree.findViewById(R.id.ImageView_select).setVisibility(View.INVISIBLE);
            }
        });

        timeItemTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSpan = schedSpanList.get(1);
                timeItemOne.findViewById(R.id.ImageView_select).setVisibility(View.INVISIBLE);
                timeItemTwo.findViewById(R.id.ImageView_select).setVisibility(View.VISIBLE);
                timeItemThree.findViewById(R.id.ImageView_select).setVisibility(View.INVISIBLE);
            }
        });

        timeItemThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSpan = schedSpanList.get(2);
                timeItemOne.findViewById(R.id.ImageView_select).setVisibility(View.INVISIBLE);
                timeItemTwo.findViewById(R.id.ImageView_select).setVisibility(View.INVISIBLE);
                timeItemThree.findViewById(R.id.ImageView_select).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Wires the same handlers for the landscape layout, which has no title or message text but
     * does bind the divider line and tip text. Selection is shown by swapping the ImageView_select
     * background between the select and unselect drawables instead of toggling visibility.
     */
    @Override
    public void initTabletView() {
        super.initTabletView();
        backButton = findViewById(R.id.ImageView_back);
        commitButton = findViewById(R.id.TextView_commit);
        timeItemOne = findViewById(R.id.ngk_time_item_one);
        timeItemTwo = findViewById(R.id.ngk_time_item_two);
        timeItemThree = findViewById(R.id.ngk_time_item_three);
        lineImage = findViewById(R.id.ImageView_line);
        tipText = findViewById(R.id.TextView_2);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Matches the phone commit handler: it is ignored without a selection, keeps one confirm
        // dialog at a time and submits with force flag 0.
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedSpan == null) {
                    return;
                }
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                confirmDialog = new ConfirmDialog(XKBChangeTimeActivity.this,
                        getResources().getString(R.string.text_ngk_time_change_sure) +
                                selectedSpan.value,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                confirmDialog.dismiss();
                                submitSpanChange(selectedSpan.id, 0);
                            }

                            @Override
                            public void onCancel() {
                                confirmDialog.dismiss();
                            }
                        });
                confirmDialog.show();
            }
        });

        // Setting the background on all three items on every tap keeps exactly one item drawn with
        // the select drawable.
        timeItemOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSpan = schedSpanList.get(0);
                timeItemOne.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_select));
                timeItemTwo.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_unselect));
                timeItemThree.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_unselect));
            }
        });

        timeItemTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSpan = schedSpanList.get(1);
                timeItemOne.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_unselect));
                timeItemTwo.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_select));
                timeItemThree.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_unselect));
            }
        });

        timeItemThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSpan = schedSpanList.get(2);
                timeItemOne.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_unselect));
                timeItemTwo.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_unselect));
                timeItemThree.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_select));
            }
        });
    }

    /**
     * Picks orientation, layout and view setup by device type. The bind methods and onResume
     * repeat the DeviceUtils.isTablet check, and the two checks have to agree, because tipText and
     * lineImage are set only on tablets and titleText, messageText and titleLayout only on phones.
     */
    @Override
    protected void initUI() {
        super.initUI();
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.xkb_change_time_pad_activity);
            initTabletView();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.xkb_change_time_activity);
            initPhoneView();
        }
    }

    /**
     * Fetches the spans for courseId and binds them. The guard flag is cleared before the request
     * and restored in the success, error and failure callbacks and in the catch block, so a later
     * call can run again whatever the outcome.
     */
    public void loadSchedSpans() {
        if (isLoadingSpans) {
            isLoadingSpans = false;
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("courseId", courseId);
                RetrofitManager.getInstance().create(StudentApi.class)
                        .getSchedSpan(params)
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new ApiObserver<XKBSchedSpanResultBean>() {
                            @Override
                            protected void onSuccess(XKBSchedSpanResultBean xkbSchedSpanResultBean) {
                                isLoadingSpans = true;
                                // When data is null or the list is empty, the views stay as laid
                                // out and selectedSpan stays unset, so the commit button keeps
                                // doing nothing.
                                if (xkbSchedSpanResultBean.data != null && xkbSchedSpanResultBean.data.schedSpanList.size() > 0) {
                                    schedSpanList = xkbSchedSpanResultBean.data.schedSpanList;
                                    // Each branch binds its own item views and then writes the
                                    // change rule into the text view that exists only in that
                                    // layout, tipText on tablets and messageText on phones.
                                    if (DeviceUtils.isTablet()) {
                                        bindTabletSpanViews();
                                        // changeValidDivisionTime is passed twice, once for each
                                        // %s in the format string; the phone branch below does the
                                        // same.
                                        tipText.setText(String.format("\u6bcf\u5929%s\u524d\u5207\u6362\u5f53\u5929\u751f\u6548\uff0c%s\u540e\u6b21\u65e5\u751f\u6548",
                                                xkbSchedSpanResultBean.data.changeValidDivisionTime, xkbSchedSpanResultBean.data.changeValidDivisionTime));
                                    } else {
                                        bindPhoneSpanViews();
                                        messageText.setText(String.format("操作说明\n1、确定更改后，你的上课时间将被调整，请谨慎操作。\n2、每天%s前更改上课时间，当日生效；%s后更改上课时间，将于次日生效。",
                                                xkbSchedSpanResultBean.data.changeValidDivisionTime, xkbSchedSpanResultBean.data.changeValidDivisionTime));
                                    }
                                }
                            }

                            @Override
                            protected void onError(int i, String s) {
                                // An error only restores the flag and shows nothing, whereas a
                                // failure also shows the server message as a toast.
                                isLoadingSpans = true;
                            }

                            @Override
                            protected void onFailed(int i, String s) {
                                isLoadingSpans = true;
                                ToastUtils.showDefaultToastSafely(XKBChangeTimeActivity.this, s);
                            }
                        });
            } catch (Exception e) {
                isLoadingSpans = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Configures the status and navigation bars through BaseActivity's mImmersionBar. Tablets get
     * a transparent navigation bar; phones pass titleLayout as the title bar and turn off
     * navigation bar handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isTablet()) {
            mImmersionBar.transparentNavigationBar().init();
        } else {
            mImmersionBar.titleBar(titleLayout)
                    .navigationBarEnable(false)
                    .init();
        }
    }

    /**
     * Writes each span's value plus a suffix into items 0 to 2 by index, and shows the
     * TextView_now label and check mark on every span whose isCurrent is 1. The last such span
     * becomes selectedSpan, and spans past the third are skipped by the switch. Example: with two
     * spans where only the second has isCurrent 1, item one gets text only, item two gets text,
     * label and check, and item three is hidden below.
     */
    public void bindPhoneSpanViews() {
        boolean isSelected;
        for (int i = 0; i < schedSpanList.size(); i++) {
            isSelected = false;
            if (schedSpanList.get(i).isCurrent == 1) {
                isSelected = true;
                selectedSpan = schedSpanList.get(i);
            }
            switch (i) {
                case 0:
                    ((TextView) timeItemOne.findViewById(R.id.TextView_time)).setText(schedSpanList.get(i).value + "上课");
                    if (isSelected) {
                        timeItemOne.findViewById(R.id.TextView_now).setVisibility(View.VISIBLE);
                        timeItemOne.findViewById(R.id.ImageView_select).setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    ((TextView) timeItemTwo.findViewById(R.id.TextView_time)).setText(schedSpanList.get(i).value + "上课");
                    if (isSelected) {
                        timeItemTwo.findViewById(R.id.TextView_now).setVisibility(View.VISIBLE);
                        timeItemTwo.findViewById(R.id.ImageView_select).setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    ((TextView) timeItemThree.findViewById(R.id.TextView_time)).setText(schedSpanList.get(i).value + "上课");
                    if (isSelected) {
                        timeItemThree.findViewById(R.id.TextView_now).setVisibility(View.VISIBLE);
                        timeItemThree.findViewById(R.id.ImageView_select).setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        // Exactly two spans hides item three. The title bottom margin becomes 28dp instead of 8dp.
        // Any other count shows one item per span, up to three.
        if (schedSpanList.size() == 2) {
            // if only two time items available
            timeItemOne.setVisibility(View.VISIBLE);
            timeItemTwo.setVisibility(View.VISIBLE);
            timeItemThree.setVisibility(View.GONE);
            // The cast requires titleText's parent to be a LinearLayout and throws
            // ClassCastException otherwise. The left and top margins are 29dp and 5dp in both
            // branches, converted to pixels by AppUtils.dpToPx.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            layoutParams.setMargins(AppUtils.dpToPx(this, 29.0), AppUtils.dpToPx(this, 5.0), 0, AppUtils.dpToPx(this, 28.0));
            titleText.setLayoutParams(layoutParams);
        } else {
            // otherwise show one time item per span, up to three
            timeItemOne.setVisibility(View.VISIBLE);
            timeItemTwo.setVisibility(schedSpanList.size() > 1 ? View.VISIBLE : View.GONE);
            timeItemThree.setVisibility(schedSpanList.size() > 2 ? View.VISIBLE : View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            layoutParams.setMargins(AppUtils.dpToPx(this, 29.0), AppUtils.dpToPx(this, 5.0), 0, AppUtils.dpToPx(this, 8.0));
            titleText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Tablet counterpart of the phone binder, with the same text and isCurrent handling. The
     * current item's ImageView_select gets the select drawable, and the divider lineImage is shown
     * exactly when the third item is.
     */
    public void bindTabletSpanViews() {
        boolean isSelected;
        for (int i = 0; i < schedSpanList.size(); i++) {
            isSelected = false;
            if (schedSpanList.get(i).isCurrent == 1) {
                isSelected = true;
                selectedSpan = schedSpanList.get(i);
            }
            switch (i) {
                case 0:
                    ((TextView) timeItemOne.findViewById(R.id.TextView_time)).setText(schedSpanList.get(i).value + "上课");
                    if (isSelected) {
                        timeItemOne.findViewById(R.id.TextView_now).setVisibility(View.VISIBLE);
                        timeItemOne.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_select));
                    }
                    break;
                case 1:
                    ((TextView) timeItemTwo.findViewById(R.id.TextView_time)).setText(schedSpanList.get(i).value + "上课");
                    if (isSelected) {
                        timeItemTwo.findViewById(R.id.TextView_now).setVisibility(View.VISIBLE);
                        timeItemTwo.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_select));
                    }
                    break;
                case 2:
                    ((TextView) timeItemThree.findViewById(R.id.TextView_time)).setText(schedSpanList.get(i).value + "上课");
                    if (isSelected) {
                        timeItemThree.findViewById(R.id.TextView_now).setVisibility(View.VISIBLE);
                        timeItemThree.findViewById(R.id.ImageView_select).setBackground(getResources().getDrawable(R.drawable.xkb_change_time_pad_item_select));
                    }
                    break;
            }
        }
        // Unlike the phone binder, this method adjusts no margins.
        if (schedSpanList.size() == 2) {
            // if only two time items available
            timeItemOne.setVisibility(View.VISIBLE);
            timeItemTwo.setVisibility(View.VISIBLE);
            lineImage.setVisibility(View.GONE);
            timeItemThree.setVisibility(View.GONE);
        } else {
            // otherwise show one time item per span, up to three
            timeItemOne.setVisibility(View.VISIBLE);
            timeItemTwo.setVisibility(schedSpanList.size() > 1 ? View.VISIBLE : View.GONE);
            lineImage.setVisibility(schedSpanList.size() > 2 ? View.VISIBLE : View.GONE);
            timeItemThree.setVisibility(schedSpanList.size() > 2 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called only from submitSpanChange's failure callback. onFailed restores isSubmitting before
     * this dialog opens, so the resubmit with force flag 1 is not blocked by the guard.
     */
    public void showGroupWarningDialog() {
        if (groupWarningDialog != null && groupWarningDialog.isShowing()) {
            groupWarningDialog.dismiss();
        }
        groupWarningDialog = new ConfirmDialog(XKBChangeTimeActivity.this,
                "你有未开始的课程正在组队中，如果切换上课时间，生效后将会离开组队，是否确认要切换上课时间",
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The request is started before the dialog is dismissed, the reverse of
                        // the commit dialog's order; the id again comes from the current
                        // selectedSpan.
                        submitSpanChange(selectedSpan.id, 1);
                        groupWarningDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        groupWarningDialog.dismiss();
                    }
                });
        groupWarningDialog.show();
    }

    /**
     * Posts id, ifForceUpdate and courseId as a JSON body. confirmWarning is 0 from the commit
     * dialog and 1 from the group warning dialog. A JSONException from put lands in the catch
     * block, which restores the guard flag.
     */
    public void submitSpanChange(long spanId, int confirmWarning) {
        if (isSubmitting) {
            isSubmitting = false;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", spanId);
                jsonObject.put("ifForceUpdate", confirmWarning);
                jsonObject.put("courseId", courseId);
                // The span is captured when the request is sent, so the success toast uses the
                // name of the span that was submitted.
                final XKBSchedSpanResultBean.schedSpan submittedSpan = selectedSpan;
                RetrofitManager.getInstance().create(StudentApi.class)
                        .updateSchedSpan(RetrofitManager.toRequestBody(jsonObject))
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new ApiObserver<SchedSpanConfirmResultBean>() {
                            @Override
                            protected void onSuccess(SchedSpanConfirmResultBean schedSpanConfirmResultBean) {
                                // A success with null data restores the flag but neither toasts
                                // nor finishes, which leaves the screen open for another try.
                                isSubmitting = true;
                                if (schedSpanConfirmResultBean.data != null) {
                                    // effectState selects the toast: 1 names the submitted span,
                                    // while 2 and any other value each show a fixed message. Every
                                    // non-null result then closes the screen.
                                    if (schedSpanConfirmResultBean.data.effectState == 1) {
                                        // The span is captured when the request is sent, so a tap
                                        // on another item while it runs does not change the name
                                        // shown here.
                                        ToastUtils.showDefaultToastSafely(XKBChangeTimeActivity.this, "上课时间已调整为" + submittedSpan.value);
                                    } else if (schedSpanConfirmResultBean.data.effectState == 2) {
                                        ToastUtils.showDefaultToastSafely(XKBChangeTimeActivity.this, "已更改至该时间，明日生效");
                                    } else {
                                        ToastUtils.showDefaultToastSafely(XKBChangeTimeActivity.this, "设置成功，明日0点生效");
                                    }
                                    finish();
                                }
                            }

                            @Override
                            protected void onError(int i, String s) {
                                isSubmitting = true;
                            }

                            @Override
                            protected void onFailed(int i, String s) {
                                isSubmitting = true;
                                // Only this failure code opens the group warning dialog. Any other
                                // failure shows the server message as a short toast.
                                if (i == 80010010) {
                                    showGroupWarningDialog();
                                } else {
                                    ToastUtils.showToastSafely(XKBChangeTimeActivity.this, s, Toast.LENGTH_SHORT);
                                }
                            }
                        });
            } catch (Exception e) {
                isSubmitting = true;
                e.printStackTrace();
            }
        }
    }
}
