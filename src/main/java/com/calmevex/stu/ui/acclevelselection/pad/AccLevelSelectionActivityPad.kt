/*
 * Shows a horizontal list of trial levels for one course on a pad layout, with a two-part hint
 * above it. onCreate reads the courseId and initial extras, builds the view model and a
 * LevelAdapter that sends row clicks to it, then observes levels and currentLevel to refill the
 * list and move the selection marker. onResume reloads the trial levels each time the screen comes
 * back. The initial flag changes the hint text and is passed on to the adapter and to every view
 * model call.
 */
package com.calmevex.stu.ui.acclevelselection.pad

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ResourceIds
import app.inject.viewmodel.ViewModelFactory
import app.ui.levelresult.ViewModelBinder
import app.levels.viewmodel.AccLevelViewModel
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import javax.inject.Inject

class AccLevelSelectionActivityPad : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: AccLevelViewModel
    private var courseId: Long = 0
    private var isInitial: Boolean = false

    private lateinit var levelAdapter: LevelAdapter

    /**
     * A missing courseId stays at -1; only a toast is shown and the screen goes on with that
     * value, which later reaches loadTrialLevels.
     */
    private fun readIntentExtras() {
        courseId = intent.getLongExtra("courseId", -1)
        if (courseId == -1L) {
            ToastUtils.showDefaultToastSafely(this, "必要参数courseId缺失")
        }
        isInitial = intent.getBooleanExtra("initial", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acc_level_selection_activity_pad)

        // Read intent extras
        readIntentExtras()

        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(ResourceIds.iv_nav_back)) { onBackPressed() }

        // view model & event binding
        viewModel = ViewModelProviders.of(this, viewModelFactory)[AccLevelViewModel::class.java]
        // Built only after viewModel is assigned, since it takes the view model; the instance is
        // not kept.
        ViewModelBinder(this, viewModel)

        // info hint
        findViewById<TextView>(ResourceIds.tv_level_selection_hint).text = generateHintSpan(
            if (isInitial) "请选择一个阶段开始试听" else "请选择阶段",
            if (isInitial) "选择后可切换阶段试听" else ""
        )

        // recycler view
        findViewById<RecyclerView>(ResourceIds.recycler_view).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
        findViewById<RecyclerView>(ResourceIds.recycler_view).overScrollMode = View.OVER_SCROLL_NEVER
        // The gap is 16dp in pixels: at density 2.0 it is 32px.
        findViewById<RecyclerView>(ResourceIds.recycler_view).addItemDecoration(
            SpacingItemDecoration((resources.displayMetrics.density * 16).toInt())
        )
        // The adapter needs the view model when it is created, because its click handlers call
        // selectLevel and playLevel on it.
        levelAdapter = LevelAdapter(viewModel, isInitial)
        findViewById<RecyclerView>(ResourceIds.recycler_view).adapter = levelAdapter

        viewModel.levels.observe(this, Observer { levels ->
            levelAdapter.setLevels(levels)
        })

        viewModel.currentLevel.observe(this, Observer { levelId ->
            levelAdapter.setSelectedLevelId(levelId)
        })
    }

    override fun onResume() {
        super.onResume()
        mImmersionBar.transparentBar().init()
        // Runs on each resume, not just at creation, so the levels are reloaded whenever the user
        // returns to this screen.
        viewModel.loadTrialLevels(courseId, isInitial)
    }

    private fun generateHintSpan(titleText: String, descText: String): SpannableString {
        val allText = if (TextUtils.isEmpty(descText)) titleText else "$titleText\n$descText"
        val spanString = SpannableString(allText)

        val titleTextSize = resources.displayMetrics.density * 16

        // A color span subclass that also sets the text size and fake bold when drawn, so one span
        // gives the title its color, 16dp size and weight.
        val titleSpan = object : ForegroundColorSpan(Color.WHITE) {
            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.textSize = titleTextSize
                textPaint.isFakeBoldText = true
            }
        }
        spanString.setSpan(
            titleSpan,
            0,
            titleText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        // Non-initial mode passes an empty description, so the text has no newline and only the
        // title span is set.
        if (!TextUtils.isEmpty(descText)) {
            val descTextSize = resources.displayMetrics.density * 14
            val subTitleSpan = object : ForegroundColorSpan(Color.parseColor("#FFE151")) {
                override fun updateDrawState(textPaint: TextPaint) {
                    super.updateDrawState(textPaint)
                    textPaint.textSize = descTextSize
                }
            }
            // The description starts one past the title to skip the newline: with the initial
            // texts the title covers 0 to 11, the newline sits at 11 and the description covers 12
            // to 22.
            spanString.setSpan(
                subTitleSpan,
                titleText.length + 1,
                spanString.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        return spanString
    }

}
