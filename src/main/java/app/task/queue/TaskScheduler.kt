/*
 * Runs one Task at a time from a lazily created shared scheduler. Tasks wait in a priority queue,
 * and the next one starts only when no task is current or the current one has stopped.
 */
package app.task.queue

import java.util.PriorityQueue

/**
 * 任务调度器（单例模式）
 * 功能：
 * - 任务的入队管理。
 * - 按优先级调度任务。
 * - 如果当前无任务运行，则立即调度队列中可运行的任务。
 */
class TaskScheduler {

    // 单例模式，延迟初始化（懒加载）
    companion object {
        val scheduler: TaskScheduler by lazy {
            TaskScheduler()
        }
    }

    // 当前正在运行的任务
    private var currentTask: Task? = null

    // 等待队列，用于存储尚未运行的任务。
    private val queue = PriorityQueue<Task>(10, TaskComparator())

    /**
     * 调度新任务。
     * - 将该任务加入队列。
     * - 如果当前没有任务运行，或上一个任务已经停止，则从队列中调度下一个可运行的任务。
     */
    fun runIfIdle(task: Task) {
        // 将新任务加入待执行队列
        queue.offer(task)
        runNext()
    }

    fun runNext() {
        // 当前没有任务运行或当前任务已经停止时，执行队列中的下一个任务
        if (currentTask == null || currentTask?.state == Task.State.STOPPED) {
            if (queue.isNotEmpty()) {
                // 获取下一个可运行的任务并从队列中移除
                currentTask = queue.sortedWith(TaskComparator()).find { it.canRun() }
                currentTask?.let {
                    queue.remove(it)
                    it.start() // 开始任务
                }
            }
        }
    }
}
