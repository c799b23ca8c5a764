/*
 * Shows a unit-test screen with a test card and a mistake-analysis card, and each card opens a
 * list of pages in SystemSectionActivity. initUI inflates a phone or tablet layout and reads the
 * intent extras. initData builds the view model, sets up the click handlers and an observer, and
 * reads the section id, and onResume reloads data for that id. Loaded results go from the view
 * model's LiveData into the bean held in the companion. That bean sets the card badges and the
 * score, and each click handler reads it back to choose which URL to build. buildSectionList turns
 * a URL into a page list and adds a second test page after a report page.
 */
package com.calmevex.stu.ui.lesson.acc

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.bean.ACCLessonUnitTestBean
import com.calmevex.stu.ui.lesson.acc.detail.AccUnitTestViewModel
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import app.analytics.TrackEventBuilder
import app.analytics2.EventBuilder
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import app.core.common.log.Logger
import java.util.ArrayList
import javax.inject.Inject

/**
 * initUI must run before initData, because initData reads the views that initUI assigns. initData
 * must run before onResume, which uses viewModel and sectionId.
 */
class ACCUnitTestActivity : BaseDaggerActivity() {

    /**
     * Provided by Dagger injection. initData passes it to ViewModelProviders to create or reuse
     * the view model.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var viewModel: AccUnitTestViewModel
    /**
     * Read from the courseSectionId extra at the end of initData and sent by loadData as the
     * sectionId parameter. It stays 0 if the extra is absent.
     */
    private var sectionId: Int = 0
    private lateinit var backImage: ImageView
    private lateinit var unitTestLayout: ConstraintLayout
    private lateinit var checkWrongLayout: ConstraintLayout
    private lateinit var checkWrongImage: ImageView
    private lateinit var unitTestImage: ImageView
    private lateinit var rootBackgroundImage: ImageView
    private lateinit var doTestAgainButton: Button
    /**
     * Used only in phone analytics events. It is empty when the level_unit extra is absent.
     */
    private var levelUnit: String = ""
    /**
     * Used only as the tracking id in the non-ACX test-card click, where it is narrowed with
     * toInt.
     */
    private var unitId: Long = 0
    /**
     * Picks the ACX or ACC analytics event names. On the test card it also decides whether the
     * tracking event is reported.
     */
    private var isFromAcx = false


