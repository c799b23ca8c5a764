package app.base.binding

import android.content.Context
import androidx.lifecycle.LifecycleOwner

/*
 * 提供上下文与 LifecycleOwner 的统一接口，方便进行 Lifecycle 组件的绑定
 */
interface ContextLifecycleOwner {
    fun getContext(): Context
    /**
     * Lets components bind to a lifecycle without depending on a concrete activity type.
     */
    fun getLifecycleOwner(): LifecycleOwner
}
