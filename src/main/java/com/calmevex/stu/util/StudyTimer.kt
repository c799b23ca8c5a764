/*
 * Shows a rest reminder dialog after a stretch of use, as a process-wide singleton that watches
 * activity lifecycle events. While the reminder flag is on, each resumed activity is recorded, and
 * if no check is pending a delayed message is posted to a main-looper handler. When the message
 * arrives, the dialog appears on the last resumed activity. Leaving the app, detected when an
 * activity stops, cancels the pending message and clears the fired flag, so the next resume starts
 * a full delay again. markForeground and markBackground turn the reminder on or off and persist
 * that choice.
 */
package com.calmevex.stu.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.config.AppSettings
import app.ui.dialog.ConfirmDialog
import com.calmevex.stu.base.LawApplication

/**
 * 学习时长提醒定时器
 */
class StudyTimer {
    /**
     * This mirrors AppSettings.isDurationUsageReminder. markBackground and markForeground keep the
     * two in step.
     */
    private var foreground: Boolean = false
    /**
     * Set once a check has been scheduled, it blocks rescheduling from resumes until stopTimer
     * clears it. It stays set after the dialog is cancelled.
     */
    private var timeoutFired = false
    /**
     * One hour (3,600,000 ms) by default; the constructor shortens it to 20 seconds when
     * AppSettings reports isDebug.
     */
    private var delayMillis: Long = (60 * 60 * 1000).toLong()
    private var currentActivity: Activity?=null
    private val handler = TimeoutHandler()

    companion object {

        private var MESSAGE_CHECK = 2
        private var instance: StudyTimer? = null

        // Lazily creates the single instance and seeds its flag from the persisted reminder
        // setting. Construction also registers the lifecycle callbacks with the application.
        @JvmStatic
        fun getInstance(): StudyTimer {
            if (instance == null) {
                instance = StudyTimer(AppSettings.getInstance().isDurationUsageReminder)
            }
            return instance!!
        }
    }

    private constructor(foreground: Boolean) {

        this.foreground = foreground
        this.delayMillis = if (AppSettings.getInstance().isDebug) 20000L else this.delayMillis
        LawApplication.application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            // While another of the app's activities keeps the process at foreground importance,
            // this check returns true and the timer keeps running.
            override fun onActivityStopped(activity: Activity) {
                if (!isAppInForeground()) {
                    stopTimer()
                }
            }

            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
                if (isForeground && !timeoutFired) {
                    onTimeout()
                }
            }
        })
    }

    val isForeground: Boolean

        get() = foreground

    fun markBackground() {
        stopTimer()
        if (foreground) {
            foreground = false
            AppSettings.getInstance()
                .setDurationUsageReminder(foreground)
        }
    }

    fun markForeground() {
        onTimeout()
        if (!foreground) {
            foreground = true
            AppSettings.getInstance()
                .setDurationUsageReminder(foreground)
        }
    }

    /**
     * Clears both the fired flag and any pending check, so the next onTimeout schedules a full new
     * delay.
     */
    fun stopTimer() {
        timeoutFired = false
        handler.removeMessages(MESSAGE_CHECK)
    }

    private fun scheduleTimer() {
        // The hasMessages guard keeps a single pending check, so repeated calls do not stack
        // reminders.
        if (!handler.hasMessages(MESSAGE_CHECK)) {
            val message = handler.obtainMessage(MESSAGE_CHECK)
            handler.sendMessageDelayed(message, delayMillis)
        }
    }

    /**
     * Finds this app's process by package name and returns true only at IMPORTANCE_FOREGROUND. A
     * null process list or any exception counts as not in the foreground.
     */
    private fun isAppInForeground(): Boolean {
        try {
            val activityManager = LawApplication.application.applicationContext
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val packageName = LawApplication.application.applicationContext
                .applicationContext.packageName
            val runningAppProcesses = activityManager.runningAppProcesses

            if (runningAppProcesses != null) {
                for (runningAppProcess in runningAppProcesses) {
                    if (runningAppProcess.processName == packageName) {
                        if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true
                        }
                    }
                }
                return false
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun onTimeout() {
        if (timeoutFired) {
            return
        }
        timeoutFired = true
        scheduleTimer()
    }

    private fun showRestDialog(){
        this.currentActivity?.let {
            val confirmDialog = ConfirmDialog(
                it,
                "小朋友，你已经学习了60分钟啦，休息一下再继续吧~",
                object : ConfirmDialog.ConfirmDialogListener {
                    override fun onCancel(dialog: ConfirmDialog) {
                        dialog.dismiss()
                    }

                    // Confirm schedules the next reminder one full delay later. Cancel only
                    // dismisses, and because timeoutFired stays set, no new check is scheduled
                    // until stopTimer runs.
                    override fun onConfirm(dialog: ConfirmDialog) {
                        dialog.dismiss()
                        scheduleTimer()
                    }
                })
            confirmDialog.setConfirmText("确定")
            confirmDialog.show()
        }

    }

    /**
     * Runs on the main looper, so the dialog is shown on the UI thread, and it reaches the dialog
     * through the singleton instance.
     */
    private class TimeoutHandler: Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_CHECK) {
                instance?.showRestDialog()
            }
        }
    }
}
