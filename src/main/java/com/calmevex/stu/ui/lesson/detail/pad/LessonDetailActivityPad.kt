/*
 * Shows the tablet lesson detail screen: it reads the course type and tag type from the intent,
 * decodes a matching background, and wires a fixed, non-scrolling section bar to
 * LessonSectionViewModel. The view model's section list feeds SectionBarAdapter. Its current index
 * drives both the bar highlight and which section fragment is shown in the container; each
 * fragment is created once per tag and then hidden or shown. The presenter is bound only after the
 * observers are set up. The view model is published to InstanceCache from onCreate until
 * onDestroy. Each onResume submits a study record and, after a successful WeChat share, runs the
 * presenter's pending action.
 */
package com.calmevex.stu.ui.lesson.detail.pad

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.share.wechat.InstanceCache
import app.inject.viewmodel.ViewModelFactory
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.lesson.detail.action.LessonDetailObserver
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.detail.pad.factory.ItemType
import com.calmevex.stu.ui.lesson.detail.pad.factory.LessonItem
import com.calmevex.stu.ui.lesson.detail.pad.factory.LessonSectionViewModel
import com.calmevex.stu.ui.lesson.detail.pad.factory.MultiSectionItem
import com.calmevex.stu.ui.lesson.detail.pad.factory.SingleSectionItem
import com.calmevex.stu.ui.lesson.detail.pad.section.LessonContentSectionFragment
import com.calmevex.stu.ui.lesson.detail.pad.section.MultiSectionFragment
import com.calmevex.stu.ui.lesson.detail.pad.section.PadSectionFragment
import com.calmevex.stu.ui.lesson.detail.pad.section.ReportSectionFragment
import com.calmevex.stu.ui.lesson.detail.pad.section.SingleSectionFragment
import com.calmevex.stu.util.CloudAnimUtil
import com.calmevex.stu.util.CountFormatter
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.wxapi.WXEntryActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.lesson_detail_activity_pad.*

