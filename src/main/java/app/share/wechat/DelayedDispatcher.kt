/*
 * Sends a once-per-second tick, carrying the current time, to every registered listener through
 * one shared instance. Registering the first listener notifies at once and posts a delayed
 * main-looper message. Each handled message notifies again and reposts while any listener remains,
 * and removing the last listener cancels the pending message.
 */
package app.share.wechat

import android.os.Handler
import android.os.Looper
import android.os.Message
import org.threeten.bp.LocalDateTime
import java.util.LinkedList

class DelayedDispatcher {
    private val listeners = LinkedList<Listener>()
    /**
     * Snapshot iterated while notifying, so listeners that register or unregister inside onNotify
     * do not change the list being walked; one removed mid-tick still gets that tick.
     */
    private val pending = LinkedList<DelayedDispatcher.Listener>()

    object DispatchHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                DelayedDispatcher.getInstance().notifyListeners()
                if (!DelayedDispatcher.getInstance().listeners.isEmpty()) {
                    DelayedDispatcher.getInstance().scheduleNotify()
                }
            }
        }
    }

    object InstanceHolder {
        private var instance: DelayedDispatcher = DelayedDispatcher()

        fun getInstance(): DelayedDispatcher {
            return instance
        }
    }

    fun isRegistered(listener: Listener): Boolean {
        return listeners.contains(listener)
    }


    /**
     * 注册
     */
    fun register(listener: Listener) {
        if (listeners.contains(listener)) {
            return
        }

        listeners.add(listener)
        // A pending message means the loop is already running, so the new listener waits for the
        // next tick instead of starting a second loop.
        if (listeners.isEmpty() || DispatchHandler.hasMessages(1)) {
            return
        }

        notifyListeners()
        scheduleNotify()
    }


    /**
     * 取消注册
     */
    fun unregister(listener: Listener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            DispatchHandler.removeMessages(1)
        }
    }


    private fun notifyListeners() {
        if (listeners.isEmpty()) {
            return
        }

        val now = LocalDateTime.now()
        pending.clear()
        pending.addAll(listeners)

        for (listener in pending) {
            listener.onNotify(now)
        }
        pending.clear()
    }


    private fun scheduleNotify() {
        DispatchHandler.sendEmptyMessageDelayed(1, 1000L)
    }


    interface Listener {
        fun onNotify(now: LocalDateTime)
    }


    companion object {
        fun getInstance(): DelayedDispatcher {
            return InstanceHolder.getInstance()
        }
    }
}
