/*
 * Defines the one operation each web message handler implements: act on a page given its JSON
 * message, possibly throwing JSONException.
 */
package app.web.action

import app.base.binding.ContextLifecycleOwner
import org.json.JSONException
import org.json.JSONObject

interface WebAction {
    @Throws(JSONException::class)
    fun execute(contextPage: ContextLifecycleOwner, msgJson: JSONObject)
}
