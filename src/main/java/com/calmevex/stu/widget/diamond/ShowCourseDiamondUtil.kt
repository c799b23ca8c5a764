/*
 * Fetches the student's latest diamond total from the server, then shows it in a new
 * CourseDiamondLayout hosted on the activity's window decor view. Both public overloads send the
 * same study-info request for the stuId in AppSettings and route each subscriber callback into
 * showCourseDiamondLayout. When a response with data arrives, its total is used; after a failed
 * request or an exception, the cached awardCnt from AppSettings is used instead. The first
 * overload passes the caller's gravity and hideAddCountView through. The second fixes the gravity
 * to top-end and always passes true for hideAddCountView.
 */
package com.calmevex.stu.widget.diamond

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import app.config.AppSettings
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.StuStudyInfo
import com.calmevex.stu.data.subscriber.SingleSubscriber

/**
 * Holds only companion helpers and keeps no state between calls, so each call sends its own
 * request and builds its own layout.
 */
class ShowCourseDiamondUtil {
    companion object {

        /**
         * Builds a fresh CourseDiamondLayout and hands every positioning argument to its
         * showDiamond, with the decor view as the host. diamondLayoutRect and fpsArray may be null
         * and are forwarded unchanged.
         */
        private fun showCourseDiamondLayout(
            count: Int,
            totalCount: Int,
            startViewRect: Rect,
            diamondLayoutRect: Rect?,
            diamondRect: Rect,
            activity: Activity,
            fpsArray: IntArray?,
            gravity: Int,
            hideAddCountView: Boolean,
            listener: CourseDiamondLayout.DiamondShowListener?
        ) {
            // The response can arrive after the activity has started finishing, so in that case no
            // layout is created or shown.
            if (activity.isFinishing) return
            val decorView = activity.window.decorView
            val context = decorView.context
            val courseDiamondLayout = CourseDiamondLayout(context)
            courseDiamondLayout.showDiamond(
                count,
                totalCount,
                startViewRect,
                diamondLayoutRect,
                diamondRect,
                activity.window.decorView,
                fpsArray,
                gravity,
                hideAddCountView,
                listener
            )
        }

        /**
         * 获取最新的钻石数量并自动计算钻石弹窗的位置
         * @param count 上一次钻石总数量
         * @param startViewRect View相对于window的位置
         * @param listener 钻石弹窗消失时的回调
         */
        fun getNewestDiamond(
            count: Int,
            startViewRect: Rect,
            diamondLayoutRect: Rect?,
            diamondRect: Rect,
            activity: Activity,
            fpsArray: IntArray?,
            gravity: Int,
            hideAddCountView: Boolean,
            listener: CourseDiamondLayout.DiamondShowListener?
        ) {
            // Copied into a local that the anonymous subscriber's callbacks capture, so each
            // branch below uses the same gravity.
            val realDiamondRectGravity =  gravity

            // The request runs on the single scheduler. The total shown comes from the server when
            // it answers with data, and otherwise from the cached AppSettings value.
            RetrofitManager.getInstance().getService(StudentApi::class.java)
                .getStudyInfo(AppSettings.getInstance().stuId)
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(object : SingleSubscriber<StuStudyInfo>() {
                    // A failed request still shows the layout, with the cached total from
                    // AppSettings in place of a fresh one.
                    override fun onRequestFailed(code: Int, msg: String?) {
                        showCourseDiamondLayout(
                            count,
                            AppSettings.getInstance().awardCnt,
                            startViewRect,
                            diamondLayoutRect,
                            diamondRect,
                            activity,
                            fpsArray,
                            realDiamondRectGravity,
                            hideAddCountView,
                            listener
                        )
                    }

                    // This is the only branch that uses the server's total. awardCnt is converted
                    // with toInt because showCourseDiamondLayout takes an Int total.
                    override fun onRequestSuccess(data: StuStudyInfo) {
                        showCourseDiamondLayout(
                            count,
                            data.awardCnt.toInt(),
                            startViewRect,
                            diamondLayoutRect,
                            diamondRect,
                            activity,
                            fpsArray,
                            realDiamondRectGravity,
                            hideAddCountView,
                            listener
                        )
                    }

                    override fun onRequestCompleted() {
                        super.onRequestCompleted()
                        showCourseDiamondLayout(
                            count,
                            AppSettings.getInstance().awardCnt,
                            startViewRect,
                            diamondLayoutRect,
                            diamondRect,
                            activity,
                            fpsArray,
                            realDiamondRectGravity,
                            hideAddCountView,
                            listener
                        )
                    }

                    // The base class's exception handling runs first, then the layout is shown
                    // with the cached total, as on failure.
                    override fun onRequestException(code: Int, msg: String?) {
                        super.onRequestException(code, msg)
                        showCourseDiamondLayout(
                            count,
                            AppSettings.getInstance().awardCnt,
                            startViewRect,
                            diamondLayoutRect,
                            diamondRect,
                            activity,
                            fpsArray,
                            realDiamondRectGravity,
                            hideAddCountView,
                            listener
                        )
                    }
                })
        }

        /**
         * Overload for callers that give no gravity or hideAddCountView. The gravity is fixed
         * below and true is always passed for hideAddCountView; the request and the fallbacks
         * match the overload above.
         */
        fun getNewestDiamond(
            count: Int,
            startViewRect: Rect,
            diamondLayoutRect: Rect?,
            diamondRect: Rect,
            activity: Activity,
            fpsArray: IntArray?,
            listener: CourseDiamondLayout.DiamondShowListener?
        ) {
            // Every callback below uses this fixed top-end gravity instead of a caller-supplied
            // one.
            val realDiamondRectGravity = Gravity.TOP or Gravity.END
            RetrofitManager.getInstance().getService(StudentApi::class.java)
                .getStudyInfo(AppSettings.getInstance().stuId)
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(object : SingleSubscriber<StuStudyInfo>() {
                    // As in the other overload, a failed request falls back to the cached total
                    // from AppSettings.
                    override fun onRequestFailed(code: Int, msg: String?) {
                        showCourseDiamondLayout(
                            count,
                            AppSettings.getInstance().awardCnt,
                            startViewRect,
                            diamondLayoutRect,
                            diamondRect,
                            activity,
                            fpsArray,
                            realDiamondRectGravity,
                            true,
                            listener
                        )
                    }

                    // Only this branch uses the server's total, converted to Int.
                    override fun onRequestSuccess(data: StuStudyInfo) {
                        showCourseDiamondLayout(
                            count,
                            data.awardCnt.toInt(),
                            startViewRect,
                            diamondLayoutRect,
                            diamondRect,
                            activity,
                            fpsArray,
                            realDiamondRectGravity,
                            true,
                            listener
                        )
                    }

                    override fun onRequestCompleted() {
                        super.onRequestCompleted()
                        showCourseDiamondLayout(
                            count,
                            AppSettings.getInstance().awardCnt,
                            startViewRect,
                            diamondLayoutRect,
                            diamondRect,
                            activity,
                            fpsArray,
                            realDiamondRectGravity,
                            true,
                            listener
                        )
                    }

                    // Runs the base exception handling, then shows the layout with the cached
                    // total.
                    override fun onRequestException(code: Int, msg: String?) {
                        super.onRequestException(code, msg)
                        showCourseDiamondLayout(
                            count,
                            AppSettings.getInstance().awardCnt,
                            startViewRect,
                            diamondLayoutRect,
                            diamondRect,
                            activity,
                            fpsArray,
                            realDiamondRectGravity,
                            true,
                            listener
                        )
                    }
                })
        }
    }
}
