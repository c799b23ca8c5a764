package com.calmevex.stu.result

/**
 * 任务类型
 *
 */
abstract class BiTask : Runnable {
    /**
     * 附加的数据
     */
    var attachedData: Any? = null
}
