/*
 * Unpacks this zip file into the given folder and creates the folder first if needed. The written
 * files are collected in entry order, and unzipSuccessBlock gets them only after the stream is
 * closed. Any exception goes to unzipErrorBlock instead, which may be null. Any files written
 * before the failure are left in place.
 */
package com.calmevex.stu.util

import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipInputStream

/**
 * desc: 文件解压
 */
//添加扩展函数 ，解压zip到指定目录
fun File.unZipFile(
    unzipFolderPath: String,
    unzipSuccessBlock: (List<File>) -> Unit,
    unzipErrorBlock: ((Exception)->Unit)?
) {
    val zipFile = this
    val unzipFolder = File(unzipFolderPath)
    val fileList = mutableListOf<File>()

    try {
        ZipInputStream(FileInputStream(zipFile)).use { input ->
            if (!unzipFolder.exists()) unzipFolder.mkdirs()
            // 解压目录的规范路径，用于校验条目不会写到目录之外
            val folderPath = unzipFolder.canonicalPath
            var entry = input.nextEntry
            while (entry != null) {
                val entryDestination = File("$unzipFolder/${entry.name}")
                val entryPath = entryDestination.canonicalPath
                // Canonical paths resolve ".." and links, so an entry like "../a.txt" lands
                // outside the folder and aborts the whole unzip through the catch below.
                if (entryPath != folderPath && !entryPath.startsWith(folderPath + File.separator)) {
                    throw SecurityException("Zip entry is outside of the target dir: ${entry.name}")
                }
                if (entry.isDirectory) {
                    entryDestination.mkdirs()
                } else {
                    entryDestination.parentFile?.mkdirs()
                    // copyTo stops at the end of the current entry, because ZipInputStream reports
                    // end of stream there.
                    entryDestination.outputStream().use { input.buffered().copyTo(it) }
                    fileList.add(entryDestination)
                }
                entry = input.nextEntry
            }
        }
        // This call sits inside the try, so an exception thrown by the success block is also
        // passed to the error block.
        unzipSuccessBlock(fileList)
    } catch (e: Exception) {
        unzipErrorBlock?.invoke(e)
    }
}