class LessonDetailActivityPad : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var sectionBarAdapter: SectionBarAdapter

    private lateinit var viewModel: LessonSectionViewModel

    private val presenter = LessonDetailObserver()

    // Keyed by course type and used only when courseTagType is 0; types outside 0..7 fall back to
    // the ngk drawable in loadBackground.
    private val primaryBackgrounds = mapOf(
        0 to R.drawable.course_detail_bg_ngk_tablet,
        1 to R.drawable.course_detail_bg_mit_tablet,
        2 to R.drawable.course_detail_bg_phc_tablet,
        3 to R.drawable.course_detail_bg_pu_tablet,
        4 to R.drawable.course_detail_bg_phc_tablet,
        5 to R.drawable.course_detail_bg_acc_tablet,
        6 to R.drawable.course_detail_bg_acc_tablet,
        7 to R.drawable.course_detail_bg_ngk_tablet
    )

    // Used for every nonzero tag type; only course types 0 and 5 have entries, so type 3 with tag
    // type 1 falls back to ngk.
    private val secondaryBackgrounds = mapOf(
        0 to R.drawable.course_detail_bg_xkb_tablet,
        5 to R.drawable.course_detail_bg_acc_tablet
    )

    // Picks the background for the course type (tag type 0 uses the primary set) and decodes it as RGB_565
    private fun loadBackground(courseType: Int, courseTagType: Int): Bitmap {
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory of
        // this full-screen bitmap but drops alpha.
        val opts = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.RGB_565
        }
        val resId = if (courseTagType == 0)
            primaryBackgrounds[courseType] ?: R.drawable.course_detail_bg_ngk_tablet
        else
            secondaryBackgrounds[courseType] ?: R.drawable.course_detail_bg_ngk_tablet
        return BitmapFactory.decodeResource(resources, resId, opts)
    }

    private fun observeViewModel() {
        // A new list goes through setSections, which clears the selection; the highlight returns
        // only when getCurrentIndex emits again.
        viewModel.getLessonSectionList().observe(this, Observer {
            sectionBarAdapter.setSections(it)
        })

        viewModel.getCurrentIndex().observe(this, Observer { index ->
            val prevPosition = sectionBarAdapter.getSelectedPosition()
            sectionBarAdapter.updateSelection(index)

            // old is null on the first selection or after setSections reset the selection; index
            // must lie inside the current list, because List.get throws otherwise.
            val old = prevPosition?.let { sectionBarAdapter.getSections()?.get(it) }
            val new = sectionBarAdapter.getSections()?.get(index)
            replaceSectionFragment(old, prevPosition, new, index)
        })

        viewModel.getLessonClickable().observe(this) {
            iv_mvp.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.getCurrentAwardCnt().observe(this) {
            // A count of zero or less hides the diamond badge instead of showing "0".
            if (it > 0) {
                tv_diamond_count.visibility = View.VISIBLE
                tv_diamond_count.text = CountFormatter.formatCount(it.toLong())
            } else {
                tv_diamond_count.visibility = View.GONE
            }
        }

    }

    private fun bindPresenter() {
        // Needs viewModel to be assigned already, which is why it runs after observeViewModel at
        // the end of onCreate.
        registerToastLiveData(viewModel)
        presenter.bind(this, viewModel)
        // When the extra is absent, source is null.
        val source = intent.getStringExtra("COURSE_LEVEL_UNIT_ITEM_INDEX")
        presenter.source = source
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val courseType = intent.getIntExtra("courseType", 0)
        val courseTagType = intent.getIntExtra("courseTagType", 0)

        // Obtained before the adapter and observers are created, because both take this instance.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LessonSectionViewModel::class.java)
        setContentView(R.layout.lesson_detail_activity_pad)
        CloudAnimUtil.playCloudEnterAnim(this, intent, null)

        val courseBG = findViewById<ImageView>(R.id.iv_course_background)
        courseBG.setImageBitmap(loadBackground(courseType, courseTagType))

        iv_nav_back.setDebouncedClick { onBackPressed() }

        // Both scroll directions are disabled so the bar stays fixed; SectionSpacingDecoration
        // sizes the gaps so that six items fit.
        val layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollHorizontally() = false
            override fun canScrollVertically() = false
        }

        rv_section_bar.layoutManager = layoutManager
        rv_section_bar.addItemDecoration(SectionSpacingDecoration(this))

        // Gets the same course type and tag type as the background, so the button drawable matches
        // it.
        sectionBarAdapter = SectionBarAdapter(viewModel, courseType, courseTagType)
        rv_section_bar.adapter = sectionBarAdapter

        mImmersionBar.transparentBar().init()

        observeViewModel()
        bindPresenter()

        // Shared under this key while the activity lives; onDestroy removes it before calling
        // super.
        InstanceCache.put("detailVmPad", viewModel)
    }

    override fun onDestroy() {
        InstanceCache.remove("detailVmPad")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The extras are read again on every resume; courseDetailId is -1 when missing, and
        // classSchId is null when absent rather than 0.
        val courseType = intent.getIntExtra("courseType", 0)
        val courseDetailId = intent.getLongExtra("courseDetailId", -1)
        val classSchId =  if (intent.hasExtra("classSchId")) intent.getLongExtra("classSchId", 0L) else null
        viewModel.submitStudyRecord(courseType, courseDetailId, classSchId)
        // The static flag is reset before the pending action runs, so each successful share
        // triggers it at most once.
        if(WXEntryActivity.WXShareSuccess){
            WXEntryActivity.WXShareSuccess = false
            presenter.runPendingAction()
        }
    }

    private fun replaceSectionFragment(
        oldSection: LessonItem?,
        oldIndex: Int?,
        newSection: LessonItem?,
        newIndex: Int
    ) {
        // One transaction hides the old fragment and shows or adds the new one, so both changes
        // are committed together.
        val tr = supportFragmentManager.beginTransaction()

        if (null != oldSection) {
            // Tags join the item type and the position with an underscore, so every position keeps
            // its own fragment.
            val fragment = supportFragmentManager
                    .findFragmentByTag("${oldSection.itemType}_$oldIndex")
            if (null != fragment) tr.hide(fragment)
        }


        if (null != newSection) {
            val tag = "${newSection.itemType}_$newIndex"
            var fragment: Fragment? = supportFragmentManager
                    .findFragmentByTag(tag)
            // An existing fragment is reused by showing it; otherwise a new one is added under the
            // tag. If createSectionFragment returns null, the section gets no fragment.
            if (fragment is PadSectionFragment) {
                tr.show(fragment)
            } else {
                fragment = createSectionFragment(newSection)
                if (null != fragment) tr.add(R.id.cv_section_container, fragment, tag)
            }
            // Called on every selection, reused fragments included, so they always receive the
            // current section.
            if (fragment is PadSectionFragment) {
                fragment.observeToastEvents(viewModel)
                fragment.setSection(newSection)
            }
        }

        tr.commit()
    }

    private fun createSectionFragment(section: LessonItem): PadSectionFragment? {
        // MultiSectionItem is checked first, whatever its item type.
        return if (section is MultiSectionItem) {
            MultiSectionFragment()
        } else {
            when (section.itemType) {
                ItemType.SINGLE -> {
                    // A SINGLE item whose inner section type equals the SystemReport code gets the
                    // report fragment; item types other than SINGLE and LESSON_CONTENT get null.
                    if (section is SingleSectionItem && section.section.section.type == SectionType.SystemReport.code) {
                        ReportSectionFragment()
                    } else SingleSectionFragment();
                }

                ItemType.LESSON_CONTENT -> LessonContentSectionFragment()
                else -> null
            }
        }
    }
}
