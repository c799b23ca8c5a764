/*
 * Drives the after-class share screen: it loads the share data, renders it to a bitmap and sends
 * that bitmap to WeChat or the photo gallery, and it also claims the daily share award.
 * fetchShareData zips two requests, merges them through ShareDataCombiner and keeps the result in
 * shareData. shareImage later hands that data to ShareContentGenerator, so shareImage should run
 * after a successful fetch. Construction reports a page-visit tracking event, and each share
 * reports a channel event before the image is built.
 */
package com.calmevex.stu.ui.afterclassshare.common

import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.PermissionDispatcher
import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.data.ApiResultParser
import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.data.models.ShareClassContent
import com.calmevex.stu.data.subscriber.MaybeSubscriber
import com.calmevex.stu.ui.afterclassshare.MergedShareData
import com.calmevex.stu.ui.afterclassshare.ShareContentGenerator
import com.calmevex.stu.ui.afterclassshare.api.DailyShareAwardApi
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils
import io.reactivex.Maybe
import io.reactivex.functions.BiFunction
import app.config.AppSettings
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import app.share.wechat.WeChatShare
import app.share.data.ShareDataLoader
import app.share.data.ShareDataType
import app.analytics.TrackEventBuilder
import app.core.common.log.Logger

/**
 * 分享管理类
 */
