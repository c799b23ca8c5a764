/*
 * Builds a lesson share image as a Bitmap. generateShareImage picks the background for a position,
 * then loads bitmaps on an IO thread into a SparseArray keyed 0 for the background, 1 for the
 * avatar, 2 for the second-layer image and 3 for the QR code. On the main thread, renderShareImage
 * inflates the share layout, binds those bitmaps and the text, lays it out 750px wide and draws
 * it. The caller only gets the result through the callback, which receives null for null data, an
 * out-of-range position or any failed load.
 */
package com.calmevex.stu.ui.afterclassshare

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import app.config.AppSettings
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.data.models.ShareClassContent
import com.calmevex.stu.util.FontUtil
import com.calmevex.stu.util.QrCodeUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.fillTrackingParams
import com.calmevex.stu.util.resourceToUriCopy
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeObserver
import io.reactivex.MaybeOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 分享图片生成器
 * 负责合成分享图片的核心逻辑
 */
class ShareContentGenerator private constructor(val context: Context) {

    /**
     * mCurrentPosition indexes buildImageList's result, so valid values are 0 to 2 with six share
     * images and only 0 otherwise. Early exits call back on the caller's thread, and later results
     * arrive on the main thread.
     */
    fun generateShareImage(
        lessonData: MergedShareData?,
        mvpShowState: Boolean,
        mCurrentPosition: Int,
        isShareMode: Boolean,
        callback: (bitmap: Bitmap?) -> Unit
    ) {
        if (lessonData == null) {
            callback(null)
            return
        }

        val shareData = lessonData.shareData
        val shareContent = lessonData.shareContent
        val imageList = buildImageList(shareData)

        // For example, a five-item share list produces a one-entry image list, so position 1
        // returns null here.
        if (imageList.size <= mCurrentPosition) {
            callback(null)
            return
        }

        val curImgData = imageList[mCurrentPosition]
        val secondImgData = getSecondImageUrl(shareData)

        // The emitter ends with exactly one of onSuccess or onError.
        Maybe.create(object : MaybeOnSubscribe<SparseArray<Bitmap>> {
            override fun subscribe(emitter: MaybeEmitter<SparseArray<Bitmap>>) {
                val imageSparse = SparseArray<Bitmap>()
                // The first exception stops all later steps and is passed on as an error, so
                // nothing is rendered.
                try {
                    // Glide's submit().get() blocks until the image is decoded, which is why this
                    // block runs on the IO scheduler. Each result is cast to BitmapDrawable, so
                    // any other drawable type throws ClassCastException and ends up in the catch.
                    val requestManager = Glide.with(context)
                    var task: FutureTarget<Drawable>

                    // 1. 加载第一层背景图
                    if (!TextUtils.isEmpty(shareData.firstImage)) {
                        // curImgData is only loaded when firstImage is set. Otherwise slot 0 stays
                        // empty and no background bitmap is applied.
                        task = requestManager.load(curImgData).submit()
                        val drawable = task.get() as BitmapDrawable
                        imageSparse.put(0, drawable.bitmap)
                    }

                    // 2. 加载用户头像
                    val portraitPath = shareContent.stuPortrait
                    // A null or empty portrait falls back to the bundled default avatar as an
                    // android.resource URI, so slot 1 is always filled when loading succeeds.
                    val uri = if (portraitPath.isNullOrEmpty())
                        Uri.parse(
                            "android.resource://${context.packageName}/${R.drawable.default_girl_avatar}"
                        )
                    else
                        Uri.parse(portraitPath)
                    task = requestManager.load(uri).submit()
                    val drawable = task.get() as BitmapDrawable
                    imageSparse.put(1, drawable.bitmap)

                    // 3. 加载广告图片（第二层）
                    // Skipped when the image list gives no second-layer URL, as an empty URL
                    // cannot load.
                    if (!TextUtils.isEmpty(shareData.secondImage) && !TextUtils.isEmpty(secondImgData)) {
                        task = requestManager.load(secondImgData).submit()
                        val drawableSecond = task.get() as BitmapDrawable
                        imageSparse.put(2, drawableSecond.bitmap)
                    }

                    // 4. 生成二维码
                    if (!TextUtils.isEmpty(shareData.shareUrl)) {
                        // 根据分享模式选择跟踪类型
                        val trackType = if (isShareMode) {
                            // One of two fixed tracking codes, chosen by isShareMode and passed to
                            // fillTrackingParams.
                            1105
                        } else {
                            1102
                        }
                        // picid is the 1-based position, so position 0 appends &picid=1. It is
                        // added with '&', which expects the tracked URL to already carry a query
                        // string.
                        val url = fillTrackingParams(
                            shareData.shareUrl, AppSettings.getInstance()
                                .stuId, trackType
                        ) + "&picid=${mCurrentPosition + 1}"

                        // A null result leaves slot 3 empty, so iv_qr_code is never set.
                        val qrBitmap =
                            QrCodeUtils.createSimpleQrBitmap(context, url, 124)
                        qrBitmap?.let {
                            imageSparse.put(3, it)
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    emitter.onError(e)
                    return
                }
                // Success is emitted only when every step completed.
                emitter.onSuccess(imageSparse)
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : MaybeObserver<SparseArray<Bitmap>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // Runs on the main thread because of observeOn, which is where views can be
                    // inflated and drawn.
                    override fun onSuccess(imageSparse: SparseArray<Bitmap>) {
                        // 渲染分享图片
                        renderShareImage(
                            shareContent,
                            imageSparse, mvpShowState, callback
                        )
                    }

                    override fun onComplete() {
                        ToastUtils.showDefaultToastSafely(context, "分享内容生成失败")
                    }

                    // On failure the user sees a toast and the callback receives null.
                    override fun onError(e: Throwable) {
                        ToastUtils.showDefaultToastSafely(context, "分享内容生成失败")
                        callback(null)
                    }


                })
    }

    /**
     * 渲染分享图片
     */
    private fun renderShareImage(
        infoData: ShareClassContent,
        imageSparse: SparseArray<Bitmap>,
        mvpShowState: Boolean, callback: (bitmap: Bitmap?) -> Unit
    ) {

        // Inflated with no parent, so the root's layout attributes are ignored. The view is never
        // attached and is only measured, laid out and drawn off screen.
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.layout_share_lesson_study_image, null)
        FontUtil.applyFont(contentView)
        imageSparse.get(0)?.let {
            contentView.findViewById<ImageView>(R.id.iv_share_background)
                .setImageBitmap(it)
        }
        contentView.findViewById<TextView>(R.id.tv_share_title).text =
            infoData.courseDetailEnName
        // 设置MVP标识显示状态
        contentView.findViewById<View>(R.id.view_mvp).isGone = !mvpShowState
        // 设置用户头像
        imageSparse.get(1)?.let {
            contentView.findViewById<ImageView>(R.id.iv_user_avatar)
                .setImageBitmap(it)
        }

        // 设置用户名
        contentView.findViewById<TextView>(R.id.tv_user_name).text = infoData.stuEnName

        // 设置统计数据
        val tvTotalStudyDay = contentView.findViewById<TextView>(R.id.tv_total_study_day)
        val totalStudyDayPlaceHolder = "天"
        // The text is a number followed by a one-character unit. For example, studyDays 15 gives
        // "15天", and the span covers only the last character, from index 2 to 3.
        val sysStyleStudyDay = SpannableString("${infoData.studyDays}${totalStudyDayPlaceHolder}")

        // AbsoluteSizeSpan(28) is 28 pixels, not dp. The override copies the TextView's typeface
        // onto the paint before the size is applied, so the unit character keeps the view's font.
        sysStyleStudyDay.setSpan(object : AbsoluteSizeSpan(
            28
        ) {
            override fun updateDrawState(ds: TextPaint) {
                ds.typeface = tvTotalStudyDay.typeface
                super.updateDrawState(ds)
            }
        },
            sysStyleStudyDay.length - totalStudyDayPlaceHolder.length,
            sysStyleStudyDay.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        tvTotalStudyDay.text = sysStyleStudyDay


        val tvTotalWordCount = contentView.findViewById<TextView>(R.id.tv_total_word_count)
        val totalWordsCntPlaceHolder = "个"
        // Same pattern as the study-day text. Only the trailing "个" gets the 28px size, so 320
        // words gives "320个" with the span on index 3.
        val systemStyleTotalWords =
            SpannableString("${infoData.totalWordsCnt}${totalWordsCntPlaceHolder}")

        systemStyleTotalWords.setSpan(object : AbsoluteSizeSpan(
            28
        ) {
            override fun updateDrawState(ds: TextPaint) {
                ds.typeface = tvTotalWordCount.typeface
                super.updateDrawState(ds)
            }
        },
            systemStyleTotalWords.length - totalWordsCntPlaceHolder.length,
            systemStyleTotalWords.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvTotalWordCount.text = systemStyleTotalWords


        // 设置第二层背景图
        imageSparse.get(2)?.let {
            contentView.findViewById<ImageView>(R.id.iv_ad).setImageBitmap(it)
        }

        // 设置二维码
        imageSparse.get(3)?.let {
            contentView.findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(it)
        }


        // 设置测量规格
        val widthSpec = View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY)
        // Width is fixed at exactly 750px. Height is unspecified, so the view takes its full
        // content height.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        contentView.measure(widthSpec, heightSpec)
        // layout must follow measure so the children have positions before drawing. The bitmap is
        // then sized to the measured size, and Bitmap.createBitmap throws if either dimension is
        // 0.
        contentView.layout(
            0, 0, contentView.measuredWidth,
            contentView.measuredHeight
        )

        // 创建Bitmap并绘制
        val bitmap = Bitmap.createBitmap(
            contentView.measuredWidth, contentView.measuredHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        contentView.draw(canvas)
        // This class keeps no reference to the bitmap after handing it to the callback.
        callback(bitmap)
    }

    companion object {
        /**
         * 工厂方法创建生成器实例
         */
        fun createGenerator(context: Context): ShareContentGenerator {
            // Each call returns a new generator that holds the given context for Glide, inflation
            // and toasts.
            return ShareContentGenerator(context)
        }


        /**
         * 构建图片列表
         */
        fun buildImageList(shareData: AppShareData): List<String> {
            val imageList = mutableListOf<String>()

            val firstImagesList = shareData.shareImagesList
            // Only a list of exactly six items is used. Items 3, 4 and 5 become the selectable
            // backgrounds, so position 1 maps to item 4. Any other size, including null or empty,
            // yields a single entry: a URI for the bundled default image.
            if (firstImagesList.isNullOrEmpty() || firstImagesList.size != 6) {
                // 使用默认图片
                val drUri = R.drawable.ic_share_lesson_study_default.resourceToUriCopy(LawApplication.getInstance()
                )
                imageList.add(drUri.toString())
            } else {
                imageList.addAll(firstImagesList.subList(3, 6))
            }
            return imageList
        }

        /**
         * 获取第二层背景图URL
         */
        fun getSecondImageUrl(shareData: AppShareData): String {
            // Uses the same six-item rule, with item 2 as the second-layer URL. Any other size
            // returns an empty string, which makes generateShareImage skip the second-layer load.
            return if (shareData.shareImagesList.isNullOrEmpty() || shareData.shareImagesList.size != 6) {
                ""
            } else {
                shareData.shareImagesList[2]
            }
        }
    }
}
