/*
 * Mutable response envelope with status, error details, server time, an optional total and a
 * payload of type T.
 */
package com.calmevex.stu.data

open class ApiResult<T> {
    var success: Boolean = false
    var errorCode: Int = 0
    var errorMessage: String = ""
    var currentTime: String = ""
    /**
     * Defaults to the construction time; both copy methods overwrite it with the source value.
     */
    var currentTimestamp: Long = System.currentTimeMillis()
    var total: Int? = null
    var data: T? = null

    /**
     * Shallow copy: data is assigned as the same reference, not cloned.
     */
    fun copy(): ApiResult<T> {
        return ApiResult<T>().also {
            it.success = this.success
            it.errorCode = this.errorCode
            it.errorMessage = this.errorMessage
            it.currentTime = this.currentTime
            it.currentTimestamp = this.currentTimestamp
            it.total = this.total
            it.data = this.data
        }
    }

    /**
     * Copies every field except data into a result with another payload type, leaving data null
     * for the caller to set.
     */
    fun <M> copyBase(): ApiResult<M> {
        return ApiResult<M>().also {
            it.success = this.success
            it.errorCode = this.errorCode
            it.errorMessage = this.errorMessage
            it.currentTime = this.currentTime
            it.currentTimestamp = this.currentTimestamp
            it.total = this.total
        }
    }

    override fun toString(): String {
        return "ApiResult(success=$success, errorCode=$errorCode, errorMessage='$errorMessage', currentTime='$currentTime', currentTimestamp=$currentTimestamp, total=$total, data=$data)"
    }


}
