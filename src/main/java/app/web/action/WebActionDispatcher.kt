/*
 * Routes JSON messages from web content to a handler chosen by the message's "msgTag" string. A
 * Builder fills a tag-to-action map with four fixed handlers when it is created, and build() hands
 * that map to the private constructor, so a Builder is the only way to get a dispatcher. Each
 * handler is one long-lived instance, so state set on it through getAction persists into later
 * dispatches.
 */
package app.web.action

import app.core.common.log.Logger
import app.base.binding.ContextLifecycleOwner
import app.web.action.impl.EndToAwardAction
import app.web.action.impl.H5ShareAction
import app.web.action.impl.LessonDetailAction
import app.web.action.impl.WebviewDirectionAction
import org.json.JSONObject

/**
 * Dispatcher of web action defined in HTML.
 */
class WebActionDispatcher private constructor(private val actions: Map<String, WebAction>) {
    /**
     * Null messages, messages without "msgTag" and unknown tags are ignored. Any exception an
     * action throws, JSON errors included, is caught and printed here, so a bad message never
     * reaches the caller.
     */
    fun dispatch(contextPage: ContextLifecycleOwner, msgJson: JSONObject?) {
        try {
            if (null == msgJson) {
                Logger.log("WebAction execute with empty message")
                return
            }

            // if msgTag not exists, the action will not be executed.
            if (!msgJson.has("msgTag")) {
                return
            }

            // If no action found, do nothing
            val msgTag = msgJson.getString("msgTag")
            if (actions.isEmpty() || !actions.containsKey(msgTag)) {
                return
            }

            val action = actions[msgTag]
            action?.execute(contextPage, msgJson)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the same instance that dispatch will run for this tag, or null when the tag is not
     * registered.
     */
    fun getAction(tag: String): WebAction? {
        return actions[tag]
    }

    companion object {

        class Builder {
            private val actions = mutableMapOf<String, WebAction>()

            init {
                registerActions()
            }

            private fun registerActions() {
                actions["webviewDirection"] = WebviewDirectionAction()
                actions["h5ShareNew"] = H5ShareAction()
                actions["displayLessonDetail"] = LessonDetailAction()
                actions["endToAward"] = EndToAwardAction()
            }

            /**
             * The dispatcher receives this Builder's map itself, not a copy.
             */
            fun build() = WebActionDispatcher(actions = actions)
        }
    }
}
