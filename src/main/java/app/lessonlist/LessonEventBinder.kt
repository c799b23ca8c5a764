/*
 * Subscribes a fragment to three view-model event streams and turns each into navigation:
 * course-list screens, classroom entry and homework screens. Each observer stops when
 * getContentIfNotHandled yields null. The classroom and homework paths go through BaseActivity
 * permission requests, and their callbacks do the launch, so the hosting activity must be a
 * BaseActivity for the casts to hold.
 */
package app.lessonlist

import android.annotation.SuppressLint
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.analytics.TrackEventBuilder
import app.config.AppSettings
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.bean.ClassDetailWrapper
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.data.models.StuLessonAbstract.SchLesson
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.lesson.acc.pad.NewAccLessonListPadActivity
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity
import com.calmevex.stu.ui.lesson.acx.pad.ACXLessonListPadActivity
import com.calmevex.stu.ui.lesson.acx.phone.ACXLessonListPhoneActivity
import com.calmevex.stu.ui.lesson.detail.action.LessonDetailObservers
import com.calmevex.stu.ui.lesson.ngk.NGKWorkActivity
import com.calmevex.stu.ui.lesson.ngk.NGKWorkLevel2Activity
import com.calmevex.stu.ui.lesson.phc.PhonicsWorkActivity
import com.calmevex.stu.ui.lesson.sac.SACLessonListActivity
import com.calmevex.stu.ui.lesson.sph.SPHWorkActivity
import com.calmevex.stu.ui.lesson.xkb.XKBWorkActivity
import com.calmevex.stu.util.CloudAnimUtil
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener

class LessonEventBinder {

  /**
   * The observers are bound to the fragment's lifecycle. Calling this twice for one fragment
   * registers a second set of observers on the same streams.
   */
  fun bindObservers(owner: Fragment, viewModel: LessonListViewModel, listener: CloudAnimListener?) {
    with(viewModel) {
      getStickLessonEvents().observe(owner, LessonRouteObserver(owner, listener))
      getNavClassRoomEvents().observe(owner, ClassDetailObserver(owner))
      getReviewLessonEvents().observe(owner, WorkObserver(owner))
    }
  }

  private class LessonRouteObserver(private val owner: Fragment, private val listener: CloudAnimListener?) :
      Observer<Event<StuLessonAbstract>> {

    @SuppressLint("CheckResult")
    override fun onChanged(event: Event<StuLessonAbstract>) {
      // The event is taken before the activity check, so a detached fragment drops the navigation
      // instead of retrying it.
      val lesson = event.getContentIfNotHandled() ?: return
      owner.activity ?: return
      var intent: Intent? = null
      // Only course types 5 and 6 navigate; any other type leaves intent null and returns below.
      when (lesson.courseType) {
        // ACC course list
        5 -> {
          // Tag 0 picks the phone or tablet list; any other tag goes to the SAC list after
          // clearing its load flag in AppSettings.
          intent = if (lesson.courseTagType == 0) {
            if (DeviceUtils.isTablet()) {
              Intent(owner.context, NewAccLessonListPadActivity::class.java)
            } else {
              Intent(owner.context, NewAccLessonListPhoneActivity::class.java)
            }
          } else {
            val appSettings = AppSettings.getInstance()
            appSettings.setHasLoadSac(false)
            Intent(owner.context, SACLessonListActivity::class.java)
          }
          intent.putExtra("level", lesson.courseDetailLevel)
          intent.putExtra("courseId", lesson.courseId)
        }

        // ACX course list
        6 -> {
          val appSettings = AppSettings.getInstance()
          appSettings.setHasLoadAcx(false)

          if (DeviceUtils.isPhone()) {
            //Phone
            intent = Intent(owner.context, ACXLessonListPhoneActivity::class.java)
          } else {
            //PAD
            intent = Intent(owner.context, ACXLessonListPadActivity::class.java)
          }
          intent.putExtra("level", lesson.courseDetailLevel)
          intent.putExtra("courseId", lesson.courseId)
        }
        else -> {
          //noop
        }
      }
      intent ?: return
      // A plain start is used on phones, when the fragment has no activity, or when there is no
      // listener. Otherwise the cloud animation runs, and the null check in this condition is what
      // makes owner.activity!! non-null.
      if (DeviceUtils.isPhone() || owner.activity == null || null == listener) {
        owner.startActivity(intent)
      } else {
        CloudAnimUtil.startWithCloudAnim(owner.activity!!, intent, listener)
      }
    }
  }

  private class ClassDetailObserver(private val owner: Fragment) : Observer<Event<NavClassRoomParam>> {

