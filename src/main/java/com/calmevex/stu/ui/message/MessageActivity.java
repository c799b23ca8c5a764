/*
 * Message-center screen that loads the student's messages page by page and shows them in a
 * RecyclerView backed by MessageAdapter. initUI picks a tablet or phone layout, wires the list,
 * and triggers the first load; scrolling to the footer triggers the next load. Paging is keyed by
 * lastPushTime, the push time of the last received item, and stops once a page returns fewer than
 * 30 items. Tapping a message opens its link in a web activity and reports a click event; resuming
 * after the first time marks every loaded message read in the adapter.
 */
package com.calmevex.stu.ui.message;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.MsgListBean;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.analytics.TrackEventBuilder;
import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.share.wechat.NavigationHelper;

import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends BaseActivity {

    private RelativeLayout titleBar;
    private ImageView backButton;

    private RecyclerView listView;
    private TextView emptyView;

    /**
     * Paging cursor: 0 means no page has been shown yet, which also decides between replacing and
     * appending results and whether the empty view may appear.
     */
    private long lastPushTime = 0;

    private MessageAdapter adapter;

    /**
     * Once true, loadMessages returns immediately, so no further requests are made for the rest of
     * this activity's life.
     */
    private boolean noMoreData = false;

    /**
     * Lets onResume skip the resume that follows creation, so messages are marked read only on
     * later resumes.
     */
    private boolean firstResume = true;

    /**
     * Builds a tracking event for a message tap; the id is the message's own id, not its list
     * position.
     */
    private void reportMessageClick(int actionId) {
        TrackEventBuilder trackEventBuilder = TrackEventBuilder.obtain();
        trackEventBuilder.setProject("客户端3.10.0");
        trackEventBuilder.setType(1);
        trackEventBuilder.setPageName("消息中心");
        trackEventBuilder.setClickName("消息点击");
        trackEventBuilder.setId(Integer.valueOf(actionId));
        trackEventBuilder.report();
    }

    @Override
    protected void initData() {
        super.initData();

    }

    /**
     * Only swaps to the empty view when nothing has been loaded; if a later page fails or comes
     * back empty, the existing list stays visible.
     */
    private void showEmptyState() {
        if (lastPushTime == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initUI() {
        super.initUI();

        // The tablet check chooses both orientation and layout, and the same check later selects
        // the target web activity and the first-item spacing.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_message);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_message);
        }

        titleBar = (RelativeLayout) findViewById(R.id.rlTitle);
        backButton = (ImageView) findViewById(R.id.ivBack);
        listView = (RecyclerView) findViewById(R.id.rvList);
        emptyView = (TextView) findViewById(R.id.tvNone);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        adapter = new MessageAdapter(this, new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, MsgListBean.DataBean bean) {
                // The analytics event with student and message ids is sent only on phones; tablets
                // send only the report from reportMessageClick.
                if (DeviceUtils.isPhone()) {
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("stuId", "" + AppSettings.getInstance().getStuId());
                    eventMap.put("messageId", bean.getPushMsgInfoId() + "");
                    MobclickAgent.onEvent(MessageActivity.this, "c2_app_Schedule_MessageCenter_MessageEntity", eventMap);
                }

                if (DeviceUtils.isTablet()) {
                    Intent intent = new Intent(MessageActivity.this, TabWebActivity.class);
                    intent.putExtra("isFull", true);
                    intent.putExtra("url", NavigationHelper.addUrlParams(bean.getJumpUrl()));
                    // Both branches use request code 10, and onActivityResult does nothing beyond
                    // the base class, so the returning page is handled only by onResume marking
                    // items read.
                    startActivityForResult(intent, 10);
                } else {
                    Intent intent = new Intent(MessageActivity.this, WebActivity.class);
                    intent.putExtra("url", NavigationHelper.addUrlParams(bean.getJumpUrl()));
                    intent.putExtra("titleStr", bean.getTitle());
                    startActivityForResult(intent, 10);
                }

                reportMessageClick(bean.getId());
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                // The adapter's count includes the footer, so the last visible position equals
                // count - 1 only when the footer is on screen; the child-count check excludes an
                // empty, unlaid-out list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1 && visibleItemCount > 0) {
                    loadMessages();
                }
            }
        });

        if (DeviceUtils.isTablet()) {
            listView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adds 20 dp above the first item only, giving the tablet list a top gap
                    // without affecting spacing between items.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = AppUtils.dpToPx(MessageActivity.this, 20.0);
                    }
                }
            });
        }

        // Loads the first page; lastPushTime is still 0 here, so the response replaces the adapter
        // contents.
        loadMessages();
    }

    public void loadMessages() {
        try {
            if (noMoreData) {
                return;
            }

            showWaitDialog();

            Map<String, Object> map = new HashMap<>();
            // The first request omits pushTimestamp; later requests send the last item's push time
            // so the server returns the page after it.
            if (lastPushTime > 0) {
                map.put("pushTimestamp", lastPushTime);
            }
            map.put("row", 30);

            RetrofitManager.getInstance().getService(StudentApi.class).getMsgList(map).compose(RxSchedulers.observableSchedulers()).subscribe(new ApiObserver<MsgListBean>() {
                @Override
                protected void onSuccess(MsgListBean msgListBean) {
                    hideWaitDialog();

                    if (msgListBean != null && msgListBean.getData() != null) {
                        // A short page marks the end. A page of exactly 30 leaves paging open, so
                        // the next request may come back empty, which then only calls
                        // showEmptyState and leaves the list alone.
                        if (msgListBean.getData().size() < 30) {
                            noMoreData = true;
                        }

                        if (!msgListBean.getData().isEmpty()) {
                            if (lastPushTime == 0) {
                                // The server's current timestamp goes to the adapter with each
                                // page and becomes its reference for labelling dates as today or
                                // yesterday.
                                adapter.replaceItems(msgListBean.getCurrentTimestamp(), msgListBean.getData());
                            } else {
                                adapter.appendItems(msgListBean.getCurrentTimestamp(), msgListBean.getData());
                            }
                            // Takes the last item's push time as the next cursor, which assumes
                            // the server orders each page by push time.
                            lastPushTime = msgListBean.getData().get(msgListBean.getData().size() - 1).getPushTime();
                        } else {
                            showEmptyState();
                        }

                    } else {
                        showEmptyState();
                    }

                }

                @Override
                protected void onError(int code, String message) {
                    hideWaitDialog();
                    ToastUtils.showDefaultToastSafely(MessageActivity.this, "消息加载失败");
                    showEmptyState();
                }

                @Override
                protected void onFailed(int code, String message) {
                    hideWaitDialog();
                    ToastUtils.showDefaultToastSafely(MessageActivity.this, "消息加载失败");
                    showEmptyState();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isTablet()) {
            mImmersionBar.titleBar(titleBar).transparentNavigationBar().init();
        } else {
            mImmersionBar.titleBar(titleBar).statusBarDarkFont(true).navigationBarEnable(false).init();
        }

        if (firstResume) {
            firstResume = false;
        } else {
            if (adapter != null) {
                // Marks read only in local item data; the shown code sends nothing to the server
                // here.
                adapter.markAllRead();
            }
        }
    }

}
