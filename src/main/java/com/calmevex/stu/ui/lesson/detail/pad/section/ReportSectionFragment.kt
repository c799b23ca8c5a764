/*
 * The fragment binds the system-report block of a SingleSectionItem. The status text and the
 * button follow the item's lock flag, while the status icon follows its finished flag. The
 * view-report button forwards the item to viewModel.onSectionClick.
 */
package com.calmevex.stu.ui.lesson.detail.pad.section

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calmevex.stu.R
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.detail.pad.factory.LessonItem
import com.calmevex.stu.ui.lesson.detail.pad.factory.SingleSectionItem
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.soundeffect.MultiFunctionTextView

// 系统学习报告固定式章节
class ReportSectionFragment : PadSectionFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.lesson_detail_section_report_pad, container, false)
    }

    override fun bindSection(section: LessonItem) {
        if (section is SingleSectionItem) {
            val sectionItem = section.section
            // The status views update only for the SystemReport type code, but the click handler
            // below is attached for any SingleSectionItem.
            if (sectionItem.section.type == SectionType.SystemReport.code) {
                // 学习报告
                requireView().findViewById<TextView>(R.id.tv_report_status).apply {
                    // The text depends on isLocked while the icon depends on isFinished. An item
                    // that is unlocked but not finished therefore shows the congratulation text
                    // beside the unavailable icon.
                    text = if (sectionItem.isLocked) {
                        "完成全部学习环节才可以生成学习报告哦！"
                    } else {
                        "恭喜你！已完成本课学习"
                    }
                }
                requireView().findViewById<ImageView>(R.id.iv_report_status).apply {
                    setImageResource(if (sectionItem.isFinished) R.drawable.ic_acc_report_available else R.drawable.ic_acc_report_unavailable)
                }
                // 查看学习报告
                requireView().findViewById<MultiFunctionTextView>(R.id.tv_view_report).apply {
                    // Visibility and activation both derive from isLocked: a locked report hides
                    // the button and clears its activated state; an unlocked one shows and
                    // activates it.
                    visibility = if (sectionItem.isLocked) View.GONE else View.VISIBLE
                    isActivated = sectionItem.isLocked.not()
                }
            }
            // 点击事件
            requireView().findViewById<MultiFunctionTextView>(R.id.tv_view_report).setDebouncedClick {
                // The inner section item, not the wrapper, is forwarded, and nothing happens while
                // viewModel is null.
                viewModel?.onSectionClick(sectionItem)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
