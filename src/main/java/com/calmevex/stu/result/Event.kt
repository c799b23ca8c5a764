package com.calmevex.stu.result

/**
 * Used as a wrapper for data that is exposed via a LiveData that represents an event.
 */
open class Event<out T>(private val content: T) {
    private var isNotHandled = true
    var pendingTask: Runnable? = null
    var biTask: BiTask? = null

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? {
        // The flag flips on the first read, so every later call returns null even when the content
        // is non-null.
        return if (isNotHandled) {
            isNotHandled = false
            content
        } else {
            null
        }
    }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = content
    fun isNotHandled() = isNotHandled
}
