package f.k.b.mvvm

import androidx.lifecycle.p
import com.calmevex.stu.result.AResult

abstract class ResultHolder<P, R> {
    private val liveData: p<AResult<R>> = p()
    protected val mutableLiveData: p<AResult<R>> get() = liveData
    open fun getLiveData(): p<AResult<R>> = liveData
}
