package com.calmevex.stu.ui.lesson.detail.pad.section

import android.os.Bundle
import android.view.View
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.ui.lesson.detail.pad.factory.LessonItem
import com.calmevex.stu.ui.lesson.detail.pad.factory.LessonSectionViewModel

abstract class PadSectionFragment : BaseFragment() {

    var viewModel: LessonSectionViewModel? = null

    private var section: LessonItem? = null

    private fun ensureBound() {
        if (view == null) return
        section?.let { bindSection(it) }
    }

    abstract fun bindSection(section: LessonItem)

    /**
     * The detail activity hands its view model on here before the fragment is created; the
     * section's clicks and observers go to it, and its toasts show.
     */
    fun observeToastEvents(viewModel: LessonSectionViewModel) {
        this.viewModel = viewModel
        super.observeToastEvents(viewModel)
    }

    open fun setSection(section: LessonItem) {
        this.section = section
        // Binding happens only once both the section and the view exist, so it does not matter
        // which arrives first. A repeat call while the view is alive binds again.
        ensureBound()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Covers the case where setSection ran before the view existed.
        ensureBound()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
