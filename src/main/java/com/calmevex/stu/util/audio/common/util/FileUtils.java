/*
 * Creates output files and moves files between paths, passing failures to LogUtils instead of
 * throwing them. createOutputStream returns null when the file cannot be created or opened, so
 * callers must check the result before writing.
 */
package com.calmevex.stu.util.audio.common.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static BufferedOutputStream createOutputStream(String outputName) {
        BufferedOutputStream bos = null;
        try {
            File file = new File(outputName);
            // An existing file is deleted and recreated, so its earlier contents are discarded.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            LogUtils.logException("GetBufferedOutputStreamFromFile异常", e);
        }
        return bos;
    }
    public static void moveFile(String sourceFile,String targetFile) {
        // Both paths must be non-empty; the target is deleted before the source is checked, so a
        // missing source still removes an existing target.
        if (ByteUtils.isNotEmpty(sourceFile) && ByteUtils.isNotEmpty(targetFile)) {
            //删除生成的二进制文件
            File pcmOut=new File(targetFile);
            if (pcmOut.exists()){
                pcmOut.delete();
            }
            File localPcm=new File(sourceFile);
            if (localPcm.exists()){
                try {
                    // renameTo reports failure by returning false, for example across file
                    // systems; the fallback copies the bytes and then deletes the source.
                    if (!localPcm.renameTo(new File(targetFile))) {
                        copyFile(localPcm, new File(targetFile));
                        if (!localPcm.delete()) {
                            LogUtils.logException("删除本地文件失败", new IOException(sourceFile));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException("删除本地文件失败", e);
                }
            }
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            // Copies in 8 KB chunks until read returns -1; try-with-resources closes both streams
            // even when a write fails.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

}
