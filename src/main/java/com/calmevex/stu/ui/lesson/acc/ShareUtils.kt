/*
 * Shares an AppShareData page to WeChat as a webpage message and shows bottom share and
 * course-expiry dialogs. showShareDialog opens a ShareDialog, and a picked item goes through
 * shareWithPermission, which checks that WeChat is installed and runs sendWebpageToWx on a new
 * thread. That method builds the link, fetches a thumbnail, reports a tracking event and sends the
 * request. The companion keeps the open activity and share dialog in shared static fields, which
 * are cleared when their dialog closes.
 */
package com.calmevex.stu.ui.lesson.acc

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import app.analytics.TrackEventBuilder
import app.config.AppSettings
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.ShareDialog
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.util.BitmapUtils
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.WeChatHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.URL

class ShareUtils {
    companion object {
        private const val APPID = "YOUR_WECHAT_APP_ID"
        /**
         * Created once, when the companion is first used, with the application context rather than
         * an activity.
         */
        private val wxApi: IWXAPI? = WXAPIFactory.createWXAPI(LawApplication.instance, APPID, true)

        @SuppressLint("StaticFieldLeak")
        var currentActivity: Activity? = null
        @SuppressLint("StaticFieldLeak")
        var currentDialog: Dialog? = null

        private fun sendWebpageToWx(type: Int, context: Activity, webpageInfo: AppShareData?) {
            if (webpageInfo == null) {
                ToastUtils.showDefaultToastSafely(context, "信息获取失败（数据为空）")
                return
            }

            wxApi?.registerApp(APPID)
            val webpageObject = WXWebpageObject().apply {
                // A malformed format string only shows a toast, and nothing is shared.
                webpageUrl = try {
                    // shareUrl is used as a format string whose first two arguments are 1101 and
                    // the student id. Extra arguments are ignored, and a URL without specifiers
                    // comes back unchanged.
                    String.format(webpageInfo.shareUrl, 1101, AppSettings.getInstance().stuId)
                } catch (e: Exception) {
                    ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误")
                    // Because apply is inline, this return leaves sendWebpageToWx itself, not just
                    // the lambda.
                    return
                }
            }
            val msg = WXMediaMessage(webpageObject)
            // The icon is downloaded and scaled to 120x120. Any failure, such as a bad URL, a
            // network error or a null decode result, falls back to the launcher icon.
            var thumb: Bitmap = if (!TextUtils.isEmpty(webpageInfo.icon)) {
                try {
                    val srcBitmap = URL(webpageInfo.icon).openStream().use { BitmapFactory.decodeStream(it) }
                    Bitmap.createScaledBitmap(srcBitmap, 120, 120, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher1)
                }
            } else {
                BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher1)
            }

            thumb = BitmapUtils.compressToLimit(thumb)
            msg.thumbData = BitmapUtils.toJpegBytes(thumb, true)
            SendMessageToWX.Req().apply {
                // Gives each request a unique transaction, for example "webpage" followed by the
                // current milliseconds.
                transaction = appendTimestamp("webpage")
                message = msg

                TrackEventBuilder.obtain().apply {
                    setProject("客户端3.12.0")
                    setType(1)
                    setPageName("移动端课程列表页")
                    setClickName("分享途径")
                    // Maps the share type to a tracking position: 0 becomes 1, 1 becomes 0, 2
                    // stays 2, and any other value becomes -1.
                    setPosition(when (type) {
                        2 -> type
                        0, 1 -> type xor 1
                        else -> -1 // 其他类型
                    })

                    setShareUrl(webpageObject.webpageUrl)
                    // The event is reported before the scene is chosen and before sendReq, so it
                    // is sent whether or not the send succeeds.
                    report()
                }

                when (type) {
                    // The timeline scene gets only the long title; the other branch sets the short
                    // title and the description.
                    1 -> { // 朋友圈
                        msg.title = webpageInfo.longTitle
                        scene = SendMessageToWX.Req.WXSceneTimeline
                    }
                    else -> { // 好友
                        msg.apply {
                            title = webpageInfo.shortTitle
                            description = webpageInfo.description
                        }
                        scene = SendMessageToWX.Req.WXSceneSession
                    }
                }
                wxApi?.sendReq(this)
            }
        }

        private fun shareWithPermission(type: Int, activity: Activity, webpageInfo: AppShareData?) {
            if (!WeChatHelper.isWeChatInstalled(activity)) {
                return
            }

            // The send path opens a network stream for the icon, so it runs on a new thread. Any
            // exception is only printed.
            Thread {
                try {
                    sendWebpageToWx(type, activity, webpageInfo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.start()
        }

        private fun appendTimestamp(type: String?): String {
            // A null type yields just the millisecond count.
            return type?.let { "$it${System.currentTimeMillis()}" }
                ?: System.currentTimeMillis().toString()
        }

        fun showShareDialog(context: Activity, webpageInfo: AppShareData?, padding: Long) {
            currentActivity = context
            // The listener reads currentActivity when an item is picked, so that field must still
            // be set until the dialog closes.
            currentDialog = ShareDialog(currentActivity!!, object : ShareDialog.ShareItemListener {
                override fun onItemSelected(type: Int) {
                    shareWithPermission(type, currentActivity!!, webpageInfo)
                    currentDialog?.dismiss()
                }
            })

            currentDialog?.apply {
                setOnDismissListener {
                    // Clears the shared fields only if the closing dialog is still the current
                    // one, so closing an older dialog cannot clear a newer one.
                    if (currentDialog === it) {
                        currentDialog = null
                        currentActivity = null
                    }
                }
                // Throws if the dialog has no window. Otherwise the dialog is pinned to the bottom
                // edge at full width.
                window!!.apply {
                    setGravity(Gravity.BOTTOM)
                    attributes = attributes.apply {
                        y = 0
                        width = WindowManager.LayoutParams.MATCH_PARENT
                    }
                }
            }
            currentDialog?.show()
        }

        fun showExpiryDialog(context: Activity, expireStatus: Boolean) {
            currentActivity = context
            val expiryText = when {
                expireStatus -> "课程已于${AppSettings.getInstance().accExpireDate}过期"
                else -> "课程有效期：${DateUtils.formatValidity(AppSettings.getInstance().accExpireDate, AppSettings.getInstance().accIsPermanent)}"
            }

            // Declared before it is assigned so that the listener below can dismiss it.
            var confirmDialog: ConfirmDialog? = null
            confirmDialog = ConfirmDialog(currentActivity, expiryText, object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    confirmDialog?.dismiss()
                    // Leaves currentActivity alone if another dialog has since replaced it.
                    if (currentActivity === context) currentActivity = null
                }

                override fun onCancel() {
                    confirmDialog?.dismiss()
                    if (currentActivity === context) currentActivity = null
                }
            })
            // The dialog cannot be cancelled, so only the two listener callbacks close it.
            confirmDialog?.setCancelable(false)
            confirmDialog?.setConfirmText("我知道了")
            confirmDialog?.show()
        }
    }
}
