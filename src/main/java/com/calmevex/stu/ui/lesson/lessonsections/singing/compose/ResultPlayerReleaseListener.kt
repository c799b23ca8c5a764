/*
 * Releases the completed MediaPlayer. After onCompletion, any further call on that player object
 * is invalid.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.media.MediaPlayer

/**
 * 结果页音频播放完成后清理资源。
 */
internal object ResultPlayerReleaseListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        mp.release()
    }
}
