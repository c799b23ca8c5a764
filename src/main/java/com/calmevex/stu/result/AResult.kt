package com.calmevex.stu.result

/**
 * AResult 是表示异步计算结果的类。
 *
 * @param <R> 期望返回的期望值.
 */
sealed class AResult<out R> {

    /** Success data */
    data class Success<out T>(val data: T) : AResult<T>()

    /** Error 请求异常 */
    data class Error(val exception: Exception) : AResult<Nothing>()

    /** Loading 正在尝试请求.  */
    object Loading : AResult<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            Loading -> "Loading"
        }
    }
}

/**
 * Succeeded is false for a Success whose data is null, so Success(null) does not count as
 * succeeded.
 */
val AResult<*>.succeeded
    get() = this is AResult.Success && data != null

/** Return the success data or the value passed in when the Result isn't success. */
fun <T> AResult<T>.successOr(default: T): T {
    // A Success holding null also yields the default, because the elvis operator cannot tell null
    // data from a non-success.
    return (this as? AResult.Success<T>)?.data ?: default
}
