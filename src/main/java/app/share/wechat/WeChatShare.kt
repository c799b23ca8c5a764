/*
 * Sends images to WeChat through its open SDK. Each instance creates and registers its own IWXAPI.
 * shareImage builds the media message with a thumbnail, sendMessage wraps it in a request with a
 * time-stamped transaction id, and sendRequest checks the installed client before choosing the
 * scene and sending.
 */
package app.share.wechat

import android.content.Context
import android.graphics.Bitmap
import com.calmevex.stu.util.BitmapUtils
import com.calmevex.stu.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatShare private constructor(private val context: Context)  {
    private val wxApi: IWXAPI

    /**
     * isSupported accepts a client whose wxAppSupportAPI is equal to or above this value.
     */
    private val minSupportedApi = 0x21020001 //0x21020001


    init {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
    }

    companion object Factory {
        fun create(context: Context) = WeChatShare(context)
    }


    fun shareImage(scene: Int, image: Bitmap) {
        val imageObj = WXImageObject(image)
        val msg = WXMediaMessage()

        msg.mediaObject = imageObj
        // The thumbnail is the image rescaled to 66 wide by 108 high, regardless of the source
        // aspect ratio.
        msg.thumbData = BitmapUtils.toJpegBytes(Bitmap.createScaledBitmap(image, 66, 108, true), true)

        sendMessage(scene, msg, "img")
    }


    fun sendMessage(scene: Int, msg: WXMediaMessage, transaction: String) {
        val req = SendMessageToWX.Req()


        // Appends the current milliseconds to the prefix, so shareImage requests read "img"
        // followed by the clock value.
        req.transaction = transaction + System.currentTimeMillis()
        req.message = msg
        sendRequest(scene, req)
    }


    fun sendRequest(scene: Int, req: SendMessageToWX.Req) {
        if (!isSupported()) {
            return
        }

        // 0 shares to a chat session, anything else to the timeline
        req.scene = if (scene == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        wxApi.sendReq(req)
    }


    fun isSupported(): Boolean {
        // A client that reports at least minSupportedApi counts as supported.
        // Every failed check shows the toast again.
        val flag = wxApi.wxAppSupportAPI >= minSupportedApi
        if (!flag) {
            ToastUtils.showDefaultToastSafely(context, "应用未安装")
        }

        return flag
    }

}
