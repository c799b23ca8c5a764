/*
 * Collects string parameters for one analytics event, optionally seeded from a JSON object of
 * string pairs, and sends them through MobclickAgent.onEvent. Each setter writes into the shared
 * params map and returns the builder for chaining, and a null argument leaves its key unset. The
 * event name is kept in the same map under "eventName" and is removed just before sending.
 */
package app.analytics2

import android.content.Context
import app.config.AppSettings
import com.umeng.analytics.MobclickAgent
import com.google.gson.Gson

class EventBuilder private constructor(private val context: Context, eventJson: String?) {
    private val params = mutableMapOf<String, String>()

    init {
        if (!eventJson.isNullOrEmpty()) {
            // The JSON must be an object whose values are all strings, and EventMapTypeToken keeps
            // the Map<String, String> type for Gson at runtime.
            val map = gson.fromJson<Map<String, String>>(
                eventJson,
                EventMapTypeToken().type
            )
            params.putAll(map)
        }
    }

    fun setEventFromList(
        level: Int,
        xkbOrFormal: Int,
        formalEvent: List<String>,
        xkbEvent: List<String>
    ): EventBuilder {
        // 简化条件赋值逻辑
        val eventList = if (xkbOrFormal == 0) xkbEvent else formalEvent
        // xkbOrFormal 0 picks xkbEvent and any other value picks formalEvent; a level outside the
        // list, such as 3 for a two-item list, stores "unknown", which send skips.
        params["eventName"] = if (level in eventList.indices) eventList[level] else "unknown"

        return this
    }

    fun setEventName(eventName: String): EventBuilder {
        params["eventName"] = eventName
        return this
    }

    fun setLevelUnit(levelUnit: String?): EventBuilder {
        if (levelUnit != null) params["level_unit"] = levelUnit
        return this
    }

    // 设置学生ID
    fun setStuId(): EventBuilder {
        params["stuId"] = AppSettings.getInstance().stuId.toString()
        return this
    }

    fun setCourseDetailId(uuid: Long?): EventBuilder {
        if (uuid != null) params["courseDetailId"] = uuid.toString()
        return this
    }

    fun setEventFromMap(
        level: Int,
        xkbOrFormal: Int,
        formalEvent: Map<Int, String>,
        xkbEvent: Map<Int, String>
    ): EventBuilder {
        val selectedMap = if (xkbOrFormal == 0) xkbEvent else formalEvent
        // A level with no entry in the chosen map stores "unknown", so send does nothing.
        params["eventName"] = selectedMap[level] ?: "unknown"

        return this
    }

    fun setEventFromMapIndexed(
        level: Int,
        xkbOrFormal: Int,
        index: Int,
        formalEvent: Map<Int, String>,
        xkbEvent: Map<Int, String>
    ): EventBuilder {
        val selectedMap = if (xkbOrFormal == 0) xkbEvent else formalEvent
        // The name comes from the entry at key index in the chosen map, with "unknown" when that
        // key is absent.
        params["eventName"] = selectedMap[index] ?: "unknown"

        return this
    }

    fun setType(type: Int?): EventBuilder {
        if (type != null) params["type"] = type.toString()
        return this
    }

    fun setLevel(level: Int?): EventBuilder {
        if(level!=null){
            params["level"] = level.toString()
        }
        return this
    }

    fun setClassSchId(classSchId: Long?): EventBuilder {
        if(classSchId!=null) {
            params["classSchId"] = classSchId.toString()
        }
        return this
    }

    fun setCourseId(courseId: Long): EventBuilder {
        params["courseId"] = courseId.toString()
        return this
    }

    fun setCourseLevel(courseLevel: String?): EventBuilder {
        if (courseLevel != null) params["course_level"] = courseLevel
        return this
    }

    fun send() {
        if (params.containsKey("eventName")) {
            val eventName = params["eventName"]
            // A missing, empty or "unknown" name drops the event without sending.
            if (eventName != "" && eventName != "unknown") {
                // Removing the name keeps it out of the sent parameters, so a second send on the
                // same builder finds no name and sends nothing.
                params.remove("eventName")
                MobclickAgent.onEvent(context, eventName, params)
            }
        }
    }

    companion object {
        private val gson = Gson()

        @JvmStatic
        fun create(context: Context, eventJson: String?): EventBuilder {
            return EventBuilder(context, eventJson) }

        @JvmStatic
        fun getCourseFormalName(position: Int, courseFormalArray: Array<String>): String {
            // A position at or past the end of the array gives an empty string instead of
            // throwing.
            return if (position >= courseFormalArray.size) "" else courseFormalArray[position]
        }
    }
}
