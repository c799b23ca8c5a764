/*
 * Connects CourseListViewModel's event streams to a fragment. bindObservers registers one observer
 * per stream with the fragment as lifecycle owner, so each observer is dropped when the fragment
 * is destroyed. Each observer unwraps its Event and picks a target activity from the course's
 * courseType, tagType and device form. It then fills in intent extras and hands the intent to the
 * navigator when one is given, or starts it from the fragment otherwise. The batch-loaded event
 * reaches only the navigator and only on tablets. Every call adds another observer to each stream.
 */
package app.course.list

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.calmevex.stu.data.models.StuCourse
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.acclevelselection.pad.AccLevelSelectionActivityPad
import com.calmevex.stu.ui.acclevelselection.phone.AccLevelSelectionActivityPhone
import com.calmevex.stu.ui.lesson.acc.pad.NewAccLessonListPadActivity
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity
import com.calmevex.stu.ui.lesson.acx.pad.ACXLessonListPadActivity
import com.calmevex.stu.ui.lesson.acx.phone.ACXLessonListPhoneActivity
import com.calmevex.stu.ui.lesson.nasa.NASALessonListActivity
import com.calmevex.stu.ui.lesson.ngk.NGKLessonListActivity
import com.calmevex.stu.ui.lesson.phc.PhonicsChangeLevelActivity
import com.calmevex.stu.ui.lesson.phc.PhonicsLessonListActivity
import com.calmevex.stu.ui.lesson.pu.PULessonListActivity
import com.calmevex.stu.ui.lesson.sac.SACLessonListActivity
import com.calmevex.stu.ui.lesson.sph.SPHChangeLevelActivity
import com.calmevex.stu.ui.lesson.sph.SPHLessonListActivity
import com.calmevex.stu.ui.lesson.xkb.XKBLessonListActivity
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import app.config.AppSettings

class CourseObserverBinder {

    fun bindObservers(
        owner: Fragment,
        viewModel: CourseListViewModel,
        navigator: CourseNavigator?
    ) {
        // Captured once at bind time and reused by every later event these observers handle.
        val context = owner.context
        viewModel.courseListEvent.observe(owner, CourseListObserver(navigator))
        viewModel.trialAccEvent.observe(owner, AccDetailObserver(context, navigator, owner))
        viewModel.levelChangeEvent.observe(owner, PhonicsLevelObserver(context, navigator, owner))
        viewModel.courseOpenEvent.observe(owner, LessonListObserver(context, navigator, owner))
    }

    /**
     * When a navigator is given, it is the only consumer of the batch event; without one, tablets
     * still consume the content but nothing happens.
     */
    private class CourseListObserver(val navigator: CourseNavigator?) : Observer<Event<List<StuCourse>>> {

        override fun onChanged(event: Event<List<StuCourse>>) {
            if (DeviceUtils.isTablet()) {
                // A null result from getContentIfNotHandled skips the handler, so a consumed event
                // does nothing here.
                event.getContentIfNotHandled()?.apply {
                    navigator?.apply {
                        // Passes each course's coverVPhoto as titles and its courseId into an
                        // array, both in list order.
                        onCoursesLoaded(map { it.coverVPhoto }, map { it.courseId }.toTypedArray())
                    }
                }
            }
        }
    }

    private class AccDetailObserver(
        val context: Context?,
        val navigator: CourseNavigator?,
        val fragment: Fragment
    ) : Observer<Event<StuCourse>> {

        /**
         * Handles the trial path, which the view model emits only for courseType 5, tagType 0,
         * with stuLevel and trialLevel both 0.
         */
        override fun onChanged(event: Event<StuCourse>) {
            event.getContentIfNotHandled()?.apply {
                val appSettings = AppSettings.getInstance()
                // Reports type "0"; LessonListObserver sends the same event id with type "1" when
                // it opens an ACC course.
                MobclickAgent.onEvent(context, "c2_app_Study_ACCDetail",
                    mapOf("stuId" to appSettings.stuId.toString(), "type" to "0"))
                val intent = if (DeviceUtils.isPhone()) {
                    Intent(context, AccLevelSelectionActivityPhone::class.java)
                } else {
                    Intent(context, AccLevelSelectionActivityPad::class.java)
                }
                intent.putExtra("courseId", courseId)
                intent.putExtra("initial", true)
                // apply returns the non-null navigator, so the fragment fallback runs only when no
                // navigator was given. Both paths use request code 171.
                navigator?.apply {
                    launchForResult(intent, 171)
                } ?: fragment.startActivityForResult(intent, 171)
            }
        }
    }

