/*
 * Launches the screens reachable from a lesson's detail page by packing LessonDetail fields into
 * Intents. Which extras are sent depends on whether the detail is a LessonDetailPlatform or a
 * LessonDetailSystem. Some launches wait for a permission callback from BaseActivity, while the
 * key-point card starts at once. Starting a class runs one shared task through both the granted
 * and the denied paths. That task decides whether a list of section pages goes with the request.
 */
package com.calmevex.stu.ui.lesson.detail.action

import android.content.Intent
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.bean.ClassDetailWrapper
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.data.models.LessonDetailPlatform
import com.calmevex.stu.data.models.LessonDetailSystem
import com.calmevex.stu.ui.keypointcard.KeyPointCardActivity
import com.calmevex.stu.ui.lesson.detail.viewmodel.LessonDetailViewModel
import com.calmevex.stu.ui.lesson.ngk.NGKL2PreviewBookActivity
import com.calmevex.stu.ui.lesson.preview.PreviewActivity
import com.calmevex.stu.util.StatEventTracker

class LessonNavigator {

    companion object {
        fun openPreview(
            activity: BaseActivity,
            detail: LessonDetail,
            sectionList: List<LessonDetail.Section>,
            target: LessonDetail.Section
        ) {
            val classSchList = detail.classSchList
            // The room id falls back in order: first the first schedule entry, then the platform
            // detail's own classSchId, then 0. For example, a LessonDetailSystem with an empty
            // list gets 0.
            val classSchId = if (classSchList != null && classSchList.isNotEmpty()) {
                detail.classSchList[0].classSchId
            } else if (detail is LessonDetailPlatform) {
                detail.classSchId
            } else {
                0L
            }
            val intent = Intent(activity, PreviewActivity::class.java)
            intent.putExtra("courseDetailCnName", detail.courseDetailCnName)
            intent.putExtra("courseDetailEnName", detail.courseDetailEnName)
            intent.putExtra("courseDetailId", detail.courseDetailId)
            intent.putExtra("courseType", detail.courseType)
            intent.putExtra("tagType", detail.courseTagType)
            intent.putExtra("courseId", detail.courseId)
            intent.putExtra("RoomId", classSchId)
            // A detail of neither subtype gets only the common extras above. target is read only
            // for system details, and sectionList only for platform details.
            if (detail is LessonDetailPlatform) {
                intent.putExtra("level", detail.courseDetailLevel)
                intent.putExtra("url", detail.courseDetailPrepareUrl)
                // The list is copied into an ArrayList so that it can go through Intent.putExtra.
                val sections: ArrayList<LessonDetail.Section> = ArrayList()
                sections.addAll(sectionList)
                intent.putExtra("preSectionList", sections)
                intent.putExtra("showVideoPlayEndBlock", false)
            } else if (detail is LessonDetailSystem) {
                // The level is sent as the code that StatEventTracker.levelToCode derives from the
                // Chinese level title, not as a raw level value.
                intent.putExtra(
                    "level",
                    StatEventTracker.levelToCode(detail.courseDetailLevelCnTitle)
                )
                intent.putExtra("sectionId", target.id)
                // A section without an interactiveTemplate sends empty strings for url and
                // subtitles, never null.
                intent.putExtra("url", target.interactiveTemplate?.url ?: "")
                intent.putExtra("enSubTitle", target.interactiveTemplate?.enSubTitle ?: "")
                intent.putExtra("cnSubTitle", target.interactiveTemplate?.cnSubTitle ?: "")
                // fromAccSectionVideo is true only when courseType is 5.
                intent.putExtra("fromAccSectionVideo", detail.courseType == 5)
            }
            // No denial callback is given here, so the preview opens only if the
            // permission-granted callback runs.
            activity.requestASPermission(OpenPreviewTask(activity, intent))
        }

        /**
         * Holds the prepared intent until BaseActivity reports that the permission is granted.
         */
        private class OpenPreviewTask(
            private val activity: BaseActivity,
            private val intent: Intent
        ) : BaseActivity.PermissionGrantedCallback {
            override fun run() {
                activity.startActivity(intent)
            }

        }

        /**
         * Unlike preview and NGK book, this screen starts immediately without any permission
         * request.
         */
        fun openKeyPointCard(
            activity: BaseActivity,
            lessonDetail: LessonDetail,
            sectionList: List<LessonDetail.Section>
        ) {
            val intent = Intent(activity, KeyPointCardActivity::class.java)
            intent.putExtra("courseDetailId", lessonDetail.courseDetailId)
            intent.putExtra("courseTagType", lessonDetail.courseTagType)
            intent.putExtra("courseType", lessonDetail.courseType)
            val arrayList = arrayListOf<LessonDetail.Section>()
            arrayList.addAll(sectionList)
            intent.putExtra("preSectionList", arrayList)
            activity.startActivity(intent)
        }

        fun openNgkBook(
            activity: BaseActivity, detail: LessonDetail,
            preSectionList: List<LessonDetail.Section>
        ) {
            // Any detail that is not a LessonDetailPlatform returns without launching anything.
            if (detail is LessonDetailPlatform) {
                val intent = Intent(activity, NGKL2PreviewBookActivity::class.java)
                intent.putExtra("courseDetailLevel", detail.courseDetailLevel)
                intent.putExtra("classSchId", detail.classSchId)
                intent.putExtra("courseDetailId", detail.courseDetailId)
                val sections: java.util.ArrayList<LessonDetail.Section> = java.util.ArrayList()
                sections.addAll(preSectionList)
                intent.putExtra("preSectionList", sections)
                activity.requestASPermission(OpenNgkBookTask(activity, intent))
            }
        }

        private class OpenNgkBookTask(
            private val activity: BaseActivity,
            private val intent: Intent
        ) :
            BaseActivity.PermissionGrantedCallback {
            override fun run() {
                activity.startActivity(intent)
            }

        }

        fun startClass(
            activity: BaseActivity,
            viewModel: LessonDetailViewModel,
            lessonDetail: LessonDetail,
            classSch: LessonDetail.ClassSch, pos: String?
        ) {
            // The same task is wrapped for both outcomes, so the class start proceeds whether the
            // permission is granted or denied.
            val task = StartClassTask(lessonDetail, classSch, viewModel, activity)
            activity.requestCASPermission(PermissionGrantedRunnable(task),
                PermissionDeniedRunnable(task))
        }

        private class PermissionGrantedRunnable(private val runnable: Runnable) : BaseActivity.PermissionGrantedCallback {

            override fun run() {
                runnable.run()
            }
        }

        /**
         * The denied permissions and tips are ignored; the wrapped runnable runs regardless.
         */
        private class PermissionDeniedRunnable(private val runnable: Runnable) : BaseActivity.PermissionDeniedCallback {
            override fun run(permissions: Array<out String>, tips: Array<out String>) {
                runnable.run()
            }

        }

        private class StartClassTask(
            private val lessonDetail: LessonDetail,
            private val classSch: LessonDetail.ClassSch,
            private val viewModel: LessonDetailViewModel,
            private val activity: BaseActivity
        ) :
            Runnable {
            override fun run() {
                val classDetailWrapper = ClassDetailWrapper.get(lessonDetail, classSch)
                // For course types 0 and 7 the detail is cast to LessonDetailPlatform without a
                // check, so such a detail of another type would throw ClassCastException.
                val shouldPlayInput =
                    lessonDetail.courseType == 7 || lessonDetail.courseType == 0
                // Course types 5 and 6, and platform lessons of types 0/7 with workType 1, start with a section list
                val shouldPlayRoadmap =
                    if (lessonDetail.courseType == 5 || lessonDetail.courseType == 6) {
                        true
                    } else if (shouldPlayInput) {
                        (lessonDetail as LessonDetailPlatform).workType == 1
                    } else {
                        false
                    }
                // For example, courseType 7 with workType 2 skips the section list and calls the
                // single-argument requestStartClass.
                if (shouldPlayRoadmap) {
                    val sectionList = viewModel.getPlayableSections()
                    // An empty playable list still takes the section-list path, passing an empty
                    // ArrayList instead of calling the shorter overload.
                    val startSectionList = if (sectionList.isNotEmpty()) {
                        LessonDetailObservers.buildSectionPages(sectionList, lessonDetail.courseDetailId)
                    } else ArrayList()
                    activity.requestStartClass(classDetailWrapper, startSectionList)
                } else activity.requestStartClass(classDetailWrapper)
            }
        }
    }
}
