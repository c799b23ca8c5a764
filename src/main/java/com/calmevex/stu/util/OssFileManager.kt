/*
 * Wraps one Alibaba Cloud OSS client for a fixed endpoint and bucket, and uses it to read object
 * metadata and to download objects into local files with optional resume. Object keys are taken
 * from the path of a full URL. Requests are signed by a custom provider that sends each string to
 * sign to the app's own API and uses the server's reply. Both callback classes post their
 * user-facing notifications through a main-looper handler. The download's onStart is the
 * exception: it runs directly on the caller's thread.
 */
package com.calmevex.stu.util

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.alibaba.sdk.android.oss.model.HeadObjectRequest
import com.alibaba.sdk.android.oss.model.HeadObjectResult
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.Range
import com.calmevex.stu.base.LawApplication
import app.net.RetrofitClient
import app.net.ApiService
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object OssFileManager {

    /**
     * Both factories are lazy delegates, but mOSSClient below is built eagerly during object
     * initialisation and reads them, so both are created at that point.
     */
    private val mProvider: OSSCustomSignerCredentialProvider by lazy(CredentialProviderFactory)
    private val mConfig: ClientConfiguration by lazy(ClientConfigFactory)

    private var bucket = "ac-prod"

    private val mOSSClient: OSSClient = OSSClient(
        LawApplication.appContext,
        "https://oss-cn-hangzhou.aliyuncs.com/",
        mProvider,
        mConfig
    )

    init {
        OSSLog.enableLog()
    }

    /**
     * Fetches metadata for the object behind url without downloading its content; success receives
     * the metadata and failure, if given, the error, both on the main thread.
     */
    fun headObject(url: String, success: (ObjectMetadata) -> Unit, failure: ((Exception) -> Unit)?) {
        val urii = Uri.parse(url)
        val path = urii.path?.substringAfter("/") ?: ""
        val headReq = HeadObjectRequest(bucket, path)
        mOSSClient.asyncHeadObject(headReq, OssHeadCallback(success, failure))
    }

    @JvmStatic
    fun downloadFile(
        parentPath: String,
        url: String,
        callback: FileDownloader.DownloadCallbacks.() -> Unit,
        resume: Boolean
    ) : OSSAsyncTask<GetObjectResult> {
        // The caller's receiver block fills in the handlers before any of them is used.
        val downloadCallbacks = FileDownloader.DownloadCallbacks()
        callback.invoke(downloadCallbacks)
        val dir = File(parentPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val uri = Uri.parse(url)
        val path = uri.path?.substringAfter("/") ?: ""
        val downloadRequest = GetObjectRequest(
            bucket,
            path
        )
        // The local name is the URL's last segment, e.g. b.mp4, so URLs ending in the same segment
        // map to the same file in parentPath.
        val downloadFile = File(
            parentPath,
            url.substringAfterLast("/")
        )
        // Resume only when asked and a non-empty partial file exists; otherwise the file is
        // rewritten from the start.
        val resumeDownload = downloadFile.exists() && downloadFile.length() > 0 && resume
        if (resumeDownload) {
            // Requests an open-ended range from the current file length onward, so only the
            // missing tail is fetched.
            downloadRequest.setRange(Range(downloadFile.length(), -1))
        }
        // Called synchronously on the calling thread, before the request is queued.
        downloadCallbacks.onStart(url)
        val getResult = mOSSClient.asyncGetObject(
            downloadRequest,
            OssDownloadCallback(
                downloadFile,
                resumeDownload,
                downloadCallbacks,
                url
            )
        )
        // Returns the SDK task so the caller keeps a handle on the running request.
        return getResult
    }

    /**
     * Streams a GET result into the target file and posts progress, completion or error to the
     * main thread.
     */
    class OssDownloadCallback(
        private val file: File,
        private val resume: Boolean,
        private val callbacks: FileDownloader.DownloadCallbacks,
        private val url: String
    ) : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {

        override fun onSuccess(request: GetObjectRequest?, result: GetObjectResult?) {
            // Request success
            result ?: return
            var inputStream: InputStream? = null
            var fileOutputStream: FileOutputStream? = null
            try {
                inputStream = result.objectContent
                // Append mode when resuming keeps the bytes already on disk; otherwise the file is
                // truncated.
                fileOutputStream = FileOutputStream(file, resume)
                // contentLength covers only this response, so the existing length is added; e.g.
                // 400 bytes on disk plus a 600-byte range gives total 1000.
                var total = result.contentLength
                if (resume) {
                    total += file.length()
                }
                val buffer = ByteArray(2048)
                var len: Int
                // bytes written so far, including the part already on disk when resuming
                var progress = 0L
                // last reported percentage
                var onProgress = 0
                if (resume) {
                    progress = file.length()
                    // With those numbers progress starts at 400 and the last reported percentage
                    // at 40, so the first report comes at 41.
                    onProgress = (progress * 100 / total).toInt()
                }
                while ((inputStream.read(buffer).also { len = it }) != -1) {
                    fileOutputStream.write(buffer, 0, len)
                    progress += len.toLong()
                    // Reports only when the whole percentage rises, so many reads produce no
                    // report; percent is copied into a val for the posted lambda.
                    if (100 * progress / total > onProgress) {
                        onProgress = (100 * progress / total).toInt()
                        val percent = onProgress
                        mainHandler.post { callbacks.onProgress(url, percent) }
                    }
                }
                // Completion is signalled only when the byte count matches the expected total
                // exactly; a stream ending short posts neither success nor error.
                if (progress == total) {
                    // 下载完成通知
                    mainHandler.post { callbacks.onSuccess(file) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any read or write exception reaches the caller as onError on the main thread.
                mainHandler.post(
                    DownloadFailureTask(e, this, result)
                )
            } finally {
                // Both streams are closed whether the copy finished or threw.
                inputStream?.close()
                fileOutputStream?.close()
            }
        }

        class DownloadFailureTask(
            private val e: Exception,
            private val owner: OssDownloadCallback,
            result: GetObjectResult
        ) : Runnable {

            override fun run() {
                owner.callbacks.onError(owner.url, e)
            }
        }

        /**
         * Client errors take precedence over service errors; if both are null a generic exception
         * is passed instead.
         */
        override fun onFailure(
            request: GetObjectRequest?,
            clientException: ClientException?,
            serviceException: ServiceException?
        ) {
            mainHandler.post {
                when {
                    clientException != null -> callbacks.onError(url, clientException)
                    serviceException != null -> callbacks.onError(url, serviceException)
                    else -> callbacks.onError(url, Exception("未知异常"))
                }
            }
        }

    }


    /**
     * Forwards a HEAD result's metadata to success on the main thread; a null result is ignored
     * and reaches neither handler.
     */
    class OssHeadCallback(private val success: (ObjectMetadata) -> Unit, private val failure: ((Exception) -> Unit)?) : OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>{
        override fun onSuccess(request: HeadObjectRequest?, result: HeadObjectResult?) {
            // Request success
            result ?: return
            mainHandler.post(
                HeadSuccessTask(result, this)
            )
        }

        class HeadSuccessTask(private val result: HeadObjectResult, private val owner: OssHeadCallback) :
            Runnable {

            override fun run() {
                owner.success(result.metadata)
            }
        }

        override fun onFailure(
            request: HeadObjectRequest?,
            clientException: ClientException?,
            serviceException: ServiceException?
        ) {
            // Same precedence as downloads; when failure is null, errors are dropped.
            mainHandler.post {
                when {
                    clientException != null -> failure?.invoke(clientException)
                    serviceException != null -> failure?.invoke(serviceException)
                    else -> failure?.invoke(Exception("未知异常"))
                }
            }
        }
    }

    /**
     * Main-looper handler through which the callbacks reach the UI thread; it is initialised after
     * the client but read only from callbacks.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Function object passed to lazy to build mConfig.
     */
    private object ClientConfigFactory : () -> ClientConfiguration {
        override fun invoke(): ClientConfiguration {
            val conf = ClientConfiguration()
            conf.setConnectionTimeout(15 * 1000) // 连接超时15秒
            conf.setSocketTimeout(15 * 1000) // socket超时15秒
            conf.setMaxConcurrentRequest(5) // 最大并发请求数5个
            conf.setMaxErrorRetry(2) // 失败后最大重试次数2次
            return conf
        }
    }

    /**
     * Function object passed to lazy to build mProvider, creating one signer.
     */
    private object CredentialProviderFactory : () -> CredentialProviderFactory.SignerCredentialProvider {

        override fun invoke(): SignerCredentialProvider {
            return SignerCredentialProvider()
        }

        class SignerCredentialProvider : OSSCustomSignerCredentialProvider() {
            /**
             * Posts the content as a JSON body to signOss with a blocking execute call and returns
             * the response's data field; a null body, null data or any exception yields null.
             */
            override fun signContent(content: String?): String? {
                val body = JSONObject()
                try {
                    body.put("content", content)
                    val result = RetrofitClient
                        .getInstance()
                        .getService(ApiService::class.java)
                        .signOss(
                            RetrofitClient
                                .toJsonBody(body)
                        ).execute()
                        .body()
                    return result?.data
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }
        }
    }

}
