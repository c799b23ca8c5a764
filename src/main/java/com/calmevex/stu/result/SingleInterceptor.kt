/*
 * Forwards a Single's outcome to one callback: success gives the value and null, failure gives
 * null and the throwable.
 */
package com.calmevex.stu.result

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class SingleInterceptor<T> constructor(private val block: (T?, Throwable?) -> Unit) : SingleObserver<T> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onSuccess(o: T) {
        block(o, null)
    }

    override fun onError(e: Throwable) {
        block(null, e)
    }
}