class ShareManager(
    val activity: BaseActivity,
    private val courseId: Long,
    private val classSchId: Long,
    private val courseDetailId: Long,
    private val isFirstClass: Boolean,
    /**
     * 是否mvp分享
     */
    private val isMvpShare: Boolean
) {

    private val contentGenerator: ShareContentGenerator = ShareContentGenerator.createGenerator(activity)

    /**
     * Set only by a successful fetchShareData; until then shareImage passes null to the generator.
     */
    private var shareData: MergedShareData? = null

    private val apiService: StudentApi = RetrofitManager.getInstance().getService(StudentApi::class.java)

    private val dailyShareApi: DailyShareAwardApi = DailyShareAwardApi(apiService)

    /**
     * Runs on construction, so every ShareManager built reports one visit event, tagged with
     * whether this is an MVP share.
     */
    init {
        val builder: TrackEventBuilder = TrackEventBuilder.obtain()
        builder.setProject("客户端3.13.0")
        builder.setType(1)
        builder.setPageName("课后分享页")
        builder.setClickName("课后分享访问")
        builder.setCourseId(courseId)
        builder.setCourseDetailId(classSchId)
        builder.setFrom(if (isMvpShare) 1 else 0)
        builder.report()
    }

    /**
     * shareTo 0 and 1 are reported as channels 1 and 0, 2 (save) stays 2, and any other value is
     * reported as -1. For values other than 2, shareTo itself is passed to WeChat as the share
     * type.
     */
    fun shareImage(shareTo: Int, painterIndex: Int) {
        var shareChannel = -1
        when (shareTo) {
            0 -> {
                shareChannel = 1
            }

            1 -> {
                shareChannel = 0
            }

            2 -> {
                //保存
                shareChannel = 2
            }
        }
        // A failure while building the event, such as the image list holding fewer than four
        // entries so that get(3) throws, is printed, and sharing still goes on.
        try {
            val builder: TrackEventBuilder = TrackEventBuilder.obtain()
            builder.setProject("客户端3.12.0")
            builder.setType(1)
            builder.setPageName("课后分享页")
            builder.setClickName("分享途径")
            builder.setCourseId(courseId)
            builder.setCourseDetailId(classSchId)
            builder.setPosition(shareChannel)
            // painterIndex is zero-based; the report counts from 1.
            builder.setRankId(painterIndex + 1)
            var shareUrl: String? = null
            shareUrl = shareData?.shareData?.shareImagesList?.get(3)
            builder.setShareUrl(shareUrl)
            builder.setKind(if (isFirstClass) 1 else 0)
            builder.setFrom(if (isMvpShare) 1 else 0)
            builder.report()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        contentGenerator.generateShareImage(shareData, isFirstClass, painterIndex, isMvpShare) { bitmap ->
            if (bitmap == null) {
                ToastUtils.showDefaultToastSafely(activity, "分享内容生成出错了")
                return@generateShareImage
            }
            // Saving needs storage permission, so the file write and gallery insert run only in
            // the granted callback.
            if (shareTo == 2) {
                //需要申请权限，保存到相册
                activity.requestStoragePermission(object : BaseActivity.PermissionGrantedCallback {

                    override fun run() {
                        val fileName: String = "Share" + System.currentTimeMillis()
                        val path: String = StorageUtil.saveBitmap(
                            bitmap,
                            StorageUtil.getImageDir(activity),
                            fileName
                        )
                        val result: Boolean = StorageUtil.insertImageToGallery(activity, path)
                        if (result) {
                            ToastUtils.showDefaultToastSafely(activity, "图片已保存")
                        } else {
                            ToastUtils.showDefaultToastSafely(activity, "图片保存失败")
                        }
                    }
                }, object : BaseActivity.PermissionDeniedCallback {

                    override fun run() {
                        PermissionDispatcher.dispatch(this)
                    }

                    // When permission is refused, the image is not saved and the user is told to
                    // enable the permission in settings.
                    override fun run(permissions: Array<String>, others: Array<String>?) {
                        ToastUtils.showDefaultToastSafely(activity, "图片保存失败，请到设置中打开权限")
                    }
                })
            } else {
                val wechatShare = WeChatShare.create(activity)
                // If WeChat sharing is not supported, the bitmap is dropped without any message.
                if (wechatShare.isSupported()) {
                    val weChatShareType = shareTo
                    wechatShare.shareImage(weChatShareType, bitmap)
                }
            }
        }
    }

    /**
     * The callback runs only on success, with the award count; failures show the message as a
     * toast instead.
     */
    fun claimDailyAward(callback: (awardCount: Int) -> Unit) {
        dailyShareApi.fetchDailyShareAward { success, awardCount, message ->
            if (success) {
                callback.invoke(awardCount)
            } else {
                ToastUtils.showDefaultToastSafely(activity, message)
            }
        }
    }

    /**
     * Both requests must succeed before the callback reports success. Maybe.zip emits only when
     * each source yields a value, and the combiner then checks both results.
     */
    fun fetchShareData(type: ShareDataType, callback: (success: Boolean, message: String, data: MergedShareData?) -> Unit) {
        val appShareDataMaybe = ShareDataLoader.fetchShareData(courseId, type)
        val shareContentMaybe = apiService.getLessonEndSharePic(AppSettings.getInstance().stuId, classSchId, courseDetailId).toMaybe()
        Maybe.zip(appShareDataMaybe, shareContentMaybe, ShareDataCombiner)
            .compose(RxSchedulers.maybeSchedulers())
            .subscribe(object : MaybeSubscriber<MergedShareData>() {

                override fun onRequestSuccess(data: MergedShareData) {
                    // Stored for the next shareImage call.
                    shareData = data
                    callback.invoke(true, "", data)
                }

                // Completion without a merged value is reported as failure.
                override fun onRequestCompleted() {
                    callback.invoke(false, "获取分享内容失败", null)
                }

                override fun onRequestException(code: Int, msg: String?) {
                    Logger.error("查询分享数据 exception msg=" + (msg ?: ""))
                    callback.invoke(false, "获取分享内容失败", null)
                }

                override fun onRequestFailed(code: Int, msg: String?) {
                    callback.invoke(false, "获取分享内容失败", null)
                }
            })
    }

    /**
     * Merges the share link result with the class content result and checks the link result first,
     * so when both fail, the first result's error code and message are reported.
     */
    private object ShareDataCombiner :
        BiFunction<ApiResult<AppShareData>, ApiResult<ShareClassContent>, ApiResult<MergedShareData>> {

        /**
         * If either result fails its check or has null data, a result with no data is returned. In
         * each failure branch the error code and message are copied from the failing result. On success
         * errorCode is set to 0.
         */
        override fun apply(
            t1: ApiResult<AppShareData>,
            t2: ApiResult<ShareClassContent>
        ): ApiResult<MergedShareData> {
            val result = ApiResult<MergedShareData>()
            if (!ApiResultParser.checkResult(t1) || t1.data == null) {
                Logger.error("内链查询失败, result=$t1")
                result.errorCode = t1.errorCode
                result.errorMessage = t1.errorMessage
                return result
            }
            if (!ApiResultParser.checkResult(t2) || t2.data == null) {
                Logger.error("课后内容查询失败, result=$t2")
                result.errorCode = t2.errorCode
                result.errorMessage = t2.errorMessage
                return result
            }
            return ApiResult<MergedShareData>().apply {
                errorCode = 0
                // Both data values were checked non-null above.
                data = MergedShareData(t1.data!!, t2.data!!)
            }
        }
    }
}
