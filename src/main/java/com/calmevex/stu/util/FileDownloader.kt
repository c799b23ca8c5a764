/*
 * Downloads a URL into a directory and reports start, progress, success or error through lambdas
 * the caller registers in a builder block. download checks the URL, fires onStart on the caller's
 * thread and enqueues the request on a shared OkHttp client. FileSaveCallback then runs on
 * OkHttp's worker thread, where it streams the body into a file named after the URL's last path
 * segment. It reports progress and the result from that same thread.
 */
package com.calmevex.stu.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class FileDownloader {
    interface DownloadListener

    /**
     * Holds at most one lambda per event, and calling a setter again replaces the earlier one.
     * Each on* method does nothing if its lambda was never set.
     */
    class DownloadCallbacks : DownloadListener {

        private var onSuccessCallback: ((File) -> Unit)? = null
        private var onStartCallback: ((String) -> Unit)? = null
        private var onErrorCallback: ((String, Exception) -> Unit)? = null
        private var onProgressCallback: ((String, Int) -> Unit)? = null

        fun setOnSuccess(callback: (File) -> Unit) {
            this.onSuccessCallback = callback
        }

        fun setOnStart(callback: (String) -> Unit) {
            this.onStartCallback = callback
        }

        fun setOnError(callback: (String, Exception) -> Unit) {
            this.onErrorCallback = callback
        }

        fun setOnProgress(callback: (String, Int) -> Unit) {
            this.onProgressCallback = callback
        }

        fun onStart(url: String) {
            this.onStartCallback?.invoke(url)
        }

        fun onProgress(url: String, progress: Int) {
            this.onProgressCallback?.invoke(url, progress)
        }

        fun onSuccess(file: File) {
            this.onSuccessCallback?.invoke(file)
        }

        fun onError(url: String, exception: Exception) {
            this.onErrorCallback?.invoke(url, exception)
        }

    }

    companion object {

        /**
         * Built once on first use and shared by every download, with 20-second connect and read
         * timeouts.
         */
        private val mClient: OkHttpClient by lazy {
            val builder = (OkHttpClient.Builder())
            builder.connectTimeout(
                20000.toLong(),
                TimeUnit.MILLISECONDS
            )
            builder.readTimeout(
                20000.toLong(),
                TimeUnit.MILLISECONDS
            )
            builder.build()
        }


        fun download(parentPath: String, url: String, callback: DownloadCallbacks.() -> Unit) {
            val callbacks = DownloadCallbacks()
            // The block configures the callbacks before any of them can fire, so even the URL
            // check below reports through them.
            callback.invoke(callbacks)
            // Any URL starting with "http", https included, passes. A blank or other URL fails
            // here with no request and no onStart call.
            if (url.isBlank() || !url.startsWith("http")) {
                callbacks.onError(url, IllegalArgumentException("url格式错误"))
                return
            }
            callbacks.onStart(url)

            val request = Request.Builder().url(url).build()
            mClient.newCall(request).enqueue(FileSaveCallback(callbacks, url, parentPath))
        }

        class FileSaveCallback(
            private val callbacks: DownloadCallbacks,
            private val url: String,
            private val parentPath: String
        ) : Callback {

            override fun onFailure(call: Call, e: IOException) {
                this.callbacks.onError(url, e)
            }

            override fun onResponse(call: Call, response: Response) {
                val dir = File(parentPath)
                if (!dir.exists()) {
                    dir.mkdirs()
                }

                // Everything after the last slash becomes the file name, so ".../files/report.pdf"
                // gives "report.pdf". An existing file of that name is overwritten by the
                // FileOutputStream below.
                val fileName = url.substringAfterLast("/")
                val saveFile = File(parentPath, fileName)

                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null

                try {
                    if (!response.isSuccessful) {
                        response.close()
                        this.callbacks.onError(url, IOException("HTTP ${response.code}"))
                        return
                    }
                    val body = response.body

                    if (body == null) {
                        this.callbacks.onError(url, IOException("body is null"))
                        return
                    }

                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(saveFile)
                    val total = body.contentLength()
                    var current: Long = 0
                    var lastProgress = 0

                    val buffer = ByteArray(2048)
                    var length = inputStream.read(buffer)
                    while (length != -1) {
                        outputStream.write(buffer, 0, length)
                        current += length.toLong()

                        // The integer percent is reported only when it rises. With total 10,000,
                        // the first 2048-byte chunk gives 20 and the next gives 40, so there is at
                        // most one call per distinct percent value.
                        if (current * 100 / total > lastProgress) {
                            lastProgress = (current * 100 / total).toInt()
                            this.callbacks.onProgress(url, lastProgress)

                        }

                        length = inputStream.read(buffer)
                    }
                    this.callbacks.onSuccess(saveFile)
                } catch (e: Exception) {
                    // Read, write and arithmetic failures all end here. The finally block closes
                    // both streams whether or not the copy finished.
                    e.printStackTrace()
                    this.callbacks.onError(url, e)
                } finally {
                    inputStream?.close()
                    outputStream?.close()
                }
            }
        }
    }
}
