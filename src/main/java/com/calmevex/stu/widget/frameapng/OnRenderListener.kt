/*
 * Callback that receives the decoder's frame index each time the APNG drawable renders a frame.
 */
package com.calmevex.stu.widget.frameapng

interface OnRenderListener {
    fun onRender(frameIndex: Int)
}
