/*
 * Shares content from a web page to WeChat, either as a web page link with a thumbnail or as an
 * image. execute parses the message into a share bean. For bean type 2 it first shows a bottom
 * share dialog, and the chosen position becomes the bean's type; for other types it shares at
 * once. shareImage then loads the picture off the main thread through ShareBitmapSource and, back
 * on the main thread, builds the message with buildMessage and sends it. Sharing is skipped when
 * WeChat is not supported.
 */
package app.web.action.impl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.share.wechat.WeChatShare
import app.analytics.TrackEventBuilder
import app.base.binding.ContextLifecycleOwner
import app.web.action.WebAction
import app.ui.dialog.ShareDialog
import com.calmevex.stu.R
import com.calmevex.stu.bean.H5ShareNewBean
import com.calmevex.stu.util.BitmapUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.JsonUtils
import com.calmevex.stu.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeObserver
import io.reactivex.MaybeOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.net.URL

/**
 * 处理H5页面的微信分享
 */
class H5ShareAction : WebAction {

    /**
     * When set, the dialog takes this width and goes immersive; when null, the dialog spans the
     * full width.
     */
    private var bounds: Rect? = null
    /**
     * Is told the chosen dialog position before sharing, and only when WeChat is supported.
     */
    var listener: ShareCallback? = null
        private set

    fun setBounds(bounds: Rect?) {
        this.bounds = bounds
    }

    interface ShareCallback{
        fun onSelect(position :Int)
    }


    /**
     * Emits the bitmap decoded from url. On any failure, including a null url or undecodable data,
     * link shares fall back to the launcher icon. Image shares instead complete empty, which the
     * observer reports as a failed load.
     */
    class ShareBitmapSource(val url: String?, val bean: H5ShareNewBean, val contextPage: ContextLifecycleOwner) : MaybeOnSubscribe<Bitmap> {
        override fun subscribe(e: MaybeEmitter<Bitmap>) {
            try {
                val bitmap = URL(this.url).openStream().use { BitmapFactory.decodeStream(it) }
                        ?: throw IllegalStateException("Image could not be decoded")
                e.onSuccess(bitmap)
            } catch (e1: Exception) {
                e1.printStackTrace()
                if (bean.shareByUrl) {
                    val tempBitmap = BitmapFactory.decodeResource(contextPage.getContext().resources, R.mipmap.ic_launcher1)
                    e.onSuccess(tempBitmap)
                } else {
                    e.onComplete()
                }
            }
        }
    }

    /**
     * The callback receives the tapped position and runs before the dialog is dismissed.
     */
    class ShareDialogListener(private val callback: (type :Int)->Unit) : ShareDialog.ShareActionListener{
        override fun onShare(shareDialog: ShareDialog, position: Int) {
            callback.invoke(position)
            shareDialog.dismiss()
        }
    }