    override fun initUI() {
        super.initUI()
        // The layout depends on the device type, so both layouts must define every id looked up
        // below.
        setContentView(if (DeviceUtils.isPhone()) R.layout.activity_accunit_test_phone else R.layout.activity_accunit_test_tablet)
        backImage = findViewById(R.id.ivBack)
        unitTestLayout = findViewById(R.id.clUnitTest)
        checkWrongLayout = findViewById(R.id.clCheckWrong)
        checkWrongImage = findViewById(R.id.ivCheckWrongBg)
        unitTestImage = findViewById(R.id.ivUnitTestBg)
        rootBackgroundImage = findViewById(R.id.ivUnitTestRootBg)
        doTestAgainButton = findViewById(R.id.btnDoTestAgain)
        levelUnit = intent.getStringExtra("level_unit").orEmpty()
        isFromAcx = intent.getBooleanExtra("isFromACX", false)
        unitId = intent.getLongExtra("unitId", 0L)
        // The retest button is shown only when AppSettings reports a debug build. Otherwise the
        // test can only be reached through the card.
        if (AppSettings.getInstance().isDebug) {
            doTestAgainButton.visibility = View.VISIBLE
        } else {
            doTestAgainButton.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets the shared bean back to this activity's own LiveData value before reloading,
        // because another instance may have replaced it. The value is null until the first load
        // completes.
        setBean(viewModel.unitTestInfo.value)
        loadData()
        mImmersionBar
                .transparentNavigationBar()
                .init()
    }

    override fun initData() {
        super.initData()
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AccUnitTestViewModel::class.java)
        // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888. This halves the
        // memory for the full-screen background but drops alpha.
        val bitmapRes = if (DeviceUtils.isPhone()) R.drawable.acc_unit_test_phone_bg else R.drawable.acc_unit_test_tablet_bg
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        val bitmap = BitmapFactory.decodeResource(resources, bitmapRes, options)
        rootBackgroundImage.setImageBitmap(bitmap)
        backImage.setDebouncedClick {
            finish()
        }
        unitTestLayout.setDebouncedClick {
            // Both branches build the same intent. Only the non-ACX path also reports a tracking
            // event with the unit id.
            val intent: Intent = if (this.isFromAcx) {
                Intent(this, SystemSectionActivity::class.java)
            } else {
                TrackEventBuilder.obtain().run {
                    setType(1)
                    setPageName("ACC单元测试落地页")
                    setClickName("单元测试")
                    setId(unitId.toInt())
                    setProject("客户端 3.9.0")
                    report()
                }
                Intent(this, SystemSectionActivity::class.java)
            }
            // If the bean is null, navigation is skipped but the phone analytics below still fire.
            // If the section is null, the whole handler returns and the analytics are skipped too.
            getBean()?.run {
                if (data.section == null)
                    return@setDebouncedClick
                val status = data.courseStatus
                // With course status 3 or 4, only unit-test status 1 or 2 opens the report. Any
                // other unit-test status shows a toast.
                if (status == 3 || status == 4) {
                    val unitTestStatus = data.status
                    if (unitTestStatus == 1 || unitTestStatus == 2) {
                        requestASPermission(BaseActivity.PermissionGrantedCallback {
                            // The report template is formatted with the section id and then the
                            // course id. For example, a template with two %d slots, section 12 and
                            // course 34 gives 12 and 34 in that order, followed by &version=2.
                            // Type 1090 makes buildSectionList add a test page built from the
                            // current bean.
                            val reportUrl = String.format(data.section.interactiveTemplate.reportUrl, data.section.id, data.courseId) + "&version=2"
                            val pageList = buildSectionList(reportUrl, 1090)
                            intent.putParcelableArrayListExtra("sectionList", pageList)
                            intent.putExtra("isUnitReport", true)
                            this@ACCUnitTestActivity.startActivity(intent)
                        })
                    } else {
                        ToastUtils.showDefaultToastSafely(this@ACCUnitTestActivity, "课程已过期")
                    }
                } else {
                    // For any other course status, unit-test status 0 opens the test as a single
                    // page, 1 or 2 opens the report, and other values do nothing.
                    val unitTestStatus = data.status
                    when (unitTestStatus) {
                        0 -> {
                            requestASPermission(BaseActivity.PermissionGrantedCallback {
                                val reportUrl = buildReportUrl(this)
                                val pageList = buildSectionList(reportUrl, 108)
                                intent.putParcelableArrayListExtra("sectionList", pageList)
                                this@ACCUnitTestActivity.startActivity(intent)
                            })
                        }
                        1, 2 -> {
                            requestASPermission(BaseActivity.PermissionGrantedCallback {
                                val reportUrl = String.format(data.section.interactiveTemplate.reportUrl, data.section.id, data.courseId) + "&version=2"
                                val pageList = buildSectionList(reportUrl, 1090)
                                intent.putParcelableArrayListExtra("sectionList", pageList)
                                intent.putExtra("isUnitReport", true)
                                this@ACCUnitTestActivity.startActivity(intent)
                            })
                        }
                    }
                }
            }

            if (DeviceUtils.isPhone()) {
                EventBuilder.create(this, null).run {
                    if (isFromAcx) {
                        setEventName("c2_app_ACXDetail_UnitTest_Test")
                    } else {
                        setEventName("c2_app_ACCDetail_UnitTest_Test")
                    }
                    setStuId()
                    setLevelUnit(levelUnit)
                    // Type is 0 only when a loaded score is exactly 0.0. A missing bean or any
                    // nonzero score, even 0.5, reports 1.
                    var type = 1
                    getBean()?.run {
                        if (data != null && 0.0 == data.score)
                            type = 0
                    }
                    setType(type)
                    send()
                }
            }
        }

        unitTestImage.setDebouncedClick {
            // Tapping the background image runs the card's own click listener, so both trigger the
            // same navigation and analytics.
            unitTestLayout.callOnClick()
        }

        checkWrongLayout.setDebouncedClick {
            val intent = if (isFromAcx) Intent(this, SystemSectionActivity::class.java) else Intent(this, SystemSectionActivity::class.java)
            getBean()?.run {
                if (data.section == null)
                    return@setDebouncedClick
                val status = data.courseStatus
                // With course status 3 or 4, unit-test status 0 shows a toast and status 1 or 2
                // opens the analysis page.
                if (status == 3 || status == 4) {
                    if (data.status == 0) {
                        ToastUtils.showDefaultToastSafely(this@ACCUnitTestActivity, "课程已过期")
                    } else if (data.status == 1 || data.status == 2) {
                        requestASPermission(BaseActivity.PermissionGrantedCallback {
                            // Only the section id is formatted in, and then &mode=analysis is
                            // added. Type 1088888 gives a single page.
                            val url = String.format(data.section.interactiveTemplate.url, data.section.id) + "&mode=analysis"
                            val pageList = buildSectionList(url, 1088888)
                            intent.putParcelableArrayListExtra("sectionList", pageList)
                            this@ACCUnitTestActivity.startActivity(intent)
                        })
                    }
                } else if (status == 1 || status == 2) {
                    if (data.status == 0) {
                        ToastUtils.showDefaultToastSafely(this@ACCUnitTestActivity, "请先完成单元测试")
                    } else if (data.status == 1 || data.status == 2) {
                        requestASPermission(BaseActivity.PermissionGrantedCallback {
                            val url = String.format(data.section.interactiveTemplate.url, data.section.id) + "&mode=analysis"
                            val pageList = buildSectionList(url, 1088888)
                            intent.putParcelableArrayListExtra("sectionList", pageList)
                            this@ACCUnitTestActivity.startActivity(intent)
                        })
                    }
                }
            }
            if (DeviceUtils.isPhone()) {
                EventBuilder.create(this, null).run {
                    if (isFromAcx) {
                        setEventName("c2_app_ACXDetail_UnitTest_Correction")
                    } else {
                        setEventName("c2_app_ACCDetail_UnitTest_Correction")
                    }
                    setStuId()
                    setLevelUnit(levelUnit)
                    send()
                }
            }
        }

        checkWrongImage.setDebouncedClick {
            checkWrongLayout.callOnClick()
        }

        doTestAgainButton.setDebouncedClick {
            getBean()?.run {
                val intent: Intent = if (isFromAcx) {
                    Intent(this@ACCUnitTestActivity, SystemSectionActivity::class.java)
                } else {
                    Intent(this@ACCUnitTestActivity, SystemSectionActivity::class.java)
                }
                if (data.section == null)
                    return@setDebouncedClick
                var url = String.format(data.section.interactiveTemplate.url, data.section.id)
                // With progress 3 the suffix is &progress=3&checkup=1&version=2. Type 108 keeps
                // the list to a single page.
                url += ("&progress=" + data.progress + "&checkup=1") + "&version=2"
                intent.putParcelableArrayListExtra("sectionList", buildSectionList(url, 108))
                startActivity(intent)
            }
        }

        viewModel.unitTestInfo.observe(this, Observer {
            setBean(it)
            // Unit-test status 0 shows the test card with no badge or score and locks the analysis
            // card. Status 1 or 2 shows the score and unlocks analysis, adding the yes image once
            // mistakesAnalysisStatus is nonzero. Other values leave both cards as they were.
            when (it.data.status) {
                0 -> {
                    unitTestLayout.setUnitTestStatus(1, it.data.score)
                    checkWrongLayout.setCheckWrongStatus(0)
                }
                1, 2 -> {
                    unitTestLayout.setUnitTestStatus(2, it.data.score)
                    if (it.data.mistakesAnalysisStatus == 0) {
                        checkWrongLayout.setCheckWrongStatus(1)
                    } else {
                        checkWrongLayout.setCheckWrongStatus(2)
                    }
                }
            }
        })
        // Read after the observer is attached. Only onResume's loadData uses it, so it is set
        // before the first request.
        sectionId = intent.getIntExtra("courseSectionId", 0)
    }