    @SuppressLint("CheckResult")
    override fun onChanged(event: Event<NavClassRoomParam>) {
      val result = event.getContentIfNotHandled() ?: return

      // Tracking is reported before the activity check, so the click is logged even if the
      // fragment has left its activity.
      val trackBuilder = TrackEventBuilder.obtain()
      trackBuilder.setProject("\u5ba2\u6237\u7aef3.12.0")
      trackBuilder.setType(1)
      trackBuilder.setPageName(if (DeviceUtils.isPhone()) "\u79fb\u52a8\u7aef\u8bfe\u7a0b\u9875" else "\u6a2a\u7248\u9996\u9875")
      trackBuilder.setClickName("\u8fdb\u6559\u5ba4")
      trackBuilder.setCourseId(result.lesson.courseId)
      trackBuilder.setCourseDetailId(result.lesson.courseDetailId)
      trackBuilder.report()

      val activity = owner.activity ?: return
      // The granted and denied callbacks wrap the same runnable, so the class starts after the
      // permission request whichever way it ends.
      val startRunnable = ClassStartRunnable(activity, result)
      (activity as BaseActivity).requestCASPermission(StartClassGrantedCallback(startRunnable), PermissionResultCallback(startRunnable))
    }

    private class ClassStartRunnable(
        private val activity: FragmentActivity,
        private val param: NavClassRoomParam) : Runnable {
      override fun run() {
        // An empty section map falls back to the requestStartClass overload that takes no
        // sections.
        val sectionMap = LessonDetailObservers.buildSectionPages(param.sections, param.lesson.courseDetailId)
        if (sectionMap.isNotEmpty()) {
          (activity as BaseActivity).requestStartClass(ClassDetailWrapper.get(param.lesson), sectionMap)
        } else {
          (activity as BaseActivity).requestStartClass(ClassDetailWrapper.get(param.lesson))
        }
      }
    }

    private class StartClassGrantedCallback(private val runnable: Runnable) : BaseActivity.PermissionGrantedCallback {
      override fun run() {
        runnable.run()
      }
    }

    private class PermissionResultCallback(private val runnable: Runnable) : BaseActivity.PermissionDeniedCallback {
      /**
       * The denied permission lists are ignored here.
       */
      override fun run(permissions: Array<out String>, negativeOptionPermissions: Array<out String>?) {
        runnable.run()
      }
    }
  }

  private class WorkObserver(private val owner: Fragment) : Observer<Event<SchLesson>> {

    @SuppressLint("CheckResult")
    override fun onChanged(event: Event<SchLesson>) {
      val result = event.getContentIfNotHandled() ?: return

      // Only a granted callback is passed, so the work screen is launched from that callback
      // alone.
      val activity = owner.activity ?: return
      (activity as BaseActivity).requestASPermission(WorkActivityLauncher(result, this))
    }

    /**
     * Keeps the observer so it can reach its fragment when the callback runs, which can be later
     * than onChanged.
     */
    private class WorkActivityLauncher(private val lesson: SchLesson, private val observer: WorkObserver) : BaseActivity.PermissionGrantedCallback {
      override fun run() {
        val context = observer.owner.context
        // The checks run in order, so courseTagType 1 wins over courseType: a type-2 lesson tagged
        // 1 opens XKB. Types 0 and 7 split on level, with level 2 going to the Level2 screen and
        // other levels to NGKWork. Unmatched types give null, and nothing opens.
        val intent: Intent? = when {
          lesson.courseTagType == 1 -> Intent(context, XKBWorkActivity::class.java)
          lesson.courseType == 2 -> Intent(context, PhonicsWorkActivity::class.java)
          lesson.courseType == 4 -> Intent(context, SPHWorkActivity::class.java)
          lesson.courseType == 0 || lesson.courseType == 7 -> {
            if (lesson.courseDetailLevel == 2) {
              Intent(context, NGKWorkLevel2Activity::class.java)
            } else {
              Intent(context, NGKWorkActivity::class.java)
            }
          }
          else -> null
        }
        intent ?: return
        // Whichever work screen is chosen, it receives the same six extras taken from the lesson.
        intent.putExtra("classSchId", lesson.id)
        intent.putExtra("courseDetailLevel", lesson.courseDetailLevel)
        intent.putExtra("courseType", lesson.courseType)
        intent.putExtra("courseId", lesson.courseId)
        intent.putExtra("courseDetailId", lesson.courseDetailId)
        intent.putExtra("courseDetailWorkTemplate", lesson.courseDetailWorkTemplate)
        observer.owner.startActivity(intent)
      }
    }
  }
}
