/*
 * Stateless shared completion listener that releases whichever MediaPlayer finishes playing.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback

import android.media.MediaPlayer

internal object PlayerReleaseListener :
    MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        mediaPlayer.release()
    }
}