    private class PhonicsLevelObserver(
        val context: Context?,
        val navigator: CourseNavigator?,
        val fragment: Fragment
    ) : Observer<Event<StuCourse>> {

        override fun onChanged(event: Event<StuCourse>) {
            event.getContentIfNotHandled()?.apply {
                // The view model sends only courseType 2 or 4 here, so every type other than 4
                // opens the phonics level screen.
                val intent = if (courseType == 4) {
                    Intent(context, SPHChangeLevelActivity::class.java)
                } else {
                    Intent(context, PhonicsChangeLevelActivity::class.java)
                }
                intent.putExtra("level", stuLevel)
                intent.putExtra("courseId", courseId)
                intent.putExtra("stuStatus", stuStatus)
                intent.putExtra("stuExpireDate", expireDate ?: "")
                navigator?.apply {
                    launch(intent)
                } ?: fragment.startActivity(intent)
            }
        }
    }

    private class LessonListObserver(
        val context: Context?,
        val navigator: CourseNavigator?,
        val fragment: Fragment
    ) : Observer<Event<StuCourse>> {

        /**
         * Handles every click that is neither a level change nor a trial, so any courseType can
         * arrive here.
         */
        override fun onChanged(event: Event<StuCourse>) {
            event.getContentIfNotHandled()?.apply {
                // Analytics are sent only on phones, though the launch below runs on every device.
                if (DeviceUtils.isPhone()) {
                    val appSettings = AppSettings.getInstance()
                    val map = mutableMapOf("stuId" to appSettings.stuId.toString())
                    val eventId = when (courseType) {
                        0, 7 -> if (tagType == 0) "c2_app_Study_NGKDetail" else "c2_app_Study_XKBDetail"
                        1 -> "c2_app_Study_MITDetail"
                        2 -> "c2_app_Study_PhonicsDetail"
                        3 -> "c2_app_Study_STEM2Detail"
                        4 -> "c2_app_Study_SPHDetail"
                        // For ACC, also() writes type "1" into the map while still yielding the
                        // event id.
                        5 -> if (tagType == 0) "c2_app_Study_ACCDetail".also { map["type"] = "1" } else "c2_app_Study_SACDetail"
                        6 -> "c2_app_Study_ACXDetail"
                        else -> ""
                    }
                    MobclickAgent.onEvent(context, eventId, map)
                }
                // Types 0 and 7 share a branch, split by tagType; types 5 and 6 also depend on
                // tagType or device form.
                val intent = when (courseType) {
                    0, 7 -> if (tagType == 0) {
                        Intent(context, NGKLessonListActivity::class.java)
                    } else {
                        Intent(context, XKBLessonListActivity::class.java)
                    }
                    1 -> Intent(context, NASALessonListActivity::class.java)
                    2 -> Intent(context, PhonicsLessonListActivity::class.java)
                    3 -> Intent(context, PULessonListActivity::class.java)
                    4 -> Intent(context, SPHLessonListActivity::class.java)
                    5 -> {
                        if (tagType == 0) {
                            if (DeviceUtils.isTablet()) {
                                Intent(context, NewAccLessonListPadActivity::class.java)
                            } else {
                                Intent(context, NewAccLessonListPhoneActivity::class.java)
                            }
                        } else {
                            // The flag is cleared just before the list activity is built, for SAC
                            // here and for ACX below.
                            AppSettings.getInstance().setHasLoadSac(false)
                            Intent(context, SACLessonListActivity::class.java)
                        }
                    }
                    6 -> {
                        AppSettings.getInstance().setHasLoadAcx(false)
                        if (DeviceUtils.isPhone()) {
                            Intent(context, ACXLessonListPhoneActivity::class.java)
                        } else {
                            Intent(context, ACXLessonListPadActivity::class.java)
                        }
                    }
                    else -> {
                        // An unsupported type shows a toast and yields null, so no intent is
                        // launched.
                        ToastUtils.showDefaultToastSafely(context, "不支持的课程类型，请升级到最新版本")
                        null
                    }
                }

                // The label lets this@withIntent refer to the intent inside navigator.apply, where
                // plain this is the navigator.
                intent?.apply withIntent@{
                    putExtra("courseId", courseId)
                    // For courseType 5, the trial level replaces a zero stuLevel: stuLevel 0 with
                    // trialLevel 3 sends 3, while stuLevel 2 sends 2.
                    if (courseType == 5) {
                        putExtra("level", if (stuLevel == 0) trialLevel else stuLevel)
                    } else {
                        putExtra("level", stuLevel)
                    }
                    putExtra("courseType", courseType)
                    putExtra("stuExpireDate", expireDate ?: "")
                    navigator?.apply {
                        launch(this@withIntent)
                    } ?: fragment.startActivity(this@withIntent)
                }
            }
        }
    }
}
