/*
 * Upload states FileUploadViewModel publishes: a progress value, or the resulting URLs and key.
 */
package com.calmevex.stu.ui.complain.complaint

sealed class UploadState {
    data class Uploading(val progress: Int) : UploadState()
    data class UploadSuccess(val url: String?, val thumbUrl: String?, val ossKey: String?) : UploadState()
}
