/*
 * Sets the screen orientation on phones from a web message's "direction" field: "row" requests
 * sensor landscape and "column" requests portrait. On tablets, and for any other value, the
 * orientation is left unchanged. Nothing happens unless the owner object itself is an Activity. A
 * missing "direction" throws JSONException.
 */
package app.web.action.impl

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.text.TextUtils
import app.base.binding.ContextLifecycleOwner
import app.web.action.WebAction
import com.calmevex.stu.util.DeviceUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 根据HTML中的方向参数控制页面方向。"row"为横屏，"column"为竖屏
 */
class WebviewDirectionAction : WebAction {
    @SuppressLint("SourceLockedOrientationActivity")
    @Throws(JSONException::class)
    override fun execute(contextPage: ContextLifecycleOwner, msgJson: JSONObject) {
        val activity = contextPage as? Activity ?: return

        val direction = msgJson.getString("direction")
        if (TextUtils.isEmpty(direction)) return

        if ("row" == direction) {
            if (DeviceUtils.isPhone()) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        } else if ("column" == direction) {
            if (DeviceUtils.isPhone()) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
}
