package com.calmevex.stu.ui.lesson.acc

import android.content.Intent
import com.calmevex.stu.ui.base.BaseWorkActivity
import org.json.JSONObject

/**
 * The placement test (PT) page of an ACC course, opened from the course list with its "url". The
 * page reports the unit it recommends with {"msgTag":"ptResult","recommendLevel":n}; the list gets
 * it back as "recommend_level".
 */
class PTTestWebActivity : BaseWorkActivity() {

    override fun onTitleReady() {
        loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onAppCall(msgTag: String?, message: String?) {
        if (msgTag == "ptResult") {
            val level = JSONObject(message ?: "{}").optInt("recommendLevel", -1)
            runOnUiThread {
                setResult(RESULT_OK, Intent().putExtra("recommend_level", level))
                finish()
            }
        }
    }
}
