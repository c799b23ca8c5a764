/*
 * Uploads local files to an OSS bucket under object keys built from the current date, caller-given
 * names and the file extension. Each public upload method builds a key, registers the caller's
 * listener under it, then calls startUpload, which on a TaskExecutor thread picks bucket and
 * endpoint, creates an OSSClient and starts an asynchronous put. The pendingTasks and listeners
 * maps, keyed by object key, are shared with the progress and completion callbacks, which report
 * to the listener and remove both entries when the put ends; cancelUpload removes them early.
 */
package app.net.oss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.util.CommonUtils;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;

import app.config.AppSettings;
import app.config.ServerUrls;

import foundation.kit.common.task.TaskExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OssUploader {

    private static OssUploader instance;
    //阿里云地址
    private String endpoint = "https://oss-accelerate.aliyuncs.com/";
    //存储桶名称
    String bucket = "ac-prod";

    /**
     * Synchronized maps because entries are added on the executor thread and read or removed from
     * the callbacks and cancelUpload.
     */
    Map<String, OSSAsyncTask> pendingTasks = Collections.synchronizedMap(new HashMap<>());
    /**
     * A second upload under an existing key replaces the first listener, so the earlier upload's
     * callbacks reach the new one.
     */
    Map<String, UploadListener> listeners = Collections.synchronizedMap(new HashMap<>());

    public interface UploadListener {
        void onSuccess(String url, String httpUrl, String key);

        void onError(String errMsg);

        void onProgress(int progress);
    }

    public static synchronized OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }
        return instance;
    }

    /**
     * Key "Android/<yyyyMMdd>/<prefix>_<millis><ext>"; prefix "rec" with "/sdcard/a.mp3" gives
     * "Android/<date>/rec_<millis>.mp3". Every builder takes the extension from the last '.' in
     * the path, dot included; a path without '.' makes substring(-1) throw.
     */
    private String buildTimestampPath(UploadFile file, String prefix) {
        String time = DateUtils.formatNow("yyyyMMdd");
        String basePath = "Android/" + time + "/";
        String objectKey = basePath + prefix + "_" + System.currentTimeMillis();
        String ext = file.getPath().substring(file.getPath().lastIndexOf("."));
        objectKey += ext;
        return objectKey;
    }


    /**
     * "Android/<yyyyMMdd>/<folder>/<prefix><ext>" has no time or random part, so the same names on
     * the same day give the same key.
     */
    private String buildAndroidPath(UploadFile file, String folder, String prefix) {
        String time = DateUtils.formatNow("yyyyMMdd");
        String objectKey = "Android/" + time + "/" + folder + "/" + prefix;
        String ext = file.getPath().substring(file.getPath().lastIndexOf("."));
        objectKey += ext;
        return objectKey;
    }

    /**
     * Same layout as buildAndroidPath, under "speechEvaluation/".
     */
    private String buildSpeechPath(UploadFile file, String folder, String prefix) {
        String time = DateUtils.formatNow("yyyyMMdd");
        String objectKey = "speechEvaluation/" + time + "/" + folder + "/" + prefix;
        String ext = file.getPath().substring(file.getPath().lastIndexOf("."));
        objectKey += ext;
        return objectKey;
    }

    /**
     * "ACCSingingComposition/<yyyyMMdd>/<AndroidPad or Android>/<prefix><ext>", with the device
     * folder chosen by DeviceUtils.isTablet().
     */
    private String buildSingingPath(UploadFile file, String prefix) {
        String deviceType = DeviceUtils.isTablet() ? "AndroidPad" : "Android";
        String basePath = "ACCSingingComposition/" + DateUtils.formatNow("yyyyMMdd") + "/" + deviceType + "/";
        String objectKey = basePath + prefix;
        String ext = file.getPath().substring(file.getPath().lastIndexOf("."));
        objectKey += ext;
        return objectKey;
    }

    /**
     * Same layout as buildSingingPath, under "ACXSingingComposition/".
     */
    private String buildAcxPath(UploadFile file, String name) {
        String deviceType = DeviceUtils.isTablet() ? "AndroidPad" : "Android";
        String basePath = "ACXSingingComposition/" + DateUtils.formatNow("yyyyMMdd") + "/" + deviceType + "/";
        String objectKey = basePath + name;
        String ext = file.getPath().substring(file.getPath().lastIndexOf("."));
        objectKey += ext;
        return objectKey;
    }

    /**
     * "classroomLogFiles/<yyyyMM>/<dd>/Android/<name>_<HHmmss>_<uuid><ext>"; the dashless UUID
     * makes the key differ on each call.
     */
    private String buildClassroomLogPath(UploadFile file, String name) {
        String uuid = CommonUtils.generateUuid().replace("-", "");
        String basePath = "classroomLogFiles/" + DateUtils.formatNow("yyyyMM") + "/" + DateUtils.formatNow("dd") + "/Android/";
        String objectKey = basePath + name + "_" + DateUtils.formatNow("HHmmss") + "_" + uuid;
        String ext = file.getPath().substring(file.getPath().lastIndexOf("."));
        objectKey += ext;
        return objectKey;
    }

    /**
     * The listener is registered before startUpload so the callbacks can find it under the same
     * key.
     */
    public void uploadTimestamped(UploadFile file, String prefix, UploadListener listener) {
        String key = buildTimestampPath(file, prefix);
        listeners.put(key, listener);
        startUpload(file, key);
    }

    /**
     * Returns before the upload starts, since the work runs on TaskExecutor. bucket and endpoint
     * are shared fields rewritten on every upload, and UploadCompletedCallback reads bucket again
     * when building the public URL.
     */
    private void startUpload(final UploadFile file, final String objectKey) {
        TaskExecutor.getInstance().execute(() -> {
            //OSS配置
            if (ServerUrls.isEnvProduction())
                bucket = "ac-prod";
            else
                bucket = "ac-dev";
            if (AppSettings.getInstance().getOssAccelerate() != 0) {
                //OSS加速
                endpoint = "https://oss-accelerate.aliyuncs.com/";
            } else {
                //杭州地址
                endpoint = "https://oss-cn-hangzhou.aliyuncs.com/";
            }

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // connection timeout 15s
            conf.setSocketTimeout(15 * 1000); // socket timeout 15s
            conf.setMaxConcurrentRequest(5); // max concurrent requests 5
            conf.setMaxErrorRetry(2); // max error retries 2
            OSSLog.enableLog();

            OssCredentialProvider credentialProvider = new OssCredentialProvider(this);

            OSSClient oss = new OSSClient(LawApplication.getAppContext(), endpoint, credentialProvider, conf);

            PutObjectRequest put = new PutObjectRequest(bucket, objectKey, file.getPath());
            //回调机制：上传成功会回调onSuccess方法，上传失败会回调onFailure方法。
            put.setProgressCallback(new UploadProgressCallback(this));
            OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, new UploadCompletedCallback(this, oss, objectKey));
            // Stored under the listener's key so cancelUpload and the callbacks drop both
            // together.
            pendingTasks.put(objectKey, task);
        });
    }

    public void uploadSpeechEvaluationAsync(UploadFile file, UploadListener listener, String conversationId, String prefix) {
        String key = buildSpeechPath(file, conversationId, prefix);
        listeners.put(key, listener);
        startUpload(file, key);
    }

    /**
     * Key is prefix followed by the Android path with basePath as folder and conversationId as
     * name, e.g. "a/" gives "a/Android/<date>/<basePath>/<conversationId><ext>".
     */
    public void uploadWithPrefix(UploadFile file, UploadListener listener, String basePath, String conversationId, String prefix) {
        String key = prefix + buildAndroidPath(file, basePath, conversationId);
        listeners.put(key, listener);
        startUpload(file, key);
    }

    /**
     * Returns the key so the caller can later pass it to cancelUpload.
     */
    public String uploadSpeechEvaluation(UploadFile file, UploadListener listener, String conversationId, String prefix) {
        String key = buildSpeechPath(file, conversationId, prefix);
        listeners.put(key, listener);
        startUpload(file, key);
        return key;
    }

    public String uploadSingingComposition(UploadFile file, UploadListener listener, String prefix) {
        String key = buildSingingPath(file, prefix);
        listeners.put(key, listener);
        startUpload(file, key);
        return key;
    }

    /**
     * Uses buildAcxPath, so keys land under "ACXSingingComposition/".
     */
    public String uploadClassroomLog(UploadFile file, UploadListener listener, String prefix) {
        String key = buildAcxPath(file, prefix);
        listeners.put(key, listener);
        startUpload(file, key);
        return key;
    }

    public void uploadClassroomLogAsync(UploadFile file, String prefix, UploadListener listener) {
        String key = buildClassroomLogPath(file, prefix);
        listeners.put(key, listener);
        startUpload(file, key);
    }

    /**
     * Cancels the put if its task is known and drops both entries, so later callbacks find no
     * listener for this key; an unknown key does nothing.
     */
    public void cancelUpload(String key) {
        try {
            OSSAsyncTask task = pendingTasks.get(key);
            if (task != null) {
                task.cancel();
            }

            pendingTasks.remove(key);
            listeners.remove(key);
        } catch (Exception ignored) {

        }
    }
}
