/*
 * Runs the reward animation shown when a student receives courses. The first image URL is loaded
 * as a bitmap. Only if that succeeds are the student id and every course id posted to
 * updateGetStatus. Only a successful reply opens ReceiveAnimDialog with that bitmap. ivMyCourse
 * stays hidden while the dialog plays, and once the animation ends both views are made visible and
 * the optional listener is told. The listener is not called when the inputs don't match, the
 * bitmap is null, the request fails or the reply is not successful.
 */
package com.calmevex.stu.util

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import app.config.AppSettings
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import app.ui.dialog.ReceiveAnimDialog
import org.json.JSONArray
import org.json.JSONObject

class CourseAnimHelper {
    /**
     * Callback for the caller, fired after the dialog's animation finishes; it only fires on the
     * fully successful path.
     */
    interface AnimEndListener {
        fun onAnimEnd()
    }

    companion object{
        /**
         * 领取课程的动画
         */
        fun animateCourseIcons(activity: Activity, ivMyCourse : View, ivNewCourseStatusView: View, bmpUrlList: List<String>, courseIdArray: Array<Long>, listener: AnimEndListener?){
            // The URL list and the id array must both be non-empty and the same length, e.g. 2
            // URLs with 2 ids goes on, while 2 URLs with 1 id returns at once with no callback.
            if(bmpUrlList.isNotEmpty() && courseIdArray.isNotEmpty() && bmpUrlList.size == courseIdArray.size) {
                activity.runOnUiThread {
                    // Only the first URL is loaded, and that single image stands for the whole
                    // batch in the dialog.
                    BitmapUtils.loadBitmapAsync(bmpUrlList[0], object : BitmapUtils.BitmapCallback {
                        override fun onBitmapLoaded(bitmap: Bitmap?) {
                            // A null bitmap ends the flow here, so the server is never told the
                            // courses were received.
                            if (bitmap != null) {
                                val stuId = AppSettings.getInstance().stuId
                                val request = JSONObject()
                                request.put("stuId",stuId)
                                val array = JSONArray()
                                // The ids go into the courseIds array in array order, e.g. ids 101
                                // and 102 give courseIds [101,102].
                                for (id in courseIdArray){
                                    array.put(id)
                                }
                                request.put("courseIds",array)
                                // The body is {"stuId":…, "courseIds":[…]}. The throwable is never
                                // read, so a network error ends the flow silently.
                                RetrofitManager.getInstance().getService(StudentApi::class.java).updateGetStatus(RetrofitManager.toJsonBody(request))
                                    .compose(RxSchedulers.singleSchedulers()).subscribe { data, throwable ->
                                        if (data != null) {
                                            if (data.success) {
                                                // The Rx callback is not assumed to run on the main
                                                // thread, so the view changes and the dialog are
                                                // posted to the UI thread.
                                                activity.runOnUiThread {
                                                    ivMyCourse.visibility = View.GONE
                                                    var newBookFlag: Int = 0
                                                    // newBookFlag is 0 for one course and 1 for several,
                                                    // e.g. 3 ids give 1.
                                                    if (courseIdArray.size>1) {
                                                        newBookFlag = 1
                                                    }
                                                    ReceiveAnimDialog(activity,bitmap,newBookFlag,object: ReceiveAnimDialog.ReceiveAnimCallback{
                                                        override fun onAnimEnd(flag: Int) {
                                                            activity.runOnUiThread {
                                                                ivMyCourse.visibility = View.VISIBLE
                                                                ivNewCourseStatusView.visibility = View.VISIBLE
                                                            }
                                                            // The listener is called after the visibility change
                                                            // is requested, outside the runOnUiThread block.
                                                            listener?.onAnimEnd()
                                                        }
                                                    }).show()
                                                }
                                            }
                                        }
                                    }
                            }
                        }

                    })
                }
            }
        }
    }
}
