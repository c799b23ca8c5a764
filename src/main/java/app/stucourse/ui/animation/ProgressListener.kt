package app.stucourse.ui.animation

/**
 * 动画播放时的一些监听事件
 */
fun interface ProgressListener {
    /**
     * 播放到的帧数回调
     */
    fun onProgress(progress: Int)
}
