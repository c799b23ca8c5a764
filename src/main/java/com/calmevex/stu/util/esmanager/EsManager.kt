/*
 * Buffers event records as maps, persists them locally and uploads them in batches. Each addRecord
 * appends to an in-memory list guarded by a read-write lock and rewrites a temp file, which a
 * restart reloads. Once ten records are held, they move into a timestamped batch file that
 * uploadPendingFiles sends on a background executor. forceUpdate, run once at startup, uploads all
 * remaining records as one batch. Every successful upload deletes its batch file and rewrites the
 * temp file.
 */
package com.calmevex.stu.util.esmanager

import app.core.common.log.Logger
import foundation.kit.common.task.TaskExecutor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.util.JsonUtils
import java.io.File
import java.io.IOException
import java.util.LinkedList
import java.util.PriorityQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock

object EsManager {
    private val appDir: String
    private val esDir: String
    private val uploadDir: String
    private val addDir: String
    private var tempFileName = "tempEsFile.txt";
    /**
     * Newest records sit at the tail; pollRecentRecords takes from there, and snapshots copy them
     * in insertion order.
     */
    private lateinit var esRecordList: LinkedList<Map<String, Any>>;
    /**
     * Cleared while a background upload pass runs, so another uploadPendingFiles call returns at
     * once; set back when the pass ends.
     */
    @Volatile
    private var uploadEnabled = true

    private val lock = ReentrantReadWriteLock()
    /**
     * Order matters: the list must exist before loadOldRecords adds to it, and the folders must
     * exist before any file is written.
     */
    init {
        appDir = LawApplication.application.filesDir.absolutePath
        esDir = appDir + File.separator + "ES_manager"
        uploadDir = appDir + File.separator + "ES_manager" + File.separator + "upload"
        addDir = appDir + File.separator + "ES_manager" + File.separator + "add"
        resetRecords()
        createDirs()
        loadOldRecords()
        // 无论如何都做一次数据上传
        forceUpdate()
    }
    /**
     * 快照获取所有的日志内容
     */
    private fun snapshotRecords(): List<Map<String, Any>> {
        // Copies under the lock so callers can serialise or iterate the copy while other threads
        // keep adding.
        lock.writeLock().lock()
        val ret = arrayListOf<Map<String, Any>>()
        runCatching {
            ret.addAll(esRecordList)
        }
        lock.writeLock().unlock()
        return  ret
    }

    /**
     * todo 状态恢复 用于应用突然被销毁之前 且此时暂存文件已经发现了， 但是尚未来得及上传的数据
     */
    private fun loadOldRecords() {
        // A missing or empty temp file leaves the list empty; after a successful parse the file is
        // deleted.
        val filePath: String = this.addDir + File.separator + this.tempFileName
        val content: String? = FileUtil.readFile(filePath)
        val newRecords: List<Map<String, Any>>
        try {
            if (content == null || content.isEmpty()) {
                return
            }
            val collectionType = object : TypeToken<List<Map<String, Any>>>() {}.type
            newRecords = Gson().fromJson(content, collectionType)
            esRecordList.addAll(newRecords)
            FileUtil.deleteFile(addDir + File.separator + tempFileName)
        } catch (e: Exception) {
            Logger.error("当前第一次加载旧的埋点记录出错")
        }
    }

    /**
     * 弹出指定数量的记录 用于打包成单个文件
     */
    private fun pollRecentRecords(): List<Map<String, Any>> {
        // Takes up to ten records from the tail, newest first; polls that return null are skipped,
        // so fewer may come back. A write-lock holder such as addRecord may also take this read
        // lock.
        lock.readLock().lock()
        var cnt = 0;
        val ret = arrayListOf<Map<String, Any>>()

        while (cnt <= 9) {
            try {
                val job = esRecordList.pollLast()
                job?.let {
                    ret.add(it)
                }
                cnt++
            } catch (e: Throwable) {
                break
            }
        }
        lock.readLock().unlock()
        return ret
    }


    private fun createDirs() {
        FileUtil.createDir(this.esDir)
        FileUtil.createDir(this.addDir)
        FileUtil.createDir(this.uploadDir)
    }

