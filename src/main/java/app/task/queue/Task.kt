package app.task.queue

/**
 * 任务抽象类，所有可调度任务必须继承自此类。
 */
abstract class Task {

    /**
     * 任务状态的枚举定义。
     */
    enum class State {
        IDLE,       // 空闲状态
        RUNNING,    // 运行中
        STOPPED     // 已停止
    }

    // 当前任务的运行状态，默认为 IDLE
    var state: State = State.IDLE
        private set

    /**
     * 将当前任务加入调度器，如果调度器当前空闲，会立即调度队列中的任务。
     */
    open fun enqueue() {
        // The task starts right away only if the shared scheduler has nothing running; otherwise
        // it waits in the queue.
        TaskScheduler.scheduler.runIfIdle(this)
    }

    /**
     * 启动任务，并执行具体的任务实现。
     */
    open fun start() {
        // State is set before run(), so a run() that calls stop() synchronously ends as STOPPED.
        state = State.RUNNING
        run() // 调用抽象方法，由子类实现具体逻辑
    }

    /**
     * 停止任务逻辑。
     * 会将任务的状态标记为 [State.STOPPED]，并通知调度器继续运行下一个任务。
     */
    open fun stop() {
        state = State.STOPPED
        // A task must call stop() when it finishes, or the scheduler never moves on.
        TaskScheduler.scheduler.runNext() // 调度下一个任务
    }

    /**
     * 抽象方法，需由子类实现具体的任务逻辑。
     */
    abstract fun run()

    /**
     * 定义任务的优先级，返回一个整数值。数值越小，优先级越高。
     * 默认实现返回 -1，子类可以覆盖此方法来定义具体的优先级。
     */
    open fun getPriority(): Int = -1

    /**
     * 检查任务是否可以运行。
     * 默认返回 true，子类可以覆盖此方法根据具体条件决定是否运行。
     */
    open fun canRun(): Boolean = true
}
