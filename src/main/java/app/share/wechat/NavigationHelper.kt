/*
 * Routes a tapped banner or drainage entry to a web page, a native course screen or a mini
 * program, chosen by the entry's jump type, and then reports a click event for it. Each outgoing
 * URL or mini-program path first passes through addUrlParams, which fills in the channel, user and
 * token placeholders. Banner clicks report a single event after routing. Drainage clicks report
 * through reportDrainage, which emits one event per goodsId segment found in the link.
 */
package app.share.wechat

import android.content.Context
import android.content.Intent
import com.calmevex.stu.bean.BannerBean
import com.calmevex.stu.bean.DrainageInfoBean
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.ui.lesson.nasa.NASACourseActivity
import com.calmevex.stu.ui.lesson.ngk.NGKCourseActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.WeChatHelper
import app.config.AppSettings
import app.analytics.TrackEventBuilder

/**
 * 集中处理 banner、引流位的页面跳转，并为链接补全参数
 * */
class NavigationHelper private constructor() {

    companion object {

        /**
         * Unknown jump types open nothing, but the click is still reported. The reported rank is
         * one-based, so position 0 becomes rank 1.
         */
        fun handleBannerClick(context: Context, data: BannerBean, position: Int, ngkId: Long?, nasaId: Long?) {
            //jumpType 跳转链接 1-h5页 2-APP原生页面 5-小程序
            when (data.jumpType) {
                1 -> {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("url", addUrlParams(data.jumpTarget))
                    intent.putExtra("titleStr", data.name)
                    context.startActivity(intent)
                }
                2 -> {
                    // A native jump opens a course screen only when the matching id is non-null
                    // and non-zero. Otherwise the tap only produces the tracking event.
                    if (data.jumpTarget == "Find_DetailPage_NGK") {
                        if (ngkId != null && ngkId != 0L) {
                            val intent = Intent(context, NGKCourseActivity::class.java)
                            intent.putExtra("courseId", ngkId)
                            context.startActivity(intent)
                        }
                    } else if (data.jumpTarget == "Find_DetailPage_Tab" && nasaId != null && nasaId != 0L) {
                        val nasaIntent = Intent(context, NASACourseActivity::class.java)
                        nasaIntent.putExtra("courseId", nasaId)
                        context.startActivity(nasaIntent)
                    }
                }
                5 -> {
                    // A missing path or app id becomes an empty string, so the mini-program call
                    // always receives non-null arguments.
                    val path = data.jumpTarget ?: ""
                    val appId = data.wechatOriginalId ?: ""
                    openMiniProgram(context, path, appId)
                }
            }
            val trackEvent = TrackEventBuilder.obtain()
            trackEvent.setProject("客户端3.12.0")
            trackEvent.setType(1)
            trackEvent.setPageName("移动端首页")
            trackEvent.setClickName("banner")
            trackEvent.setRankId(position + 1)
            trackEvent.setId(data.id)
            trackEvent.report()
        }

        fun handleDrainageClick(context: Context, data: DrainageInfoBean, position: Int) {
            //跳转链接 0：链接 1：h5课程 2：微信小程序
            when (data.jumpType) {
                // Types 0 and 1 both open the web page, without the title extra that the banner
                // path sets.
                0, 1 -> {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("url", addUrlParams(data.jumpUrl))
                    context.startActivity(intent)
                }
                2 -> {
                    WeChatHelper.launchMiniProgram(context, data.wechatOriginalId, addUrlParams(data.jumpUrl))
                }
            }
            reportDrainage(data, position)
        }

        @JvmStatic
        fun openMiniProgram(context: Context, path: String, wechatOriginalId: String) {
            WeChatHelper.launchMiniProgram(context, wechatOriginalId, addUrlParams(path))
        }

        @JvmStatic
        fun addUrlParams(url: String?): String {
            var retUrl = ""
            if (url != null) {
                retUrl = url.replace("channelId=%d", "channelId=" + AppUtils.getChannelId(null))
                retUrl = retUrl.replace("userId=%d", "userId=" + AppSettings.getInstance().stuId)
                retUrl = retUrl.replace("token=%s", "token=" + AppSettings.getInstance().accessToken)
            }
            return retUrl
        }

        private fun reportDrainage(bean: DrainageInfoBean, position: Int) {
            // The link is split on "&", and one event is reported for each segment that contains
            // "goodsId=". The id is the text after the first "=", so "x?a=1&goodsId=42" reports id
            // 42.
            try {
                if (null != bean.jumpUrl && bean.jumpUrl!!.contains("goodsId=")) {
                    val strArray = bean.jumpUrl!!.split("&")
                    for (i in strArray.indices) {
                        if (strArray[i].contains("goodsId=")) {
                            val ids = strArray[i].split("=")
                            val trackEvent = TrackEventBuilder.obtain()
                            trackEvent.setProject("客户端3.12.0")
                            trackEvent.setType(1)
                            trackEvent.setPageName("多个页面")
                            trackEvent.setClickName("引流课程")
                            trackEvent.setId(Integer.parseInt(ids[1]))
                            trackEvent.setPosition(position)
                            trackEvent.setModuleId(bean.id)
                            trackEvent.report()
                        }
                    }
                } else {
                    // Without a goodsId, the event carries only the position and module id.
                    val trackEvent = TrackEventBuilder.obtain()
                    trackEvent.setProject("客户端3.12.0")
                    trackEvent.setType(1)
                    trackEvent.setPageName("多个页面")
                    trackEvent.setClickName("引流课程")
                    trackEvent.setPosition(position)
                    trackEvent.setModuleId(bean.id)
                    trackEvent.report()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
