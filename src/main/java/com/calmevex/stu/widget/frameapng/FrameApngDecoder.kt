package com.calmevex.stu.widget.frameapng

import f.f.a.a.b.b.b
import f.f.a.a.c.b.f_2
import f.f.a.a.g.d_2

class FrameApngDecoder(loader: d_2, renderListener: f_2) : b(loader, renderListener) {
    /**
     * Returns the inherited frameIndex so the drawable can read it after each render.
     */
    fun getCurrentFrame(): Int {
        return frameIndex
    }
}
