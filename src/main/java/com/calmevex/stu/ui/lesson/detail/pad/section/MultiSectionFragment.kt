/*
 * When handed a MultiSectionItem, the fragment looks up three child sections by type code: word,
 * video and picture book. It reveals and wires only the blocks whose section is present. Each
 * click forwards that child section, not the parent item, to viewModel.onSectionClick. bindSection
 * reads widgets through requireView, so it must run after onCreateView has returned the inflated
 * layout; before that, requireView throws IllegalStateException.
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
import com.calmevex.stu.ui.lesson.detail.pad.factory.MultiSectionItem
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.soundeffect.MultiFunctionFrameLayout
import com.calmevex.stu.widget.soundeffect.MultiFunctionImageView

// 生词新课视频绘本式章节
class MultiSectionFragment : PadSectionFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lesson_detail_multi_section_fragment_pad, container, false)
    }

    override fun bindSection(section: LessonItem) {
        // Any other LessonItem kind is ignored and the layout stays as inflated.
        if (section is MultiSectionItem) {
            // find takes the first child whose type code matches, so a second word section is
            // never bound. A missing type gives null and skips its whole block.
            val sections = section.sections
            // 生词
            sections.find { it.section.type == SectionType.Word.code }?.let { wordSection ->
                requireView().findViewById<MultiFunctionFrameLayout>(R.id.fl_word).apply {
                    // A block becomes visible only when its section exists; otherwise it keeps the
                    // visibility declared in the layout.
                    visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_word_label).text = wordSection.section.title
                    requireView().findViewById<ImageView>(R.id.iv_word_finished).visibility = if (wordSection.isFinished) View.VISIBLE else View.GONE
                    // Icon choice: courseType 7 with courseTagType 0 gives the ngk icon.
                    // courseType 7 with courseTagType 1, or courseType 3 with any tag, gives the
                    // xkb icon.
                    val isNgk = section.courseType == 0 || section.courseType == 7
                    val isXkb = section.courseTagType == 0
                    requireView().findViewById<MultiFunctionImageView>(R.id.iv_word_icon)
                        .setImageResource(if (isNgk && isXkb) R.drawable.ic_lesson_word_ngk else R.drawable.ic_lesson_word_xkb)
                    setDebouncedClick {
                        // The handler forwards the child section; a null viewModel drops the
                        // click.
                        viewModel?.onSectionClick(wordSection)
                    }
                }
            }
            // 视频
            sections.find { it.section.type == SectionType.Video.code }?.let { videoSection ->
                requireView().findViewById<MultiFunctionFrameLayout>(R.id.fl_video).apply {
                    visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_video_label).text = videoSection.section.title
                    requireView().findViewById<ImageView>(R.id.iv_video_finished).visibility = if (videoSection.isFinished) View.VISIBLE else View.GONE
                    setDebouncedClick {
                        viewModel?.onSectionClick(videoSection)
                    }
                }
            }
            // 绘本
            sections.find { it.section.type == SectionType.PicBook.code }?.let { picBookSection ->
                requireView().findViewById<MultiFunctionFrameLayout>(R.id.fl_pic_book).apply {
                    visibility = View.VISIBLE
                    // The picture-book block binds no title here, only its finished marker.
                    requireView().findViewById<ImageView>(R.id.iv_pic_book_finished).visibility = if (picBookSection.isFinished) View.VISIBLE else View.GONE
                    setDebouncedClick {
                        viewModel?.onSectionClick(picBookSection)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
