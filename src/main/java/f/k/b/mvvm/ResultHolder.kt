package f.k.b.mvvm

import androidx.lifecycle.MediatorLiveData
import com.calmevex.stu.result.AResult

abstract class ResultHolder<P, R> {
    private val resultData: MediatorLiveData<AResult<R>> = MediatorLiveData()
    protected val mutableLiveData: MediatorLiveData<AResult<R>> get() = resultData
    open val liveData: MediatorLiveData<AResult<R>> get() = resultData

    /** Starts the work for these parameters; the result arrives on liveData. Subclasses name it execute or load. */
    open fun execute(parameters: P) {}

    open fun load(parameters: P) {}
}
