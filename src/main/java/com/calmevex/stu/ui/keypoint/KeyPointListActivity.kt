/*
 * Builds the key point list screen. It picks phone or tablet layouts, sets the background, back
 * button and title, then shares one KeyPointAdapter with the grid span lookup, the spacing
 * decoration and the RecyclerView. Finally it hands itself, as KeyPointListView, to a
 * KeyPointListPresenter, which observes the view model and pushes loaded items into that adapter.
 * The adapter must be assigned before the lookup, decoration and presenter are created, because
 * each of them reads it.
 */
package com.calmevex.stu.ui.keypoint

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ResourceIds
import app.inject.viewmodel.ViewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.gyf.immersionbar.BarHide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.keypoint.service.KeyPointViewModel
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.StateLayout
import javax.inject.Inject

/**
 * 知识卡列表
 */
class KeyPointListActivity : BaseDaggerActivity(), KeyPointListView {

    /**
     * Supplied by Dagger through BaseDaggerActivity before it is used in onCreate.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var adapter: KeyPointAdapter

    /**
     * Looked up on every access, so it only works after setContentView.
     */
    override val stateLayout: StateLayout
        get() = findViewById(ResourceIds.state_layout)

    override fun getContext(): Context = this

    override fun getLifecycleOwner(): LifecycleOwner = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (DeviceUtils.isPhone()) {
            setContentView(R.layout.key_point_activity_phone)
        } else {
            setContentView(R.layout.key_point_activity_pad)
        }

        // The empty model fails to load, so Glide shows the device-specific error drawable as the
        // background. It is decoded as RGB_565, which takes two bytes per pixel instead of four.
        Glide.with(this)
            .load("")
            .error(
                if (DeviceUtils.isTablet()) R.drawable.start_img_tablet else R.drawable.start_img_phone
            )
            .format(DecodeFormat.PREFER_RGB_565)
            .into(findViewById<ImageView>(ResourceIds.ivBg))
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(ResourceIds.iv_nav_back)) {
            onBackPressed()
        }
        // The title text is written inline as a Unicode escape rather than read from a string
        // resource.
        findViewById<TextView>(ResourceIds.tv_title).text = "\u77e5\u8bc6\u5361\u5217\u8868"

        adapter = if (DeviceUtils.isTablet()) {
            KeyPointAdapter(
                R.layout.key_point_section_title_tablet,
                R.layout.key_point_word_item_tablet,
                R.layout.key_point_sentences_item_tablet
            )
        } else {
            KeyPointAdapter(R.layout.key_point_section_title_tablet,
                R.layout.key_point_word_item_phone,
                R.layout.key_point_sentences_item_phone)
        }

        // Tablets get 4 columns and phones 3. SectionSpanSizeLookup returns the same 4 or 3 for
        // full-width rows, so the two device checks must stay in step.
        val layoutManager = if (DeviceUtils.isTablet()) {
            GridLayoutManager(this, 4)
        } else {
            GridLayoutManager(this, 3)
        }.apply {
            spanSizeLookup = SectionSpanSizeLookup(adapter)
        }

        findViewById<RecyclerView>(ResourceIds.key_point_recycler_view).apply {
            this.layoutManager = layoutManager
            addItemDecoration(
                ItemSpacingDecoration(
                    this@KeyPointListActivity.adapter,
                    this@KeyPointListActivity.resources.displayMetrics.density
                )
            )
            // The adapter is set last, after the layout manager and decoration are in place.
            adapter = this@KeyPointListActivity.adapter
        }
        // A missing extra gives 0, which is still passed to the presenter and loaded.
        val courseDetailId = intent.getLongExtra("courseDetailId", 0L)
        // No reference to the presenter is kept. All its work happens in init, and the observer it
        // registers lives as long as this activity's lifecycle.
        KeyPointListPresenter(courseDetailId, this,
            ViewModelProviders.of(this, viewModelFactory).get(KeyPointViewModel::class.java)
        )
    }


    override fun onResume() {
        super.onResume()
        // Reapplied on every resume so that light status bar text and the hidden navigation bar
        // return after the screen comes back.
        mImmersionBar?.statusBarDarkFont(false)?.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)?.init()
    }

}
