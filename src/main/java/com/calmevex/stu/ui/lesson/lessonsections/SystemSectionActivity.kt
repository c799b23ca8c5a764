/*
 * Adapts SectionActivity to system lesson sections, keyed by the section type code. Covers and
 * intro audio come from fixed tables for the listed types and from the section's own fields
 * otherwise. Singing sections are handed to a separate activity chosen by course type; other
 * sections set the screen orientation before the base loads their page.
 */
package com.calmevex.stu.ui.lesson.lessonsections

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import app.config.StoragePaths
import com.calmevex.stu.R
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.ACXSingActivity
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingTabletActivity
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.resourceToUriCopy

class SystemSectionActivity : SectionActivity() {
    companion object {
        /**
         * Only these types get a bundled drawable as cover; any other type uses the section's
         * cover field.
         */
        private class TypeImageMap : SparseArray<Int>() {
            init {
                put(108, R.drawable.ic_acc_section_transition_unit_test)
                put(1088888, R.drawable.ic_acc_section_transition_test_answers)
                put(110, R.drawable.ic_acc_section_transition_level_test)
            }
        }

        private class TypeAudioMap : SparseArray<String>() {
            init {
                put(102, "client_ACC_Homework_KeyPoint")
                put(122, "client_ACC_Homework_KeyPoint")
                put(103, "client_ACC_Homework_Speaking")
                put(104, "client_ACC_Homework_Talking")
                put(105, "client_ACC_Homework_Reading")
                put(106, "client_ACC_Homework_Singing")
                put(107, "client_ACC_Homework_Quiz")
                put(108, "client_ACC_Homework_UnitTest")
                put(110, "client_ACC_Homework_LevelTest")
                put(1088888, "client_ACC_Homework_TestAnswers")
            }
        }
    }

    private var levelUnit = ""
    private val typeImageMap = TypeImageMap()
    override fun getCoverUri(section: SectionPage): Uri {
        if (typeImageMap.indexOfKey(section.type) >= 0) {
            // The drawable id is turned into a Uri with resourceToUriCopy.
            return typeImageMap.get(section.type).resourceToUriCopy(this)
        }
        return if (TextUtils.isEmpty(section.cover)) Uri.EMPTY else Uri.parse(section.cover)
    }

    private val typeAudioMap = TypeAudioMap()
    override fun getAudioPath(section: SectionPage): String {
        if (typeAudioMap.indexOfKey(section.type) >= 0) {
            // Builds a file path under the basic sound folder; for example, type 103 gives
            // basicSoundPath/client_ACC_Homework_Speaking.mp3.
            return String.format("%s/%s.mp3", StoragePaths.basicSoundPath, typeAudioMap[section.type])
        }
        // Sections outside the table use their own audio path, or empty text when it is null.
        return section.audioPath ?: ""
    }

    override fun handleCustomSection(section: SectionPage): Boolean {
        // Returns true for singing sections, so the base neither loads their page nor calls
        // onSectionStarted. The launched activity's result comes back to onActivityResult with
        // section.type as the request code. Course types other than 5 and 6 start nothing.
        if (section.type == SectionType.Singing.code) {
            val intent = when (getCourseType()) {
                5 -> Intent(this, SingingTabletActivity::class.java)
                6 -> Intent(this, ACXSingActivity::class.java)
                else -> null
            }
            intent?.apply {
                putExtra("courseSectionId", section.courseSectionId.toLong())
                putExtra("sectionType", section.type)
                putExtra("level_unit", levelUnit)
                putExtra("courseDetailId", classSchId)
                putExtra("loadingCover", section.cover)
                startActivityForResult(this, section.type)
            }
            return true
        } else {
            val showVertical = listOf(SectionType.UnitTestReport.code, SectionType.SystemReport.code)
            // 平板上的报告环节竖屏显示，其余横屏
            requestedOrientation = if (DeviceUtils.isTablet() && showVertical.contains(section.type)) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        // Non-singing sections return false, so the base loads their page after the orientation is
        // set.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getBooleanExtra("isUnitReport", false)
        // Passed as level_unit to the singing activities; it is empty when the extra is missing.
        levelUnit = intent.getStringExtra("level_unit") ?: ""
    }
}