    @JvmStatic
    fun forceUpdate() {
        try {
            // Nothing to send when the list is empty; otherwise every record present at this
            // moment goes into one batch file.
            if(esRecordList.size < 1) return

            val sent = snapshotRecords()
            val savedPath = saveBatch(sent)

            // If the upload fails, the records stay in the list and the batch file stays in the
            // upload folder for uploadPendingFiles.
            FileUtil.readBytes(savedPath)?.let {
                EsUploader.uploadBytes(it) {
                    if (it) {
                        lock.writeLock().lock()
                        try {
                            // Removes by equality only what was sent, so records added during the
                            // upload survive.
                            sent.forEach { rec -> esRecordList.remove(rec) }
                        } finally {
                            lock.writeLock().unlock()
                        }

                        // 上传成功就删除本地的文件，以避免重复上传
                        this.deleteFile(savedPath)
                        // The temp file is rewritten with the remaining records, so cleared records
                        // are not reloaded on the next start.
                        rewriteTempFile()
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error("----------------------------------------------")
            Logger.error("--------force update es exception-------------")
            Logger.error("----------------------------------------------")
            return
        }

    }

    private fun resetRecords() {
        esRecordList = LinkedList<Map<String, Any>>();
    }

    private fun uploadPendingFiles() {
        val uploadFolder = File(uploadDir);
        if (!uploadFolder.exists()) {
            return
        }
        if (!uploadEnabled) {
            return
        }
        val files = uploadFolder.listFiles()
        files?.let { it ->
            uploadEnabled = false
            TaskExecutor.getInstance().execute(object: Runnable {
                override fun run() {
                    uploadEnabled = false
                    // Files are ordered by path; batch names differ only in their millisecond
                    // stamp, so final_es_data_1000.txt goes before final_es_data_1001.txt.
                    val queue = PriorityQueue<File>()
                    queue.addAll(files)
                    var stopFlag = false
                    while (queue.size > 0  && !stopFlag) {
                        val file = queue.poll()
                        // Skips a file removed since listing, for example a batch that forceUpdate
                        // already uploaded and deleted.
                        if (file != null && !file.exists()) {
                            continue
                        }
                        // Cleared only inside the upload callback, which runs on the main thread;
                        // this thread waits up to 30 s for it. If no callback comes in that time,
                        // or readBytes returns null, the loop ends and remaining files wait for a
                        // later pass.
                        stopFlag = true
                        FileUtil.readBytes(file.absolutePath)?.let {
                            val done = CountDownLatch(1)
                            EsUploader.uploadBytes(it) {
                                if (it) {
                                    deleteFile(file.absolutePath)
                                    rewriteTempFile()
                                } else {
                                    queue.clear()
                                }
                                stopFlag = false
                                done.countDown()
                            }
                            done.await(30, TimeUnit.SECONDS)
                        }
                    }
                    uploadEnabled = true
                }
            })
        }
    }

    private fun hasRecords(): Boolean {
        return esRecordList.size >= 1
    }

    private fun isBatchFull(): Boolean {
        return esRecordList.size >= 10;
    }

    private fun uploadBatchIfFull() {
        if (isBatchFull()) {
            // Example: the tenth addRecord brings the list to ten, all ten are polled, the list
            // empties and one final_es_data_<millis>.txt is written.
            val jobs = pollRecentRecords()
            try {
                saveBatch(jobs)
            } catch (e: IOException) {
                // The batch was not written, so its records go back to the list in their order.
                esRecordList.addAll(jobs.asReversed())
                throw e
            }
            uploadPendingFiles()
        }
    }

     /**
      * Saves the temp file before batching; an IOException from either step reaches the caller
      * after the lock is released.
      */
     fun addRecord(params:  Map<String, Any>) {
        lock.writeLock().lock()
        try {
            this.esRecordList.add(params)
            saveRecords()
            uploadBatchIfFull()
        } finally {
            lock.writeLock().unlock()
        }

    }

    private fun deleteFile(path: String) {
        try {
            FileUtil.deleteFile(path)
        } catch (e: Exception) {
            Logger.error("Es删除文件失败")
        }
    }

    /**
     * Deleting first means an empty list leaves no temp file, since saveRecords writes only when
     * records remain.
     */
    private fun rewriteTempFile() {
        lock.writeLock().lock()
        try {
            deleteFile(addDir + File.separator + tempFileName)
            saveRecords()
        } catch (e: IOException) {
            // Runs in the upload callback; the next addRecord writes the temp file again.
            Logger.error("Es temp file not rewritten")
        } finally {
            lock.writeLock().unlock()
        }
    }

    private fun saveRecords() {
        if (hasRecords()) {
            val recordJson = JsonUtils.toJson(snapshotRecords())
            FileUtil.writeFile(recordJson ?: "", addDir + File.separator + tempFileName)
        }
    }

    /**
     * Returns a path even when the JSON is null or empty and nothing is written; the name is then
     * empty, so the path ends at the upload folder.
     */
    private fun saveBatch(batch: List<Map<String, Any>>): String {
        val content = JsonUtils.toJson(batch)
        var fileName: String = ""
        if (content != null && content.isNotEmpty()) {
            // trimIndent strips the raw string's newlines and padding, leaving a single-line name.
            fileName = """
                                      final_es_data_${System.currentTimeMillis()}.txt
                                  """.trimIndent()
            FileUtil.writeFile(content, uploadDir + File.separator + fileName)
        }
        return uploadDir + File.separator + fileName
    }
}
