package app.update

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import app.config.StoragePaths
import com.calmevex.stu.util.StorageUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * Downloads over HTTP: the app update APK (with its install), lesson media with progress, sound
 * packs and the speech-evaluation resource file.
 */
object ApkDownloader {

    interface DownloadListener {
        fun onProgress(progress: Int)
        fun onSuccess()
        fun onFinish(success: Boolean, file: File?)
    }

    interface ResultCallback {
        fun onResult(success: Boolean): Boolean
    }

    /** The URLs fetched here; the API interceptors send them no access token. */
    @JvmField
    val apiUrlList: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf<String>())

    /** The download in progress, for screens that cancel it when they close. */
    @JvmStatic
    var currentCall: Call? = null

    private var listener: DownloadListener? = null

    private val client = OkHttpClient()

    @JvmStatic
    fun setListener(listener: DownloadListener) {
        this.listener = listener
    }

    @JvmStatic
    fun clearListener() {
        listener = null
    }

    @JvmStatic
    fun release() {
        currentCall?.cancel()
        currentCall = null
        listener = null
    }

    /** Fetches the update APK into the app cache; the listener set by setListener hears how it goes. */
    @JvmStatic
    fun downloadApk(url: String, context: Context) {
        val file = File(StorageUtil.getCacheRoot(context), "update/" + url.substringAfterLast('/').substringBefore('?').ifEmpty { "update.apk" })
        downloadWithProgress(url, file.path, object : DownloadListener {
            override fun onProgress(progress: Int) {
                listener?.onProgress(progress)
            }

            override fun onSuccess() {
                listener?.onSuccess()
            }

            override fun onFinish(success: Boolean, file: File?) {
                listener?.onFinish(success, file)
            }
        })
    }

    /** Fetches url into the file at path in the background, reporting percent done. */
    @JvmStatic
    fun downloadWithProgress(url: String, path: String, listener: DownloadListener?) {
        val call = newCall(url)
        currentCall = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener?.onFinish(false, null)
            }

            override fun onResponse(call: Call, response: Response) {
                val file = File(path)
                val ok = try {
                    response.use { r -> save(r, file) { listener?.onProgress(it) } }
                } catch (e: IOException) {
                    false
                }
                if (ok) listener?.onSuccess()
                listener?.onFinish(ok, if (ok) file else null)
            }
        })
    }

    /** Fetches url into dirPath + fileName on the calling thread, then tells the callback. */
    @JvmStatic
    fun downloadFile(context: Context, dirPath: String, fileName: String, url: String, callback: ResultCallback?) {
        val ok = fetch(url, File(dirPath, fileName))
        callback?.onResult(ok)
    }

    /**
     * Fetches the speech-evaluation resource file on the calling thread. It counts as done only
     * when its MD5 matches md5; a mismatched file is deleted.
     */
    @JvmStatic
    fun downloadNativeLib(url: String, md5: String?, callback: ResultCallback?) {
        val file = File(StoragePaths.nativeResPath)
        var ok = fetch(url, file)
        if (ok && !md5.isNullOrEmpty() && !md5.equals(md5Of(file), ignoreCase = true)) {
            file.delete()
            ok = false
        }
        callback?.onResult(ok)
    }

    /** Lets the file at path be executed (the sound tools run from the app's storage). */
    @JvmStatic
    fun grantExecutePermission(path: String) {
        val file = File(path)
        file.setReadable(true, false)
        file.setExecutable(true, false)
    }

    /** Hands the APK to the system installer. */
    @JvmStatic
    fun installApk(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
        } else {
            android.net.Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    private fun newCall(url: String): Call {
        if (!apiUrlList.contains(url)) apiUrlList.add(url)
        return client.newCall(Request.Builder().url(url).build())
    }

    private fun fetch(url: String, file: File): Boolean {
        val call = newCall(url)
        currentCall = call
        return try {
            call.execute().use { save(it, file) {} }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /** Writes the body to file through a .tmp file, so a broken download never stands as the file. */
    private fun save(response: Response, file: File, onProgress: (Int) -> Unit): Boolean {
        if (!response.isSuccessful) return false
        val body = response.body ?: return false
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        val total = body.contentLength()
        var done = 0L
        var lastPercent = -1
        body.byteStream().use { input ->
            tmp.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    done += n
                    if (total > 0) {
                        val percent = (done * 100 / total).toInt()
                        if (percent != lastPercent) {
                            lastPercent = percent
                            onProgress(percent)
                        }
                    }
                }
            }
        }
        file.delete()
        return tmp.renameTo(file)
    }

    private fun md5Of(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
