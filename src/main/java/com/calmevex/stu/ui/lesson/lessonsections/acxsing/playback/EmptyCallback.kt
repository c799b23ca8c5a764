/*
 * Speech manager init callback that ignores both success and failure.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback

import f.k.app.speech.SpeechManager.InitCallback

class EmptyCallback : InitCallback {
    override fun onInitSuccess() {}
    override fun onInitFailed() {}
}
