/*
 * The fragment binds a standard single section from a SingleSectionItem onto a pad card. It sets
 * the cover image, the title, and the lock and finished markers. The card's activated state
 * follows the lock flag, and a tap is forwarded to viewModel.onSectionClick. Other LessonItem
 * kinds leave the inflated layout untouched.
 */
package com.calmevex.stu.ui.lesson.detail.pad.section

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.detail.pad.factory.LessonItem
import com.calmevex.stu.ui.lesson.detail.pad.factory.SingleSectionItem
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.soundeffect.MultiFunctionFrameLayout
import com.calmevex.stu.widget.soundeffect.MultiFunctionImageView

// 标准式章节
class SingleSectionFragment : PadSectionFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.lesson_detail_single_section_fragment_pad, container, false)
    }

    override fun bindSection(section: LessonItem) {
        if (section is SingleSectionItem) {
            val sectionItem = section.section
            // 图片
            if (sectionItem.section.type == SectionType.Work.code) {
                requireView().findViewById<MultiFunctionImageView>(R.id.iv_section_cover).apply {
                    setImageResource(R.drawable.ic_lesson_homework)
                }
            } else {
                requireView().context.let {
                    // A null or empty pcIcon falls back to an android.resource URI built from the
                    // package name and the placeholder's resource id. That same drawable is also
                    // shown while loading, and the image is center-cropped into the cover view.
                    Glide.with(it).load(
                        sectionItem.section.pcIcon.takeIf { url -> url.isNullOrEmpty().not() }?.let { url ->
                            Uri.parse(url)
                        } ?: run {
                            // 默认占位图资源 id
                            Uri.parse("android.resource://${it.packageName}/${R.drawable.ic_image_place_holder_hori_tablet}")
                        }
                    ).centerCrop().placeholder(R.drawable.ic_image_place_holder_hori_tablet).into(
                        requireView().findViewById<MultiFunctionImageView>(R.id.iv_section_cover)
                    )
                }
            }
            // 标题
            requireView().findViewById<TextView>(R.id.tv_section_title).apply {
                text = sectionItem.section.title
            }
            // 锁
            requireView().findViewById<ImageView>(R.id.iv_section_locked).apply {
                // The lock and finished markers are set independently, so an item can show both at
                // once.
                visibility = if (sectionItem.isLocked) View.VISIBLE else View.GONE
            }
            // 完成标识
            requireView().findViewById<ImageView>(R.id.iv_section_finished).apply {
                visibility = if (sectionItem.isFinished.not()) View.GONE else View.VISIBLE
            }
            // 控制
            requireView().findViewById<MultiFunctionFrameLayout>(R.id.fl_section).apply {
               // Activation only changes the card's state, for example a selector background.
               // Clicks are not blocked by it, so locked sections still reach onSectionClick and
               // the view model decides what happens.
               isActivated = sectionItem.isLocked.not()
            }
            // 点击事件
            requireView().findViewById<MultiFunctionFrameLayout>(R.id.fl_section).setDebouncedClick {
                // sectionItem is the inner section of the SingleSectionItem, the same value that
                // section.section yields.
                viewModel?.onSectionClick(sectionItem)
            }
            requireView().findViewById<MultiFunctionFrameLayout>(R.id.fl_section).setDebouncedClick {
                viewModel?.onSectionClick(section.section)
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
