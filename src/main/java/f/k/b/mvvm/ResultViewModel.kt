/*
 * Holds one private result stream. Subclasses post through mutableLiveData while observers read
 * liveData, and both return the same instance.
 */
package f.k.b.mvvm

import androidx.lifecycle.MediatorLiveData
import com.calmevex.stu.result.AResult

abstract class ResultViewModel<R>: ViewModelBase() {
    private val resultData: MediatorLiveData<AResult<R>> = MediatorLiveData()
    protected val mutableLiveData: MediatorLiveData<AResult<R>> get() = resultData
    open val liveData: MediatorLiveData<AResult<R>> get() = resultData
}
