/*
 * Turns a captured photo file into a 196x196 square head picture, stores it locally, uploads it
 * and saves the uploaded URL to the user's profile. processPicture runs the file through a fixed
 * chain of transformers: decode, rotate by display rotation, square crop, resize, then save,
 * moving each step onto the io scheduler. The saved path is published through headPictureLiveData
 * and passed to uploadHeadPicture, whose success callback records the URL in localHeadPicturePath
 * before calling savePersonInfoUseCase. The use case's LiveData is watched from init through a
 * MediatorLiveData kept active by a no-op forever observer, which is removed in onCleared.
 */
package com.calmevex.stu.ui.diploma.factory

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.Surface
import android.view.WindowManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.config.AppSettings
import app.net.oss.OssUploader
import app.net.oss.UploadFile
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.login.request.SavePersonInfoParameters
import com.calmevex.stu.ui.login.request.SavePersonInfoUseCase
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

class HeadPictureViewModel(private val savePersonInfoUseCase: SavePersonInfoUseCase) : ViewModel() {
    /**
     * Set to the uploaded URL in the upload success callback and read when the profile save
     * succeeds; an empty string is stored if it is still null.
     */
    private var localHeadPicturePath: String? = null
    private val headPictureLiveData = MutableLiveData<String>()
    /**
     * A MediatorLiveData only observes its sources while it has an active observer, which is why
     * saveResultObserver is attached forever in init.
     */
    private val saveResult = MediatorLiveData<Boolean>()
    private val saveResultObserver = Observer<Boolean> { }

    fun getHeadPictureLiveData(): LiveData<String> {
        return headPictureLiveData
    }

    private class FileSourceEmitter(private val file: File) : SingleOnSubscribe<File> {

        override fun subscribe(emitter: SingleEmitter<File>) {
            emitter.onSuccess(file)
        }
    }

    private object DecodeTransformer : SingleTransformer<File, Bitmap> {

        override fun apply(upstream: Single<File>): Single<Bitmap> {
            return upstream
                    .observeOn(Schedulers.io())
                    .map(DecodeFunction)
        }

        private object DecodeFunction : Function<File, Bitmap> {
            @Throws(Exception::class)
            override fun apply(file: File): Bitmap {
                // The file is decoded first and deleted afterwards, so the source photo is gone
                // once this step runs.
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                if (file.exists()) {
                    file.delete()
                }
                return bitmap
            }
        }
    }

    private object ResizeTransformer : SingleTransformer<Bitmap,Bitmap> {

        override fun apply(upstream: Single<Bitmap>): Single<Bitmap> {
            return upstream
                    .observeOn(Schedulers.io())
                    .map(ResizeFunction)
        }

        private object ResizeFunction : Function<Bitmap,Bitmap> {
            @Throws(Exception::class)
            override fun apply(inBitmap: Bitmap): Bitmap {
                // Every input is stretched into a fixed 196x196 square; the crop step before it
                // yields a square, so proportions hold, e.g. 600x600 is scaled down about 3.06
                // times.
                val outBitmap = Bitmap.createBitmap(196, 196, Bitmap.Config.ARGB_8888)
                val outRect = RectF(0f, 0f, 196f, 196f)
                val canvas = Canvas(outBitmap)
                val paint = Paint()
                canvas.drawBitmap(inBitmap, null, outRect, paint)
                return outBitmap
            }
        }
    }

    private object RotateTransformer : SingleTransformer<Bitmap,Bitmap> {

        override fun apply(upstream: Single<Bitmap>): Single<Bitmap> {
            return upstream
                    .observeOn(Schedulers.io())
                    .map(RotateFunction)
        }

