/*
 * Plays a queue of lesson sections one after another in the web view of BaseWorkActivity and
 * covers each load with a TransitionFragment. onCreate fills the queue from the intent and starts
 * the first section. Each later section starts when the page sends nextSection or an activity
 * launched for a section returns. Subclasses choose a section's cover, audio and URL, or take it
 * over through handleCustomSection. The activity finishes once the queue is empty.
 */
package com.calmevex.stu.ui.lesson.lessonsections

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.config.AppSettings
import com.calmevex.stu.R
import com.calmevex.stu.ui.base.BaseWorkActivity
import com.calmevex.stu.ui.lesson.lessonsections.transition.TransitionFragment
import com.calmevex.stu.util.NetworkUtils
import java.util.LinkedList
import java.util.Locale

abstract class SectionActivity : BaseWorkActivity() {
    private var fragmentAttached = false

    private var courseType = 0
    private val sectionQueue = LinkedList<SectionPage>()
    private val transitionFragment = TransitionFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getParcelableArrayListExtra<SectionPage>("sectionList")?.let {
            sectionQueue.addAll(it)
        }
        classSchId = intent.getLongExtra("courseDetailId", 0)
        courseType = intent.getIntExtra("courseType", 0)

        transitionFragment.arguments  = Bundle().apply {
            putInt("courseType", courseType)
        }
        fragmentAttached = true

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.rlRoot, transitionFragment)
            commit()
        }



        initRecorder()
    }

    override fun onWebProgress(newProgress: Int) {
        transitionFragment.setProgress2(newProgress)
        // Only a complete load with a network connection removes the transition screen; otherwise
        // it stays up showing progress.
        if (newProgress == 100 && NetworkUtils.isNetworkConnected()) {
            initTitleAndData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 106 && resultCode == RESULT_OK) {
            data?.let {
                val finish = it.getBooleanExtra("normalExit", false)
                // normalExit true closes the activity; false moves on to the next queued section.
                // A missing result intent does nothing.
                if (finish) finish() else initRecorder()
            }
        }
    }

    private fun initTitleAndData() {
        if (fragmentAttached) {
            supportFragmentManager.beginTransaction().apply {
                detach(transitionFragment)
                commit()
            }
        }
    }

    /**
     * 取出下一个环节并加载，没有剩余环节时结束页面
     */
    private fun initRecorder() {
        if (sectionQueue.isNotEmpty()) {
            // The section is removed before buildSectionUrl runs, so nextCount counts only the
            // sections after it. When handleCustomSection returns true, nothing is loaded and
            // onSectionStarted is not called.
            sectionQueue.pollFirst()!!.let { section ->
                if (!handleCustomSection(section)) {
                    loadSection(section) { loadUrl(buildSectionUrl(section)) }
                    onSectionStarted(section)
                }
            }
        } else {
            finish()
        }
    }

    override fun onAppCall(type: String?, data: String?) {
        try {
            // Only nextSection and sectionEnd are acted on. nextSection is posted to the UI thread
            // because initRecorder commits fragment transactions and loads a URL.
            type?.let {
                when (it) {
                    "nextSection" -> runOnUiThread { initRecorder() }
                    "sectionEnd" -> setHomeworkDone(true)
                    else -> {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadSection(section: SectionPage, action: () -> Unit) {
        if (fragmentAttached) {
            // The fragment gets the cover, audio, title and the page load as a Runnable. It is
            // then attached again, after initTitleAndData detached it for the previous section.
            transitionFragment.update(getCoverUri(section), getAudioPath(section), section.title ?: "", Runnable(action))
            supportFragmentManager.beginTransaction().apply {
                attach(transitionFragment)
                commit()
            }
        } else {
            action()
        }
    }

    protected open fun getCoverUri(section: SectionPage): Uri {
        return Uri.EMPTY
    }

    protected open fun getAudioPath(section: SectionPage): String {
        return ""
    }

    protected open fun buildSectionUrl(section: SectionPage): String {
        // Uses & when the URL already has a query. For example, page?id=1 with two sections left
        // becomes page?id=1&nextCount=2&device=Android, with &debug=true added in debug builds.
        val decorator = if (section.url.contains("?")) "&" else "?"
        return section.url +
                decorator +
                String.format(Locale.CHINA, "nextCount=%d&device=Android", this.sectionQueue.size) +
                if (AppSettings.getInstance().isDebug) "&debug=true" else ""
    }

    protected open fun onSectionStarted (section: SectionPage) {}

    protected open fun handleCustomSection(section: SectionPage): Boolean {
        return false
    }

    override fun onPageLoaded() {

    }

    override fun onPageError() {

    }

    override fun onEvaluateEnd() {

    }

    override fun onPageClosed() {

    }

    protected fun getCourseType(): Int {
        return courseType
    }
}