    /**
     * Looks up the badge inside the receiver layout. The local name hides the checkWrongImage
     * field, which holds the card background. Status 0 shows the lock image, 1 hides the badge, 2
     * shows the yes image, and other values change nothing.
     */
    private fun ConstraintLayout.setCheckWrongStatus(status: Int) {
        val checkWrongImage: ImageView = findViewById<ImageView>(R.id.ivCheckWrongLockStatus)
        when (status) {
            0 -> {
                checkWrongImage.visibility = View.VISIBLE
                checkWrongImage.setImageResource(R.drawable.acc_unit_test_lock_phone_bg)
            }
            1 -> {
                checkWrongImage.visibility = View.GONE
            }
            2 -> {
                checkWrongImage.visibility = View.VISIBLE
                checkWrongImage.setImageResource(R.drawable.acc_unit_test_yes_phone_bg)
            }
        }
    }

    /**
     * Views are found inside the receiver, so this works only on the unit-test card. Status 1
     * hides both the badge and the score. Status 2 shows the yes image and the score, styled by a
     * 60-point threshold.
     */
    private fun ConstraintLayout.setUnitTestStatus(status: Int, score: Double) {
        val lockImage: ImageView = findViewById(R.id.ivUnitTestLockStatus)
        val scoreLayout: FrameLayout = findViewById<FrameLayout>(R.id.flUnitTestScore)
        val scoreViewBg: View = scoreLayout.findViewById(R.id.viewScoreGood)
        val unitTestScore: TextView = scoreLayout.findViewById(R.id.tvUnitTestScore)
        when (status) {
            0 -> {
                lockImage.setImageResource(R.drawable.acc_unit_test_lock_phone_bg)
                lockImage.visibility = View.VISIBLE
                scoreLayout.visibility = View.GONE
            }
            1 -> {
                lockImage.visibility = View.GONE
                scoreLayout.visibility = View.GONE
            }
            2 -> {
                lockImage.setImageResource(R.drawable.acc_unit_test_yes_phone_bg)
                lockImage.visibility = View.VISIBLE
                scoreLayout.visibility = View.VISIBLE
                unitTestScore.text = formatScore(score) + "分"
                // A score of 59.5 is below 60, so it gets white text on the bad background with
                // the highlight view hidden. A score of 60.0 or more gets the #FF5600 text color
                // and shows the highlight.
                if (score < 60) {
                    unitTestScore.setTextColor(Color.WHITE)
                    unitTestScore.setBackgroundResource(R.drawable.drawable_unit_test_score_bad_round_bg)
                    scoreViewBg.visibility = View.GONE
                } else {
                    unitTestScore.setTextColor(Color.parseColor("#FF5600"))
                    unitTestScore.setBackgroundResource(R.drawable.drawable_unit_test_score_good_round_bg)
                    scoreViewBg.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun formatScore(score: Double): String {
        // A whole value loses its decimals: 85.0 becomes 85 and 85.5 stays 85.5, so the label
        // reads 85分 or 85.5分.
        return if (score % 1.0 == 0.0)
            score.toInt().toString()
        else
            score.toString()
    }

    private fun loadData() {

        // Only the section id is sent, as a string. Results arrive through unitTestInfo and the
        // observer set up in initData.
        val params = HashMap<String, Any>()
        params["sectionId"] = sectionId.toString()
        viewModel.loadUnitTest(params)
    }

    companion object {

        /**
         * Held in the companion, so it outlives this activity and every instance shares it. The
         * observer writes it, onResume resets it to this screen's data, and the click handlers
         * and buildSectionList read it, so a click before the first load sees null.
         */
        private var currentBean: ACCLessonUnitTestBean? = null

        fun getBean(): ACCLessonUnitTestBean? {
            return currentBean
        }

        fun setBean(bean: ACCLessonUnitTestBean?) {
            currentBean = bean
        }

        /**
         * Formats the template url with the section id and adds the progress and version. With
         * progress 3 the result ends in &progress=3&version=2. Any exception while building it is
         * logged and the empty string is returned.
         */
        fun buildReportUrl(bean: ACCLessonUnitTestBean): String {
            var url = ""
            try {
                url = String.format(bean.data.section.interactiveTemplate.url, bean.data.section.id) + "&progress=" + bean.data.progress + "&version=2"
            } catch (e: Exception) {
                Logger.error("-------------------------ACC UNIT TEST 的URL获取出错")
            }

            return url
        }


        /**
         * Returns one page, or two pages for type 1090. The second page is built from the shared
         * bean, so it reflects whichever bean was set last. If that bean is null, the second page
         * is still added with only its empty title set.
         */
        fun buildSectionList(url: String, type: Int): ArrayList<SectionPage> {
            var secondPage: SectionPage? = null
            val sectionPage = SectionPage()
            sectionPage.title = ""
            sectionPage.url = url
            sectionPage.type = type
            // A report page is followed by the unit test page
            if (type == 1090) {
                secondPage = SectionPage()
                secondPage.title = ""
                val bean = getBean()
                if (bean != null) {
                    secondPage.url = buildReportUrl(bean)
                    secondPage.type = 108
                }
            }
            val list = ArrayList<SectionPage>()
            list.add(sectionPage)
            if (secondPage != null) {
                list.add(secondPage)
            }
            return list
        }
    }
}
