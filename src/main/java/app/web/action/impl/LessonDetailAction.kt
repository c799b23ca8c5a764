/*
 * Opens the lesson detail screen, in its phone or tablet variant depending on the device, passing
 * the course identifiers from a web message as extras. The message is ignored when it has no
 * "courseType". Once that is present, a missing "courseTagType", "classSchId" or "courseDetailId"
 * throws JSONException before anything starts. From an Activity context the screen is started for
 * a result with request code 163; from any other context it is a plain start.
 */
package app.web.action.impl

import android.app.Activity
import android.content.Intent
import app.base.binding.ContextLifecycleOwner
import app.web.action.WebAction
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone
import com.calmevex.stu.util.DeviceUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 跳转到正课课程详情
 */
class LessonDetailAction : WebAction {
    @Throws(JSONException::class)
    override fun execute(contextPage: ContextLifecycleOwner, msgJson: JSONObject) {
        if (!msgJson.has("courseType")) return

        val intent = if (DeviceUtils.isPhone()) {
            Intent(contextPage.getContext(), LessonDetailActivityPhone::class.java)
        } else {
            Intent(contextPage.getContext(), LessonDetailActivityPad::class.java)
        }.apply {
            putExtra("courseType", msgJson.getInt("courseType"))
            putExtra("courseTagType", msgJson.getInt("courseTagType"))
            putExtra("classSchId", msgJson.getLong("classSchId"))
            putExtra("courseDetailId", msgJson.getLong("courseDetailId"))
        }

        contextPage.getContext().run {
            if (this is Activity) {
                this.startActivityForResult(intent, 163)
            } else {
                this.startActivity(intent)
            }
        }
    }
}
