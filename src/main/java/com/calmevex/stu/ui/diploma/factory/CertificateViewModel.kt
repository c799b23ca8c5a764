/*
 * Turns an AccCertificateBean into a diploma bitmap through a DiplomaGenerator that is fetched
 * once and then reused, and lets the screen share that bitmap to WeChat or save it to the gallery.
 * Results reach the UI through three LiveData fields: the bitmap on success, a generate state that
 * is only ever posted false, and a save state that is only ever set true when a caller passes
 * success=false. Saving builds an RxJava Single chain from the private emitter, mapping and
 * observer classes below. It does the file and gallery work on the io scheduler and shows the
 * result toast on the main thread.
 */
package com.calmevex.stu.ui.diploma.factory

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.share.wechat.WeChatShare
import com.calmevex.stu.bean.AccCertificateBean
import com.calmevex.stu.ui.diploma.DiplomaGenerator
import com.calmevex.stu.ui.lesson.acc.factory.CompleteCertificateParams
import com.calmevex.stu.ui.lesson.acc.factory.CompleteCertificateRequest
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class CertificateViewModel(private val completeCertificateUseCase: CompleteCertificateRequest) : ViewModel() {
    private val bitmapLiveData = MutableLiveData<Bitmap>()
    /**
     * Only false is ever posted here, by generateCertificate on a null bean or a failed render.
     */
    private val generateStateLiveData = MutableLiveData<Boolean>()
    /**
     * Set to true only when saveCertificateImage or saveBitmapToAlbum is called with
     * success=false.
     */
    private val saveStateLiveData = MutableLiveData<Boolean>()
    /**
     * Fetched on the first generate call and kept, so the Context passed to later calls is not
     * used to fetch it again.
     */
    private var diplomaGenerator: DiplomaGenerator? = null

    fun getGenerateStateLiveData(): LiveData<Boolean> {
        return generateStateLiveData
    }
    fun getBitmapLiveData(): LiveData<Bitmap> {
        return bitmapLiveData
    }

    fun getSaveStateLiveData(): LiveData<Boolean> {
        return saveStateLiveData
    }

    fun recordCertificate(courseId: Long, level: Int) {
        // toInt keeps only the low 32 bits of courseId, so ids above Int.MAX_VALUE wrap to a
        // different number.
        completeCertificateUseCase.execute(CompleteCertificateParams(courseId.toInt(), level))
    }

    /**
     * A null bean fails at once with a toast and a false generate state; otherwise rendering is
     * handed to the generator and the outcome arrives through its callback.
     */
    fun generateCertificate(context: Context, bean: AccCertificateBean?) {
        if (diplomaGenerator == null) {
            diplomaGenerator = DiplomaGenerator.getInstance(context)
        }
        if (bean == null) {
            ToastUtils.showDefaultToastSafely(context, "毕业证书生成失败")
            generateStateLiveData.postValue(false)
            return
        }
        // A null head picture path is passed, and postValue lets the callback post from any
        // thread.
        diplomaGenerator?.generate(bean, null) { success, outBitmap ->
            if(success){
                bitmapLiveData.postValue(outBitmap)
            }else{
                generateStateLiveData.postValue(false)
                ToastUtils.showDefaultToastSafely(context, "毕业证书生成失败")
            }
        }
    }

    /**
     * Same flow as generateCertificate but passes the local head picture path; failures here only
     * toast and leave generateStateLiveData untouched.
     */
    fun generateCertificateWithHead(context: Context, bean: AccCertificateBean?, localHeadPictureFilePath : String) {
        if (diplomaGenerator == null) {
            diplomaGenerator = DiplomaGenerator.getInstance(context)
        }
        if (bean == null) {
            ToastUtils.showDefaultToastSafely(context, "毕业证书生成失败")
            return
        }
        diplomaGenerator?.generate(bean, localHeadPictureFilePath) { success, outBitmap ->
            if(success){
                bitmapLiveData.postValue(outBitmap)
            }else{
                ToastUtils.showDefaultToastSafely(context, "毕业证书生成失败")
            }
        }
    }

    fun saveCertificateImage(context: Context, scene: Int, success: Boolean, bitmap: Bitmap?) {
        if (success) {
            bitmap?.let {
                WeChatShare.create(context).shareImage(scene, it)
            } ?: apply {
                ToastUtils.showDefaultToastSafely(context, "暂无生成毕业证书")
            }
        } else {
            // setValue must run on the main thread, so callers must invoke this from it.
            saveStateLiveData.setValue(true)
        }
    }

    /**
     * Source of the save chain: emits the bitmap it was built with as the Single's only value.
     */
    private class BitmapEmitter(private val bitmap: Bitmap) : SingleOnSubscribe<Bitmap> {
        override fun subscribe(emitter: SingleEmitter<Bitmap>) {
            emitter.onSuccess(bitmap)
        }
    }

    private class SaveBitmapFunction(private val bitmap: Bitmap, private val context: Context) : Function<Bitmap, String> {
        @Throws(Exception::class)
        override  fun apply(upstreamBitmap: Bitmap): String? {
            // Saves the bitmap captured in the constructor, not upstreamBitmap (the chain passes
            // the same bitmap), under a millisecond timestamp name; a null path returned from a
            // map makes RxJava signal onError, which ends in the failure toast.
            return StorageUtil.saveBitmap(bitmap, StorageUtil.getImageDir(context), System.currentTimeMillis().toString());
        }
    }

    private class AlbumInsertFunction(private val context: Context) : Function<String, Boolean> {
        @Throws(Exception::class)
        override  fun apply(path: String): Boolean {
            // Receives the saved file path from SaveBitmapFunction and yields whether the gallery
            // insert succeeded.
            return StorageUtil.insertImageToGallery(context, path)
        }
    }

        /**
         * Receives the chain's result on the main thread, where the toasts are shown.
         */
        private class SaveResultObserver(private val context: Context) : SingleObserver<Boolean> {

            override fun onSubscribe(d: Disposable) {}

            override fun onSuccess(t: Boolean) {
                onSaveResult(t)
            }

            override fun onError(e: Throwable) {
                // Any exception from saving or inserting is treated the same as a false insert
                // result.
                onSaveResult(false)
            }

        fun onSaveResult(success: Boolean) {
            if (success) {
                ToastUtils.showDefaultToastSafely(context, "已保存至相册")
            } else {
                ToastUtils.showDefaultToastSafely(context, "图片保存失败")
            }
        }
    }

    fun saveBitmapToAlbum(context: Context, success: Boolean, bitmap: Bitmap?) {
        if (success) {
            bitmap?.let {
                // Creation, file save and gallery insert all run on io; only the final result is
                // moved to the main thread for the toast.
                Single.create(BitmapEmitter(bitmap))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map(SaveBitmapFunction(bitmap, context))
                        .observeOn(Schedulers.io())
                        .map(AlbumInsertFunction(context))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SaveResultObserver(context))
            }?: apply {
                ToastUtils.showDefaultToastSafely(context, "暂无生成毕业证书")
            }
        } else {
            saveStateLiveData.setValue(true)
        }
    }
}