    /**
     * 展示分享对话框
     */
    private fun showDialog(context: Context, callback: (type :Int)->Unit){
        val dialog = ShareDialog(context, ShareDialogListener(callback))
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

        val params = window.attributes
        // With bounds set, the width matches the bounds, and the decor view requests a stable
        // immersive layout with the status and navigation bars hidden.
        if(bounds != null){
            params.width = bounds!!.width()
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }else{
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // Writing the attributes back is what applies the changed width to the window.
        window.attributes = params
        if(!dialog.isShowing){
            dialog.show()
        }
    }

    override fun execute(contextPage: ContextLifecycleOwner, msgJson: JSONObject) {
        // The whole message, msgTag included, is mapped onto the bean; a null result shows a
        // failure toast and stops.
        val bean = JsonUtils.fromJson(msgJson.toString(), H5ShareNewBean::class.java)

        if (null == bean) {
            ToastUtils.showDefaultToastSafely(contextPage.getContext(), "获取分享内容失败")
            return
        }

        val weChatShare = WeChatShare.create(contextPage.getContext())
        if (bean.type == 2) {
            // Type 2 waits until a dialog position is picked before sharing. If WeChat is not
            // supported, the pick is dropped silently.
            showDialog(contextPage.getContext()) {
                if (weChatShare.isSupported()) {
                    listener?.onSelect(it)
                    // A click event is reported only when the message's resource is "unitReport".
                    if (msgJson.has("resource") && msgJson.getString("resource") == "unitReport") {
                        TrackEventBuilder.obtain().apply {
                            setPageName("ACC单元报告")
                            setClickName("分享")
                            setType(1)
                            setId(bean.id)
                            setGrade(bean.grade)
                            setProject("客户端 3.9.0")
                        }.report()
                    }

                    // The picked position overwrites the bean's type. That type later selects the
                    // title, the description and the first sendMessage argument.
                    bean.type = it
                    shareImage(contextPage, bean, weChatShare)
                }
            }
        } else {
            if (weChatShare.isSupported()) {
                shareImage(contextPage, bean, weChatShare)
            }
        }
    }

    private fun shareImage(contextPage: ContextLifecycleOwner, bean: H5ShareNewBean,
                           weChatShare: WeChatShare) {
        // Link shares load the icon as the thumbnail source; image shares load the image itself.
        val url = if (bean.shareByUrl) bean.icon else bean.imageUrl
        val iconGet = Maybe.create(ShareBitmapSource(url, bean, contextPage))

        // Loading runs on an IO thread and results arrive on the main thread. The Disposable is
        // not kept, so the load cannot be cancelled.
        iconGet.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MaybeObserver<Bitmap> {
                    override fun onSubscribe(d: Disposable) = Unit

                    override fun onError(e: Throwable) {
                        ToastUtils.showDefaultToastSafely(contextPage.getContext(), "加载分享图片失败")
                    }

                    // Empty completion means the image failed with no fallback, so it gets the
                    // same failure toast as an error.
                    override fun onComplete() {
                        ToastUtils.showDefaultToastSafely(contextPage.getContext(), "加载分享图片失败")
                    }

                    override fun onSuccess(t: Bitmap) {
                        // A type of 0 sends 0 as the first argument, and every other type sends 1.
                        // The last argument tells whether a web page or an image is sent.
                        weChatShare.sendMessage(if (bean.type == 0) 0 else 1,
                                buildMessage(bean, t),
                                if (bean.shareByUrl) "webpage" else "img")
                    }
                })
    }

    private fun buildMessage(bean: H5ShareNewBean, t: Bitmap): WXMediaMessage {
        val msg = WXMediaMessage()
        // Type 0 uses the short title; every other type uses the long title.
        msg.title = if (bean.type == 0) bean.shortTitle else bean.longTitle
        if (bean.shareByUrl) {
            val webpage = WXWebpageObject()

            var shareUrl: String? = null

            // An empty resource leaves the share URL unchanged.
            if(TextUtils.isEmpty(bean.resource)){
                shareUrl = bean.shareUrl
            }else{
                // Only "classEnd" and "homework" get a channelId appended; for homework the value
                // depends on whether the device is a phone. For example, with classEnd, "page?a=1"
                // becomes "page?a=1&channelId=1104" and "page" becomes "page?channelId=1104".
                val channelId = when(bean.resource){
                    "classEnd" -> 1104
                    "homework" -> if(DeviceUtils.isPhone()) 1110 else 110
                    else -> 0
                }

                if(bean.resource == "homework" || bean.resource == "classEnd"){
                    shareUrl = if(bean.shareUrl.contains("?")){
                        bean.shareUrl + "&channelId=${channelId}"
                    }else{
                        bean.shareUrl + "?channelId=${channelId}"
                    }
                }else{
                    shareUrl = bean.shareUrl
                }
            }

            webpage.webpageUrl = shareUrl
            msg.mediaObject = webpage
            // Link thumbnails are scaled to 120 by 120 and compressed before conversion to JPEG
            // bytes.
            var thumb = Bitmap.createScaledBitmap(t, 120, 120, true)
            msg.thumbData = BitmapUtils.toJpegBytes(BitmapUtils.compressToLimit(thumb), true)
            // Only type 0 link shares carry a description.
            if (bean.type == 0) {
                msg.description = bean.description
            }
        } else {
            // Image shares send the full bitmap with a 66 by 108 thumbnail.
            msg.mediaObject = WXImageObject(t)
            var thumb = Bitmap.createScaledBitmap(t, 66, 108, true)
            msg.thumbData = BitmapUtils.toJpegBytes(BitmapUtils.compressToLimit(thumb), true)
        }
        return msg
    }
}
