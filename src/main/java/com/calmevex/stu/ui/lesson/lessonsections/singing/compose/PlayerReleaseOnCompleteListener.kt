/*
 * Releases each MediaPlayer it is attached to as soon as playback completes, so that player cannot
 * be reused.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.media.MediaPlayer

/**
 * 媒体播放器播放完成后释放资源。
 */
internal object PlayerReleaseOnCompleteListener : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer) {
        mp.release()
    }
}
