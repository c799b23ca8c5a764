/*
 * File helpers used by EsManager for its folders, temp file and batch files. Most of them catch
 * and print failures and return null or do nothing, while writeFile rethrows write errors.
 */
package com.calmevex.stu.util.esmanager

import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.nio.charset.Charset

object FileUtil {
    /**
     * 读取文件工具
     */
     fun readFile(filePath: String): String? {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                return null
            }
            // Sizes the buffer from the file length and decodes it as UTF-8; a missing file or any
            // exception gives null, which loadOldRecords treats as nothing to load.
            val contents = ByteArray(file.length().toInt())
            val `in` = FileInputStream(file)
            `in`.read(contents)
            `in`.close()
            return String(contents, Charset.forName("utf-8"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun readBytes(filePath: String): ByteArray? {
        var bytes: ByteArray? = null
        try {
            val file = File(filePath)
            // A missing file gives null, which both upload paths treat as nothing to send.
            if (!file.exists()) {
                return null
            }
            bytes = ByteArray(file.length().toInt())
            val stream = FileInputStream(file)
            stream.read(bytes)
            stream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bytes
    }

    /**
     * 创建文件夹
     */
    fun createDir(path: String) {
        val file = File(path)
        if (!file.exists()) {
            // mkdirs also creates missing parents, so addDir works even if esDir was not made
            // first.
            file.mkdirs()
        }
    }

    /**
     * 写文件
     *
     * @param newStr 内存字符串
     * @throws IOException
     */
    fun writeFile(newStr: String?, filePath: String) {
        // Null or empty text writes nothing, not even an empty file.
        if (newStr == null || newStr.isEmpty()) {
            return
        }
        val file = File(filePath)
        if (!file.exists()) {
            file.createNewFile()
        }
        var fw: FileWriter? = null
        try {
            // Passing false overwrites, so the file holds only the latest text.
            fw = FileWriter(filePath, false)
            fw.write(newStr)
            fw.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } finally {
            try {
                // Close errors are only printed.
                fw?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 删除文件
     */
    fun deleteFile(filePath: String) {
        try {
            val file = File(filePath)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
