package app.task.queue

import java.util.Comparator

/**
 * 任务比较器，用于定义任务的优先级顺序。
 * 优先级值越小，任务优先级越高。
 */
class TaskComparator : Comparator<Task> {

    /**
     * 比较两个任务的优先级。
     * 返回负数表示 t1 优先级高于 t2，正数表示 t1 优先级低于 t2，0 表示优先级相同。
     */
    override fun compare(t1: Task, t2: Task): Int {
        // Equal priorities compare as 0, so their order in the queue is unspecified.
        return t1.getPriority() - t2.getPriority()
    }
}
