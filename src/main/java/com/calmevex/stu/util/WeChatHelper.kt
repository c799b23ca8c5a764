/*
 * Wraps WeChat OpenSDK calls. Each entry point creates and registers an API object for the app id,
 * checks WeChat through isWeChatInstalled (which shows a toast when the check fails), and then
 * sends a request or starts the WeChat app. wxAppStatus is a stored value with a getter and setter
 * that no other method here reads.
 */
package com.calmevex.stu.util

import android.content.Context
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.core.common.log.Logger

/**
 * WeChat SDK operations helper.
 */
class WeChatHelper {

    companion object Companion {
        /**
         * Starts at -1 and changes only through setWxAppStatus.
         */
        private var wxAppStatus = -1

        fun getWxAppStatus(): Int = wxAppStatus

        fun setWxAppStatus(status: Int) {
            wxAppStatus = status
        }

        /**
         * Request WeChat subscription message authorization.
         */
        fun requestSubscribe(context: Context, templateId: String) {
            // Registration happens before the install check, so it runs even when the method then
            // returns early.
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
            api.registerApp("YOUR_WECHAT_APP_ID")
            if (!isWeChatInstalled(context)) return

            val req = SubscribeMessage.Req()
            // The current time in milliseconds tags the request's transaction.
            req.transaction = System.currentTimeMillis().toString()
            req.scene = 100
            req.templateID = templateId
            req.reserved = "demoapp"
            api.sendReq(req)
        }

        fun openWeChat(context: Context) {
            if (!isWeChatInstalled(context)) {
                return
            }
            // Starts WeChat's own launch intent from its package name.
            context.startActivity(
                context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
            )
        }

        fun isWeChatInstalled(context: Context, tipMsg: String = "没有安装微信"): Boolean {
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
            api.registerApp("YOUR_WECHAT_APP_ID")
            // The toast and false are reached only when the reported API level is below the fixed
            // minimum, so callers that return on false have already told the user.
            return api.wxAppSupportAPI >= 0x21020001 || run {
                ToastUtils.showToastSafely(context, tipMsg, 0)
                false
            }
        }

        fun launchMiniProgram(
            context: Context,
            id: String,
            path: String,
            toastMsg: String = "没有安装微信"
        ) {
            // A caller-supplied toastMsg replaces the default message when the check fails.
            if (!isWeChatInstalled(context, toastMsg)) return
            Logger.log("----> wechat path $path")
            // A second API object is created and registered here, separate from the one used by
            // the check.
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
            api.registerApp("YOUR_WECHAT_APP_ID")
            val req = WXLaunchMiniProgram.Req()
            req.userName = id
            req.path = path
            req.miniprogramType = 0
            api.sendReq(req)
        }
    }
}