        private object RotateFunction : Function<Bitmap,Bitmap> {
            @Throws(Exception::class)
            override fun apply(inBitmap: Bitmap): Bitmap {
                val matrix = Matrix()
                val windowManager = LawApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = windowManager.defaultDisplay
                // Picture rotation chosen from the current display rotation
                var rotation = 0
                // Any other value keeps the default of 0 degrees.
                when (display.rotation) {
                    // For example, at ROTATION_0 a 1920x1080 bitmap is turned 90 degrees and comes
                    // out 1080x1920, since createBitmap with a rotating matrix swaps width and
                    // height.
                    Surface.ROTATION_0 -> rotation = 90
                    Surface.ROTATION_90 -> rotation = 0
                    Surface.ROTATION_180 -> rotation = 270
                    Surface.ROTATION_270 -> rotation = 180
                }
                matrix.setRotate(rotation.toFloat())
                return Bitmap.createBitmap(inBitmap, 0, 0, inBitmap.width, inBitmap.height, matrix, true)
            }
        }
    }

    /**
     * Example: a 1080x1920 bitmap with baseWidth 360, cropRatio 100 and both ratios 0.5 gives
     * scale 3, cropWidth 600, diffWidth 240 and diffHeight 660, so a 600x600 square at (240, 660)
     * is kept.
     */
    private class CropTransformer(private val baseWidth: Float, private val cropRatio: Float, private val xRatio: Float, private val yRatio: Float) : SingleTransformer<Bitmap,Bitmap> {
        override fun apply(upStream: Single<Bitmap>): Single<Bitmap> {
            return upStream
                    .observeOn(Schedulers.io())
                    .map(Function<Bitmap, Bitmap> {
                        // Cut out a square of side cropWidth placed at the given ratios
                        val scale = it.width / baseWidth
                        val cropWidth = scale * cropRatio * 2
                        val diffWidth = (it.width - cropWidth) * xRatio
                        val diffHeight = (it.height - cropWidth) * yRatio
                        val outBitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(outBitmap)
                        val paint = Paint()
                        // The default paint draws the square opaque, and this acts as a mask for
                        // the next draw.
                        canvas.drawRect(diffWidth.toFloat(), diffHeight.toFloat(), (diffWidth + cropWidth).toFloat(), (diffHeight + cropWidth).toFloat(), paint)
                        // SRC_IN keeps bitmap pixels only where the square was drawn, leaving the
                        // rest transparent.
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                        canvas.drawBitmap(it, 0f, 0f, paint)
                        // Cuts the masked square out of the full-size canvas; the float offsets
                        // and side are truncated to whole pixels.
                        Bitmap.createBitmap(outBitmap, diffWidth.toInt(), diffHeight.toInt(), cropWidth.toInt(), cropWidth.toInt())
                    }).observeOn(AndroidSchedulers.mainThread())
        }

    }

    private object SaveTransformer : SingleTransformer<Bitmap, String> {

        override fun apply(upstream: Single<Bitmap>): Single<String> {
            return upstream
                    .observeOn(Schedulers.io())
                    .flatMap(SaveFunction)
        }

        private object SaveFunction : Function<Bitmap, Single<String>>  {
            override fun apply(bitmap: Bitmap): Single<String> {
                val fileName = System.currentTimeMillis().toString()
                // The file name is the current time in milliseconds, so two saves in the same
                // millisecond would share a name.
                val filePath = StorageUtil.saveBitmap(bitmap, StorageUtil.getImageDir(LawApplication.getAppContext()), fileName)
                return Single.create(SaveEmitter(filePath))
            }

            private class SaveEmitter(private val filePath: String?) : SingleOnSubscribe<String> {
                override fun subscribe(emitter: SingleEmitter<String>) {
                    // A null or empty path becomes an IOException, whose message processPicture's
                    // onError shows as a toast.
                    if (filePath != null && filePath.isNotEmpty()) {
                        emitter.onSuccess(filePath)
                    } else {
                        emitter.onError(IOException("保存图片失败"))
                    }
                }
            }
        }
    }

