/*
 * Uploads classroom log files kept in one directory, one file at a time, treating each file as a
 * JSON array whose closing line is "]". uploadPendingLogs picks the first listed file, closes it
 * if it is unfinished, and sends it to OSS with uploadFile. After OSS returns a URL, fillAndSend
 * and postLog report that URL with device and app details to the backend. Only when that report
 * succeeds is the local file deleted and uploadPendingLogs called again, so the directory drains
 * file by file. The shared uploading flag keeps a second file from starting, and networkType keeps
 * the last value passed in for the report.
 */
package com.calmevex.stu.util.logging;

import android.os.Build;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.util.StorageUtil;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.net.oss.OssUploader;
import app.net.oss.UploadFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraLogUploader {
    private static AgoraLogUploader instance;
    /**
     * Computed once when the class loads, from the storage root reported for the application
     * context.
     */
    public static String logDir = StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/AgoraLogs";
    /**
     * When true, uploadPendingLogs returns without doing anything; no code here sets it to true.
     */
    private Boolean disabled = false;
    /**
     * Keeps one file in flight. Every completion path clears it; a failed upload leaves its file
     * for a later uploadPendingLogs call rather than starting again at once.
     */
    private Boolean uploading = false;
    /**
     * Static, and overwritten by each uploadPendingLogs call that starts work; fillAndSend reports
     * it plus one.
     */
    public static int networkType;

    public interface UploadStepCallback {
        void onSuccess();

        void onFailure();
    }

    // 1: last line is "]", 0: file not closed yet, 2: file unreadable
    public int checkFileComplete(File file) {
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(file.getPath(), "r");
            long len = rf.length();
            long start = rf.getFilePointer();
            // Scans backward from the last byte. The first newline met counts as the file's
            // trailing one; at the second, the pointer sits just after it, so readLine returns the
            // last full line. For "[\n{...}\n]\n" the bytes read are the final newline, then "]",
            // then the newline before it, so lastLine is "]" and the method returns 1. Byte 0 is
            // never read, so a file whose only line is "]" gives 0.
            long nextEnd = start + len - 1;
            String lastLine = "";
            int c = -1;
            boolean cAppear = false;
            while (nextEnd > start) {
                rf.seek(nextEnd);
                c = rf.read();
                if (c == '\n') {
                    if (cAppear) {
                        // readLine maps each byte to one char, so the chars are turned back into
                        // bytes as ISO-8859-1 and decoded as UTF-8 to restore multibyte text.
                        lastLine =  new String(rf.readLine().getBytes("ISO-8859-1"), "UTF-8");
                        break;
                    }
                    cAppear = true;
                }
                nextEnd--;
            }
            rf.close();
            if ("]".equals(lastLine)) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through the catch, for example when the file cannot be opened.
        return 2;
    }

    /**
     * Sends the file to OSS under the stored phone number. A successful upload is then reported
     * with its showUrl as fileUrl and the number parsed from the file name as classSchId.
     */
    public void uploadFile(File file) {
        UploadFile uploadFile = new UploadFile(file.getPath(), 0);
        OssUploader.getInstance().uploadClassroomLogAsync(
                uploadFile,
                AppSettings.getInstance().getPhone(),
                new OssUploader.UploadListener() {
                    @Override
                    public void onSuccess(String showUrl, String saveUrl, String savePath) {
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("fileUrl", showUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        fillAndSend(new UploadStepCallback() {
                            @Override
                            public void onSuccess() {
                                // Only after the backend accepts the report is the file deleted
                                // and the flag cleared; then the next pending file starts, and the
                                // chain ends when the directory is empty.
                                if (file.exists()) {
                                    file.delete();
                                }
                                uploading = false;
                                uploadPendingLogs(networkType);
                            }

                            @Override
                            public void onFailure() {
                                // A rejected report leaves the file in place with the flag
                                // cleared, so a later uploadPendingLogs call sends it again.
                                uploading = false;
                            }
                        }, parseLogTime(file), extra);
                    }

                    @Override
                    public void onProgress(int percent) {
                    }

                    @Override
                    public void onError(String error) {
                        // An OSS error also keeps the file and only clears the flag.
                        uploading = false;
                    }
                }
        );
    }

    /**
     * The method is synchronized, so the null check and the creation run under the class lock and
     * only one instance is ever created.
     */
    public static synchronized AgoraLogUploader getInstance() {
        if (instance == null) {
            synchronized (AgoraLogUploader.class) {
                instance = new AgoraLogUploader();
            }
        }
        return instance;
    }


    /**
     * Appends the entry plus a newline to the given file, creating logDir if it is missing; the
     * file's own path is not checked against logDir.
     */
    public void appendToFile(String agoraLogEntry, File file) {
        if (logDir == null) {
            return;
        }

        String log = agoraLogEntry + "\n";
        File logsDir = new File(logDir);
        if (!logsDir.exists()) {
            logsDir.mkdirs();
        }
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(file.getPath(), true)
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
            // Runs in finally, so an upload is attempted even when opening or writing the file
            // failed.
            uploadFile(file);
        }
    }

    /**
     * Creates the directory with mkdir, which makes no missing parents, when it is absent; both
     * branches return the same listing.
     */
    private ArrayList ensureDirFiles(String dirPath) {
        File dirFile = new  File(dirPath);
        if  (!dirFile.exists()) {
            dirFile.mkdir();
            return listDirFiles(dirPath);
        }
        else {
            return listDirFiles(dirPath);
        }
    }

    /**
     * Takes only the first entry of the listing, whose order File.listFiles does not guarantee,
     * and routes it by checkFileComplete. Status 0 gets "]" appended, which also uploads the file;
     * 1 is uploaded directly; 2 is deleted and the next file is tried.
     */
    public void uploadPendingLogs(int netType) {
        if (disabled) return;
        // A call made while a file is in flight returns at once; otherwise the flag is raised
        // before any work starts.
        Boolean originUploading = this.uploading;
        if (!originUploading) {
            this.uploading = true;
            networkType = netType;
            ArrayList list = ensureDirFiles(logDir);
            if (list != null && list.size() > 0) {
                try {
                    if (checkFileComplete((File) list.get(0)) == 0) {
                        appendToFile("]", (File) list.get(0));
                    } else {
                        // This second call reads the file again; any result other than 1 goes to
                        // the delete branch.
                        if (checkFileComplete((File) list.get(0)) == 1) {
                            uploadFile((File) list.get(0));
                        }else {
                            if (((File) list.get(0)).exists()) {
                                ((File) list.get(0)).delete();
                            }
                            // The flag is cleared before recursing, because otherwise the nested
                            // call would return at once.
                            this.uploading = false;
                            uploadPendingLogs(netType);
                        }
                    }
                }catch (Exception e) {
                    // An exception during this dispatch, including one from appendToFile or
                    // uploadFile, clears the flag so that later calls can start.
                    this.uploading = false;
                    e.printStackTrace();
                }
            }else {
                // An empty or missing directory leaves nothing in flight.
                this.uploading = false;
            }
        }
    }

    /**
     * Returns only regular files and skips subdirectories; a missing or unreadable directory gives
     * an empty list, never null.
     */
    public ArrayList listDirFiles(String dirPath) {
        File dir = new File(dirPath);
        File[] subFiles = dir.listFiles();
        ArrayList<File> files = new ArrayList<>();
        if (subFiles != null && subFiles.length > 0) {
            for (int i = 0; i < subFiles.length; i++) {
                if (subFiles[i].isFile()) {
                    files.add(subFiles[i]);
                }
            }
        }
        return files;
    }

    /**
     * Adds the student ID, class schedule ID, app version, OS and a local timestamp to extra (a
     * new object when extra is null), then posts it. device is always 2, and network is
     * networkType plus one, so 0 is sent as 1. A JSONException skips the remaining puts, but the
     * request is still sent.
     */
    public void fillAndSend(UploadStepCallback callback, long classSchId, JSONObject extra) {
        if (extra == null) {
            extra = new JSONObject();
        }
        // Uses the device's default time zone and locale for triggerTimeStr.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            extra.put("stuId", AppSettings.getInstance().getStuId());
            extra.put("classSchId", classSchId);
            extra.put("appVersion", LawApplication.getVersionName(LawApplication.getAppContext()));
            extra.put("device", 2);
            extra.put("osVersion", "Android " + Build.VERSION.RELEASE);
            extra.put("network", (networkType + 1));
            extra.put("triggerTimeStr", fmt.format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLog(extra, callback);
    }

    /**
     * onSuccess is called on success. A failure, an error, or an exception while building the
     * request calls onFailure.
     */
    public void postLog(JSONObject postData, UploadStepCallback callback) {
        try {
            RetrofitManager.getInstance()
                .getService(StudentApi.class)
                .logAgora(RetrofitManager.toJsonBody(postData))
                .compose(RxSchedulers.observableSchedulers())
                .subscribe(new ApiObserver<BaseBean>() {

                    @Override
                    protected void onSuccess(BaseBean baseBean) {
                        callback.onSuccess();
                    }

                    @Override
                    protected void onFailed(int errorCode, String msg) {
                        callback.onFailure();
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        callback.onFailure();
                    }
                });
        } catch (Exception e) {
            callback.onFailure();
            e.printStackTrace();
        }

    }

    /**
     * Reads the text before the first underscore of the file name as a number: "1024_x.log" gives
     * 1024. A first part that is not a number makes the method return 0.
     */
    public long parseLogTime(File logFile) {
        try {
            String fileName = logFile.getName().replace(logFile.getPath() + File.separator, "");
            String[] parts = fileName.split("_");
            return Long.valueOf(parts[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
