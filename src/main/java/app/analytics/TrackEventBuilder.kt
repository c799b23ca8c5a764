/*
 * Collects the fields of one analytics record and hands them to EsManager. Each setter writes one
 * entry into the shared params map and returns the same builder, so calls chain; report() then
 * adds user, channel and timestamp and sends the map. Setters taking a nullable value skip null
 * and keep any earlier entry, while the others always overwrite. Instances come only from create()
 * or obtain().
 */
package app.analytics

import app.config.AppSettings
import app.core.common.log.Logger
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.esmanager.EsManager

class TrackEventBuilder private constructor() {
    /**
     * A later write under the same key replaces the earlier one. The kind, courseDetailId and page
     * setters turn numbers into strings, while the other numeric setters store the number as
     * given.
     */
    private val params = mutableMapOf<String, Any>()


    fun setRankId(rankId: Int): TrackEventBuilder = apply {
        params["rankId"] = rankId
    }
    fun setLevel(level: Int): TrackEventBuilder = apply {
        params["level"] = level
    }
    fun setCourseId(courseId: Long): TrackEventBuilder = apply {
        params["courseId"] = courseId
    }
    fun setClassSchId(classSchId: Long): TrackEventBuilder = apply {
        params["classSchId"] = classSchId
    }
    fun setId(id: Int?): TrackEventBuilder = apply {
        if (id != null) {
            params["id"] = id
        }
    }

    fun setGrade(grade: Int): TrackEventBuilder = apply {
        params["grade"] = grade
    }
    fun setFrom(from: Int?): TrackEventBuilder = apply {
        if (from != null) {
            params["from"] = from
        }
    }
    /**
     * Stored as text, so kind 3 becomes "3", the same form setKindByCode writes.
     */
    fun setKind(kind: Int?) = apply {
        if (kind != null) {
            params["kind"] = kind.toString()
        }
    }
    fun setType(type: Int?): TrackEventBuilder = apply {
        if (type != null) {
            params["type"] = type
        }
    }
    fun setStatus(status: Int?): TrackEventBuilder = apply {
        if (status != null) {
            params["status"] = status
        }
    }

    /**
     * Looks the code up in a fixed table, so 107 stores "3" and 105 stores "4". A code outside the
     * table, such as 108, writes nothing and leaves any earlier kind in place.
     */
    fun setKindByCode(code: Int): TrackEventBuilder = apply {
        val courseCode = mapOf(102 to 0, 103 to 1, 104 to 2, 107 to 3, 105 to 4, 106 to 5, 109 to 6)
        if (courseCode.containsKey(code)) {
            params["kind"] = courseCode[code].toString()
        }
    }

    fun setPosition(position: Int?) = apply {
        if (position != null) {
            params["position"] = position
        }
    }

    fun setShareUrl(shareUrl: String?) = apply {
        if (shareUrl != null) {
            params["shareUrl"] = shareUrl
        }
    }


    fun setCourseDetailId(courseDetailId: Long?) = apply {
        if (courseDetailId != null) {
            params["courseDetailId"] = courseDetailId.toString()
        }
    }


    fun setModuleId(moduleId: Int?) = apply {
        if (moduleId != null) {
            params["moduleId"] = moduleId
        }
    }


    fun setPage(page: Int?) = apply {
        if (page != null) {
            params["page"] = page.toString()
        }
    }

    fun setProject(project: String) = apply {
        params["project"] = project
    }


    fun setClickName(clickName: String?) = apply {
        if (clickName != null) {
            params["clickName"] = clickName
        }
    }

    fun setClickValue(clickValue: Int?) = apply {
        if (clickValue != null) {
            params["clickValue"] = clickValue
        }
    }


    fun setPageName(pageName: String?) = apply {
        if (pageName != null) {
            params["pageName"] = pageName
        }
    }


    fun setLength(length: Int?): TrackEventBuilder = apply {
        if (length != null) {
            params["length"] = length
        }
    }



    /**
     * These keys are written last, so they overwrite anything a setter put under the same names.
     * An exception from EsManager.addRecord is caught and only logged with its message, so the
     * caller is never told that the record was not added.
     */
    fun report() {
        params["userId"] = AppSettings.getInstance().stuId.toString()
        params["channel"] = if (DeviceUtils.isPhone()) "Android" else "AndroidPad"
        params["remarkTime"] = System.currentTimeMillis().toString()
        try {
            EsManager.addRecord(params)
        } catch (e: Exception) {
            Logger.log("-------------调用Es批量埋点崩溃----------")
            Logger.log("-------------" + e.message)
            Logger.log("--------------------------------------")
        }
    }


    companion object {
        @JvmStatic
        fun create(): TrackEventBuilder {
            return TrackEventBuilder()
        }

        /** create() under the name most callers use. */
        @JvmStatic
        fun obtain(): TrackEventBuilder = create()


        /**
         * Swaps 0 and 1 and keeps 2: convertCode(0) is 1, convertCode(1) is 0, convertCode(2) is
         * 2, and any other input gives -1.
         */
        fun convertCode(code: Int) = when (code) {
            0 -> 1
            1 -> 0
            2 -> 2
            else -> -1
        }
    }
}
