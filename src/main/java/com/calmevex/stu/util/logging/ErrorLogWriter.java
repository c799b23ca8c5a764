/*
 * Writes one HTTP error record to a local file and uploads it to OSS under an apilog/ prefix
 * straight away, then deletes the local copy whichever way the upload ends. A caller sets
 * callback, then calls setup with the file name, remote suffix, URL and body. setup creates the
 * directory and, through logError and writeLog, writes the record and starts upload. upload
 * reports the OSS save URL or the error through the callback.
 */
package com.calmevex.stu.util.logging;

import android.util.Log;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.util.StorageUtil;

import app.config.AppSettings;
import app.net.oss.OssUploader;
import app.net.oss.UploadFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ErrorLogWriter {
    private static String logTag = "HttpErrorLogToFile";
    private static String logDir = StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/HttpErrorLogs";
    /**
     * Held per instance. upload() names the remote file from the time of this writer's most
     * recent writeLog call.
     */
    private Date logDate;
    /**
     * Formats only hour, minute and second, with digits fixed by Locale.US; the same format serves
     * the record line and the remote file name.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);

    /**
     * Joined to logDir with no separator added, so it must begin with one to name a file inside
     * that directory.
     */
    public String fileName = "";
    public String fileSuffix = "";
    /**
     * The upload listener calls this without a null check, so it must be set before setup.
     */
    public LogUploadCallback callback;
    public ErrorLogWriter() {
    }

    public void setup(String fileName, String fileSuffix, String postUrl, String postBody) {
        this.fileName = fileName;
        this.fileSuffix = fileSuffix;
        File logsDir = new File(logDir);
        try {
            if (!logsDir.exists()) {
                logsDir.mkdirs();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        logError(postUrl, postBody);
    }
    public void logError(String url, String body) {
       writeLog('e', url, body);
    }

    private void writeLog(char level, String postUrl, String postBody) {
        if (logDir == null) {
            Log.e(logTag, "logPath == null ，未初始化LogToFile");
            return;
        }
        // Stored so that upload uses the same timestamp in the remote name as in the record line.
        logDate = new Date();
        // At 14:03:07 with level e this gives "140307 e <url> ", then CRLF, the body and a
        // newline.
        String log = timeFormat.format(logDate) + " " + level + " " + postUrl + " " + "\r\n" + postBody + "\n";

        File logsDir = new File(logDir);
        if (!logsDir.exists()) {
            logsDir.mkdirs();
        }
        BufferedWriter bw = null;
        try {
            // append is false, so each write replaces the file's previous contents and the file
            // holds one record.
            bw = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(logDir + fileName, false)
                    )
            );
            bw.write(log);
        } catch (FileNotFoundException fileNotFound) {
            fileNotFound.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // The upload starts even when the write failed.
        upload();
    }
    public void upload() {
        UploadFile uploadFile = new UploadFile(logDir + fileName, 0);
        // The remote name is stuId, a dash, the HHmmss of logDate and fileSuffix: stuId 42 at
        // 140307 with suffix .txt gives 42-140307.txt.
        OssUploader.getInstance().uploadWithPrefix(
                uploadFile,
                new OssUploader.UploadListener() {
                    @Override
                    public void onSuccess(String showUrl, String saveUrl, String savePath) {
                        // The local file is deleted on success and on error alike, so a failed
                        // upload is never retried from disk.
                        new File(logDir + fileName).delete();
                        callback.onSuccess(saveUrl);
                    }
                    @Override
                    public void onProgress(int percent) { }
                    @Override
                    public void onError(String error) {
                        new File(logDir + fileName).delete();
                        callback.onFailure(error);
                    }
                },
                AppSettings.getInstance().getPhone(),
                AppSettings.getInstance().getStuId() + "-" + timeFormat.format(logDate) + fileSuffix,
                "apilog/"
        );
    }

    public interface LogUploadCallback {
        void onSuccess(String url);

        void onFailure(String error);
    }
}
