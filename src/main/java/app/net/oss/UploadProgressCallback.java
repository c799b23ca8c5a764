/*
 * Forwards upload progress to the listener of that object key as a whole percentage.
 */
package app.net.oss;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

class UploadProgressCallback implements OSSProgressCallback<PutObjectRequest> {

    final OssUploader uploader;

    UploadProgressCallback(OssUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
        OssUploader.UploadListener listener = uploader.listeners.get(request.getObjectKey());
        // Integer division floors the value: 512 of 2048 bytes gives 25. A zero totalSize is
        // skipped, avoiding division by zero.
        if (listener != null && totalSize > 0) {
            listener.onProgress((int) (currentSize * 100 / totalSize));
        }
    }

}
