/*
 * Shows the phone message list and pages through it. initData creates MessageListViewModel from
 * the injected factory, starts observing, shows the wait dialog and calls refresh() for the first
 * page. Each list emitted by messages is merged into MessageAdapter, and reaching the bottom while
 * idle calls refresh() again. firstLoad and noMore are shared by the observer, the scroll listener
 * and onResume. The observer and the scroll listener both use mNewMessageAdapterPhone, so
 * initRecyclerView must have run before messages emits.
 */
package com.calmevex.stu.ui.message

import android.graphics.Rect
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.inject.viewmodel.ViewModelFactory
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.bean.MessageBean
import com.calmevex.stu.ui.message.adapter.MessageAdapter
import com.calmevex.stu.ui.message.viewmodel.MessageListViewModel
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.widget.CommonTitleBar
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_new_message_phone.*

class NewMessageActivityPhone : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var mViewModel: MessageListViewModel
    private lateinit var mNewMessageAdapterPhone: MessageAdapter
    // Becomes true once a received page is shorter than 30 items. It stops the scroll listener
    // from asking for more.
    private var noMore = false
    // Stays true until the first non-empty page arrives. While it is true, an empty page shows the
    // empty view and onResume skips markAllRead.
    private var firstLoad = true

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        mNewMessageAdapterPhone = MessageAdapter(this)
        rv_message.layoutManager = LinearLayoutManager(this)
        rv_message.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildLayoutPosition(view)
                // When the list has a single item, position 0 is also itemCount - 1, so the first
                // branch wins: that item gets only the 40dp bottom gap and no 20dp top gap.
                when (position) {
                    mNewMessageAdapterPhone.itemCount - 1 -> {
                        outRect.bottom = AppUtils.dipToPx(40)
                    }
                    0 -> {
                        outRect.top = AppUtils.dipToPx(20)
                        outRect.bottom = AppUtils.dipToPx(8)
                    }
                    else -> {
                        outRect.bottom = AppUtils.dipToPx(8)
                    }
                }
            }
        })
        rv_message.adapter = mNewMessageAdapterPhone
        rv_message.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val totalItemCount = recyclerView.adapter!!.itemCount
                val lastVisibleItemPosition = layoutManager!!.findLastVisibleItemPosition()
                val visibleItemCount = recyclerView.childCount
                // Requests more only when all of these hold: scrolling has stopped, the last item
                // is visible, at least one child is shown, and noMore is false. A fling that is
                // still settling does not trigger a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItemPosition == totalItemCount - 1
                    && visibleItemCount > 0
                    && !noMore
                ) {
                    mViewModel.refresh()
                }
            }
        })
    }

    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_new_message_phone)
        titleBar.setOnTitleBarListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onBackClick(view: View) {
                onBackPressed()
            }

        })
        initRecyclerView()
    }

    private fun observeData() {
        mViewModel.timestamp.observe(this, Observer { t ->
            mNewMessageAdapterPhone.nowTime = t
        })
        mViewModel.messages.observe(this, Observer { t ->
            hideWaitDialog()
            // An empty first result shows tv_none, hides the list and returns without touching the
            // adapter. firstLoad stays true, so a later non-empty result still runs this check.
            if (firstLoad) {
                if (t.isEmpty()) {
                    tv_none.visibility = View.VISIBLE
                    rv_message.visibility = View.GONE
                    return@Observer
                } else {
                    firstLoad = false
                }
            }
            // For example, a 30-item page leaves noMore false and more can load. A 12-item page
            // sets it true and appends the NO_MORE footer.
            noMore = t.size < 30
            // The first page replaces the adapter data. Later pages go through appendData, which
            // skips beans whose id is already shown.
            if (mNewMessageAdapterPhone.data.size == 0) {
                mNewMessageAdapterPhone.setNewData(t)
            } else {
                mNewMessageAdapterPhone.appendData(t)
            }
            if (noMore) {
                val bean = MessageBean()
                bean.itemType = MessageBean.NO_MORE
                mNewMessageAdapterPhone.appendData(listOf(bean))
            }
        })
    }

    override fun initData() {
        super.initData()
        mViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(MessageListViewModel::class.java)
        observeData()
        showWaitDialog()
        mViewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        mImmersionBar.titleBar(titleBar)
            .statusBarDarkFont(true)
            .navigationBarEnable(false)
            .init()
        // Runs only after data has loaded. It marks every bean held by the adapter as read
        // locally, which switches the detail button to the read color on rebind.
        if (!firstLoad) {
            mNewMessageAdapterPhone.markAllRead()
        }
    }
}
