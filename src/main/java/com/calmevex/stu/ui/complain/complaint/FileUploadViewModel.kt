/*
 * Uploads one file through OssUploader and reports its progress, completion or failure as AResult
 * values carrying UploadState.
 */
package com.calmevex.stu.ui.complain.complaint

import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.oss.OssUploader
import app.net.oss.UploadFile
import com.calmevex.stu.result.AResult

class FileUploadViewModel : ResultHolder<UploadFileParameters, UploadState>() {
    override fun execute(parameters: UploadFileParameters) {
        val uploadFile = UploadFile(parameters.filePath, parameters.type)
        // The current user's phone from AppSettings is passed along with the file to the
        // timestamped upload.
        OssUploader.getInstance()
            .uploadTimestamped(uploadFile, AppSettings.getInstance().phone, object :OssUploader.UploadListener {
                override fun onSuccess(url: String?, thumbUrl: String?, ossKey: String?) {
                    mutableLiveData.postValue(AResult.Success(UploadState.UploadSuccess(url, thumbUrl, ossKey)))
                }

                override fun onProgress(progress: Int) {
                    // Progress is also published as a Success, so observers must tell Uploading
                    // from UploadSuccess by type; only onError yields an Error.
                    mutableLiveData.postValue(AResult.Success(UploadState.Uploading(progress)))
                }

                override fun onError(s: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(s)))
                }
            })
    }
}
