/*
 * Extends the library's APNG decoder solely to expose the index of the frame it is on, which
 * FrameApngDrawable reads after each render.
 */
package com.calmevex.stu.widget.frameapng

import com.github.penfeizhou.animation.apng.decode.APNGDecoder
import com.github.penfeizhou.animation.decode.FrameSeqDecoder.RenderListener
import com.github.penfeizhou.animation.loader.Loader

class FrameApngDecoder(loader: Loader, renderListener: RenderListener) : APNGDecoder(loader, renderListener) {
    fun getCurrentFrame(): Int {
        return frameIndex
    }
}
