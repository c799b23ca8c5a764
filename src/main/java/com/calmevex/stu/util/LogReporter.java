/*
 * Sends client diagnostics to the student API: error reports with device info, log files first
 * uploaded to OSS, evaluation results and typed event logs. Error reports go through sendLog,
 * which builds a JSON body and posts it to uploadOptDetail. When a local file path is attached,
 * that file is deleted only after the post succeeds. reportWithType adds common fields (student,
 * course, app and OS version, network, time) and routes by type code to one of six endpoints.
 * Apart from the file deletion, the observers ignore both success and failure, and no result
 * reaches the caller.
 */
package com.calmevex.stu.util;

import android.os.Build;
import android.text.TextUtils;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.EvaluateLogBean;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.net.oss.OssUploader;
import app.net.oss.UploadFile;
import app.core.common.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReporter {

    /**
     * 发送日志到服务器
     */
    private static void sendLog(int optType, int errorCode, String errorMessage, long classSchId, String className,
                               String attach, String logUrl, String filePath) {
        // userId, optType and errorCode are always sent. The other fields are added only when
        // present: non-empty text, a positive classSchId, or a non-null className (an empty
        // className is still sent).
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppSettings.getInstance().getStuId());   // 用户id
            params.put("optType", optType);        // 操作类型
            params.put("errorCode", errorCode);    // 错误码
            if (!TextUtils.isEmpty(errorMessage)) {
                params.put("errorMessage", errorMessage);   // 日志信息
            }
            if (classSchId > 0) {
                params.put("classSchId", classSchId);   // 课程id
            }
            if (className != null) {
                params.put("className", className);    // 课程名称
            }
            if (!TextUtils.isEmpty(logUrl)) {
                params.put("logUrl", logUrl);
            }
            if (!TextUtils.isEmpty(attach)) {
                params.put("attach", attach);
            }

            // 带本地文件路径时，上报成功后删除该文件
            if (filePath != null) {
                // Both branches post the same body to uploadOptDetail; the file branch only adds
                // deletion on success.
                uploadAndDeleteFile(params, filePath);
            } else {
                uploadRecordLog(params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void uploadEventLog(JSONObject params) {
        try {
            // Posts to logHomework for report type 6. Like the other uploaders, it runs through
            // RxSchedulers.observableSchedulers, and its callbacks are empty, so a failed request
            // is dropped without a retry.
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .logHomework(RetrofitManager.toJsonBody(params))
                    .compose(RxSchedulers.<BaseBean>observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean baseBean) {
                        }

                        @Override
                        protected void onError(int errorCode, String errMsg) {
                        }

                        @Override
                        protected void onFailed(int errorCode, String failureMsg) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void uploadTimeLog(JSONObject params) {
        try {
            // Posts to logSocket for report type 3.
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .logSocket(RetrofitManager.toJsonBody(params))
                    .compose(RxSchedulers.<BaseBean>observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean baseBean) {
                        }

                        @Override
                        protected void onError(int errorCode, String errMsg) {
                        }

                        @Override
                        protected void onFailed(int errorCode, String failureMsg) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void uploadClickLog(JSONObject params) {
        try {

            // Posts to logVideo for report type 5.
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .logVideo(RetrofitManager.toJsonBody(params))
                    .compose(RxSchedulers.<BaseBean>observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean baseBean) {
                        }

                        @Override
                        protected void onError(int errorCode, String errMsg) {
                        }

                        @Override
                        protected void onFailed(int errorCode, String failureMsg) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void uploadRecordLog(JSONObject params) {
        // Used by sendLog when no file is attached. It has no try block of its own and relies on
        // the one in sendLog.
        RetrofitManager.getInstance().getService(StudentApi.class)
                .uploadOptDetail(RetrofitManager.toJsonBody(params))
                .compose(RxSchedulers.<BaseBean>observableSchedulers())
                .subscribe(new ApiObserver<BaseBean>() {
                    @Override
                    protected void onSuccess(BaseBean baseBean) {
                    }

                    @Override
                    protected void onError(int errorCode, String errMsg) {
                    }

                    @Override
                    protected void onFailed(int errorCode, String failureMsg) {

                    }
                });
    }

    private static void uploadStatusLog(JSONObject params) {
        // Posts to logWordsRepeat for report type 7, the type reportEvaluate uses.
        RetrofitManager.getInstance().getService(StudentApi.class)
                .logWordsRepeat(RetrofitManager.toJsonBody(params))
                .compose(RxSchedulers.<BaseBean>observableSchedulers())
                .subscribe(new ApiObserver<BaseBean>() {
                    @Override
                    protected void onSuccess(BaseBean baseBean) {
                    }

                    @Override
                    protected void onError(int errorCode, String errMsg) {
                    }

                    @Override
                    protected void onFailed(int errorCode, String failureMsg) {

                    }
                });
    }

    /**
     * 上传日志文件
     */
    public static void uploadFiles(String[] files, int optType, int errorCode, String errorMessage, long classSchId, String className) {
        // Each file that exists and is non-empty is uploaded to OSS on its own under the account
        // phone. Missing or empty files are skipped with no report.
        for (String filePath : files) {
            File file = new File(filePath);
            if (file.exists() && file.length() > 0) {
                UploadFile uploadFile = new UploadFile(filePath, 0);
                OssUploader.getInstance().uploadClassroomLogAsync(uploadFile, AppSettings.getInstance().getPhone(), new OssUploader.UploadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(String logUrl, String objectKey, String supBucketName) {
                        // On upload success the OSS URL becomes logUrl. Passing filePath makes
                        // sendLog delete the local file once the report is accepted.
                        sendLog(optType, errorCode, errorMessage, classSchId, className, DeviceUtils2.getDeviceInfo(), logUrl, filePath);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // On upload failure, a plain error report is sent with 上传失败 appended to
                        // the message and no file path, so the local file is kept.
                        reportErrorWithLog(optType, errorCode, errorMessage + "上传失败", classSchId, className, DeviceUtils2.getDeviceInfo(), "");
                    }
                });
            }
        }
    }

    // 一般错误，没有附带文件
    public static void reportError(int optType, int errorCode, String errorMessage, long classSchId, String className) {
        // Sends the device info as attach, with an empty logUrl.
        reportErrorWithLog(optType, errorCode, errorMessage, classSchId, className, DeviceUtils2.getDeviceInfo(), "");
    }

    public static void reportErrorWithAttach(int optType, int errorCode, String errorMessage, long classSchId, String className, String logUrl) {
        // Same as reportError, but forwards the given logUrl.
        reportErrorWithLog(optType, errorCode, errorMessage, classSchId, className, DeviceUtils2.getDeviceInfo(), logUrl);
    }

    public static void reportErrorWithLog(int optType, int errorCode, String errorMessage,
                                          long classSchId, String className, String attach, String logUrl) {
        // A null filePath routes sendLog to the plain upload, with no file deletion.
        sendLog(optType, errorCode, errorMessage, classSchId, className, attach, logUrl, null);
    }

    // 对于带日志详细文件的上传
    private static void uploadAndDeleteFile(JSONObject params, String filePath) {

        RetrofitManager.getInstance().getService(StudentApi.class)
                .uploadOptDetail(RetrofitManager.toJsonBody(params))
                .compose(RxSchedulers.<BaseBean>observableSchedulers())
                .subscribe(new ApiObserver<BaseBean>() {
                    @Override
                    protected void onSuccess(BaseBean baseBean) {
                        // 删除本地文件
                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                boolean result = file.delete();
                                Logger.log("---> 删除 " + file.getAbsolutePath() + " " + result);
                            }
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errMsg) {
                    }

                    @Override
                    protected void onFailed(int errorCode, String failureMsg) {
                    }
                });
    }

    /**
     * 补充公共参数后按类型上报
     */
    public static void reportWithType(long classSchId, JSONObject params, int type) {

        // A null params is replaced by a new object, and then only the common fields are sent.
        if (params == null) {
            params = new JSONObject();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Common fields overwrite any keys of the same name that the caller put in params. A
        // JSONException is printed, and the request still goes out with whatever fields were added
        // before it.
        try {
            params.put("stuId", AppSettings.getInstance().getStuId());
            params.put("classSchId", classSchId);  // 课程id
            params.put("appVersion", 20112411);
            params.put("device", 2);
            params.put("osVersion", "Android " + Build.VERSION.RELEASE);
            // The value from getNetworkType is sent increased by one.
            params.put("network", NetworkUtils.getNetworkType(LawApplication.getAppContext()) + 1);
            params.put("triggerTimeStr", df.format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Types 2 to 7 each map to one uploader; any other type sends nothing.
        switch (type) {
            case 2:
                uploadPageLog(params);
                break;
            case 3:
                uploadTimeLog(params);
                break;
            case 4:
                uploadLoadLog(params);
                break;
            case 5:
                uploadClickLog(params);
                break;
            case 6:
                uploadEventLog(params);
                break;
            case 7:
                uploadStatusLog(params);
                break;
        }
    }

    private static void uploadPageLog(JSONObject params) {
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .logEnterClassroom(RetrofitManager.toJsonBody(params))
                    .compose(RxSchedulers.<BaseBean>observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean baseBean) {
                        }

                        @Override
                        protected void onError(int errorCode, String errMsg) {
                        }

                        @Override
                        protected void onFailed(int errorCode, String failureMsg) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 详细的评测信息上报
     */
    public static void reportEvaluate(EvaluateLogBean evaluateLogBean) {
        // A null bean raises an exception that lands in the catch below, and nothing is sent.
        try {
            // 上报评测的log
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("words", evaluateLogBean.words);
            jsonObject.put("score", evaluateLogBean.score);
            jsonObject.put("optimizedScore", evaluateLogBean.optimizedScore);
            jsonObject.put("wordsType", evaluateLogBean.wordsType);
            jsonObject.put("isOutDict", evaluateLogBean.isOutDict);
            jsonObject.put("type", evaluateLogBean.type);
            jsonObject.put("audioUrl", evaluateLogBean.audioUrl);
            jsonObject.put("online", evaluateLogBean.online);
            jsonObject.put("errorCode", evaluateLogBean.errorCode);
            jsonObject.put("errorMsg", evaluateLogBean.errorMsg);
            jsonObject.put("timeSpent", evaluateLogBean.timeSpent);
            // recordId is included only when non-empty; the body then goes out as type 7 with the
            // bean's classSchId added by reportWithType.
            if (!TextUtils.isEmpty(evaluateLogBean.recordId)) {
                jsonObject.put("recordId", evaluateLogBean.recordId);
            }

            reportWithType(evaluateLogBean.classSchId, jsonObject, 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void uploadLoadLog(JSONObject params) {
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .logCourseware(RetrofitManager.toJsonBody(params))
                    .compose(RxSchedulers.<BaseBean>observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean baseBean) {
                        }

                        @Override
                        protected void onError(int errorCode, String errMsg) {
                        }

                        @Override
                        protected void onFailed(int errorCode, String failureMsg) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
