/*
 * Handles the end of one OSS put and reports it to the listener registered under that object key.
 * On success it presigns a public URL, swaps the prod bucket host for a fixed media host and
 * passes it on; on failure it prints both exception kinds and reports a fixed message. Either way
 * both map entries for the key are removed.
 */
package app.net.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import app.core.common.log.Logger;

class UploadCompletedCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    final OssUploader uploader;
    final OSSClient client;
    final String objectKey;

    UploadCompletedCallback(OssUploader uploader, OSSClient client, String objectKey) {
        this.uploader = uploader;
        this.client = client;
        this.objectKey = objectKey;
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // 请求成功
        String publicObjectURL = client.presignPublicObjectURL(uploader.bucket, objectKey);
        String newPublicObjectURL=publicObjectURL;
        // Only the prod bucket hosts on the Hangzhou and accelerate endpoints are rewritten; other
        // URLs, such as dev bucket ones, pass through unchanged.
        if(publicObjectURL.contains("ac-prod.oss-cn-hangzhou.aliyuncs.com")){
            newPublicObjectURL=publicObjectURL.replace("ac-prod.oss-cn-hangzhou.aliyuncs.com","oss.media.example");
        }
        if(publicObjectURL.contains("ac-prod.oss-accelerate.aliyuncs.com")){
            newPublicObjectURL=publicObjectURL.replace("ac-prod.oss-accelerate.aliyuncs.com","oss.media.example");
        }

        OssUploader.UploadListener listener = uploader.listeners.get(request.getObjectKey());
        if (listener != null) {
            // The same rewritten URL is given as both url and httpUrl.
            listener.onSuccess(newPublicObjectURL, newPublicObjectURL, objectKey);
        }
        Logger.info(">>>上传成功：" + newPublicObjectURL);

        uploader.pendingTasks.remove(request.getObjectKey());
        uploader.listeners.remove(request.getObjectKey());
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        // 请求异常
        if (clientException != null) {
            // 本地异常如网络异常等
            clientException.printStackTrace();
        }
        if (serviceException != null) {
            // 服务异常
            serviceException.printStackTrace();
        }

        OssUploader.UploadListener listener = uploader.listeners.get(request.getObjectKey());
        if (listener != null) {
            // The listener gets only this fixed text; exception details go only to the printed
            // stack traces.
            listener.onError("OSSClient Failed");
        }
        Logger.error(">>>上传失败：" + objectKey);

        uploader.pendingTasks.remove(request.getObjectKey());
        uploader.listeners.remove(request.getObjectKey());
    }

}