    private fun makeDecodeTransformer(): DecodeTransformer {
        return DecodeTransformer
    }

    private fun makeResizeTransformer(): ResizeTransformer {
        return ResizeTransformer
    }

    private fun makeRotateTransformer(): RotateTransformer {
        return RotateTransformer
    }

    private fun makeCropTransformer(baseWidth: Float, baseHeight: Float, xRatio: Float, yRatio: Float, cropRatio: Float): CropTransformer {
        // Arguments are reordered to match the constructor, which takes cropRatio second.
        return CropTransformer(baseWidth, cropRatio, xRatio, yRatio)
    }

    private fun makeSaveTransformer(): SaveTransformer {
        return SaveTransformer
    }

    /**
     * Uploads the saved file under a timestamped key tied to the stored phone number; the profile
     * update only starts after the upload succeeds.
     */
    private fun uploadHeadPicture(path : String){
        val uploadFile = UploadFile(path, 0)
        OssUploader.getInstance().uploadTimestamped(uploadFile, AppSettings.getInstance().phone,
                object : OssUploader.UploadListener {
                    override  fun onSuccess(url: String, thumbUrl: String, osskey: String) {
                        try {
                            // Removes the local copy once it is uploaded; a failure to delete is
                            // only printed and does not stop the profile save.
                            val file = File(path)
                            if (file.exists()) {
                                file.delete()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Assigned before execute so the Success branch in init reads this URL
                        // when storing the portrait.
                        localHeadPicturePath = url
                        savePersonInfoUseCase.execute(SavePersonInfoParameters(AppSettings.getInstance().stuId,null,null,null,url))
                    }

                    override  fun onError(code: String) {
                        // Shows the uploader's error code as the toast text.
                        ToastUtils.showToastSafely(LawApplication.getAppContext(), code, 0)
                    }

                    override fun onProgress(progress: Int) {

                    }
                })
    }

    /**
     * Translates the profile save result: Success stores the portrait URL in AppSettings, Error
     * toasts, any other state is ignored.
     */
    init {
        val result: LiveData<AResult<Boolean>> = savePersonInfoUseCase.liveData
        saveResult.addSource(result, Observer { booleanAResult ->
            when (booleanAResult) {
                is AResult.Success -> AppSettings.getInstance().setPortrait(localHeadPicturePath ?: "")
                is AResult.Error -> ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "头像保存失败")
                else -> {}
            }
        })
        // The no-op observer keeps the mediator active for the ViewModel's life so the source
        // callback above runs.
        saveResult.observeForever(saveResultObserver)
    }

    override fun onCleared() {
        // Detaches the forever observer; without this the mediator and its source would keep
        // running after the ViewModel is cleared.
        saveResult.removeObserver(saveResultObserver)
        super.onCleared()
    }

    /**
     * The ratios place the crop square inside the rotated image, and cropRatio together with
     * baseWidth sets its side, as traced in CropTransformer.
     */
    fun processPicture(baseWidth: Float, baseHeight: Float, xRatio: Float, yRatio: Float, cropRatio: Float, diplomaPictureFile: File) {
        Single.create(FileSourceEmitter(diplomaPictureFile))
                .compose(makeDecodeTransformer())
                .compose(makeRotateTransformer())
                .compose(makeCropTransformer(baseWidth, baseHeight, xRatio, yRatio, cropRatio))
                .compose(makeResizeTransformer())
                .compose(makeSaveTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(t: String) {
                        // The upload runs asynchronously, and on success it deletes the file at
                        // this same path, so observers of headPictureLiveData should read it
                        // promptly.
                        uploadHeadPicture(t)
                        // Set directly with value because observeOn delivers this callback on the
                        // main thread.
                        headPictureLiveData.value = t
                    }

                    override fun onError(e: Throwable) {
                        // Errors from any step, such as the save IOException, surface here as a
                        // toast of their message.
                        ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(),e.message)
                    }
                })
    }
}
