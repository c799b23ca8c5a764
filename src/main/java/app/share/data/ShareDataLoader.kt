/*
 * Builds a lookup key for one share data type and fetches the matching share content through
 * ApiService. A loader is created for one type, a resolve method fills its key from keyFormats,
 * and loadShareData requests it, with ShareDataSubscriber passing the result to a callback, a
 * LiveData or both. The companion also returns a raw request for callers to subscribe to.
 */
package app.share.data

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.net.ApiService
import app.net.RetrofitClient
import app.net.RxSchedulers
import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.data.subscriber.MaybeSubscriber
import com.calmevex.stu.util.ToastUtils
import io.reactivex.Maybe

/**
 * 分享数据获取的封装
 */
class ShareDataLoader private constructor(private val type: ShareDataType, private val api: ApiService) {
    /**
     * Stays null until a resolve method runs; loadShareData treats null and empty alike.
     */
    private var key: String? = null


    /**
     * Fills the template with the id as text, e.g. COURSE_LIST with id 42 gives "42_CourseList"; a
     * template without a placeholder, like ACHIEVE's, comes back unchanged.
     */
    fun resolveKey(id: Long): ShareDataLoader {
        keyFormats[type]?.let {
            key = String.format(it, id.toString())
        }

        return this
    }

    fun resolveDefaultKey(): ShareDataLoader {
        keyFormats[type]?.let {
            key = it
        }

        return this
    }


    /**
     * With no key the callback gets null at once and no request is made.
     */
    fun loadShareData(callback: (AppShareData?) -> Unit) {
        if (key.isNullOrEmpty()) {
            callback.invoke(null)
        } else {
            requestShareData(key!!, callback, null)
        }
    }


    fun requestShareData(key: String, callback: ((AppShareData?) -> Unit)?, liveData: MutableLiveData<AppShareData>?) {
        api.getAppShareData(key)
                .compose(RxSchedulers.maybeSchedulers())
                .subscribe(ShareDataSubscriber(callback, liveData))
    }


    /**
     * Delivers null for completion, failure and exception, and for a success whose shareUrl is
     * null or empty, so receivers cannot tell these outcomes apart.
     */
    private class ShareDataSubscriber(private val callback: ((AppShareData?) -> Unit)?,
                                      private val liveData: MutableLiveData<AppShareData>?) : MaybeSubscriber<AppShareData>() {
        override fun onRequestCompleted() {
            this.callback?.invoke(null)
            this.liveData?.setValue(null)
        }

        override fun onRequestFailed(code: Int, reason: String?) {
            this.callback?.invoke(null)
            this.liveData?.setValue(null)
        }

        override fun onRequestException(code: Int, reason: String?) {
            this.callback?.invoke(null)
            this.liveData?.setValue(null)
        }

        override fun onRequestSuccess(data: AppShareData) {
            callback?.invoke(if (data.shareUrl.isNullOrEmpty()) null else data)
            liveData?.setValue(if (data.shareUrl.isNullOrEmpty()) null else data)
        }
    }

    companion object {
        fun create(type: ShareDataType): ShareDataLoader {
            return ShareDataLoader(type, RetrofitClient.getInstance().getService(ApiService::class.java))
        }


        /**
         * Neither applies the scheduler composition nor subscribes; the caller does both. TEAM
         * with id 7 requests "7_TeamToShare", and a type without a template would request an empty
         * key.
         */
        fun fetchShareData(id: Long, dataType: ShareDataType): Maybe<ApiResult<AppShareData>> {
            val shareUrlKey = if (keyFormats[dataType] != null) {
                String.format((keyFormats[dataType] ?: "unknown_%d"), id.toString())
            } else ""

            return RetrofitClient.getInstance().getService(ApiService::class.java).getAppShareData(shareUrlKey)
        }


        fun showFetchError(ctx: Context) {
            ToastUtils.showDefaultToastSafely(ctx, "分享内容查询失败~")
        }
    }

}
