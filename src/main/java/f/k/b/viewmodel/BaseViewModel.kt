/*
 * Application-scoped view model base that exposes one-shot events and messages as read-only
 * LiveData, while subclasses post through protected members.
 */
package f.k.b.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import f.k.b.exception.BusinessException

abstract class BaseViewModel(val app: Application): AndroidViewModel(app) {

    /**
     * Only error results that wrap a BusinessException produce a message, using a default text
     * when its message is null. Other errors are silent.
     */
    protected fun handleResult(res: AResult<*>) {
        if (res is AResult.Error){
            (res.exception as? BusinessException)?.let {
                postMessage(it.errorMessage?:"不小心出错了~")
            }
        }
    }

    protected fun postMessage(msg: String) {
        messages.postValue(Event(msg))
    }

    private val events = MutableLiveData<Event<Any>>()
    private val messages = MutableLiveData<Event<String>>()

    protected val mutableEvents: MutableLiveData<Event<Any>> get() = events
    val eventLiveData: LiveData<Event<Any>> get() = events

    val messageLiveData: LiveData<Event<String>> get() = messages
}
