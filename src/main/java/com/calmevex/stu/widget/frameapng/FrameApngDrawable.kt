package com.calmevex.stu.widget.frameapng

import android.content.Context
import f.f.a.a.a
import f.f.a.a.c.b
import f.f.a.a.g.d_2
import java.nio.ByteBuffer

class FrameApngDrawable(provider: d_2) : a(provider) {
    var onRenderListener: OnRenderListener? = null
    /**
     * This is assigned only in createFrameSeqDecoder, and onRender reads it. A lateinit read
     * before assignment throws.
     */
    private lateinit var decoder: FrameApngDecoder

    override fun createFrameSeqDecoder(streamLoader: d_2, listener: b.f_2): b<*, *> {
        decoder = FrameApngDecoder(streamLoader, listener)
        return decoder
    }

    override fun onRender(canvasBitmap: ByteBuffer?) {
        // The listener is called only after super.onRender and gets the decoder's current frame
        // index. A null listener is skipped.
        super.onRender(canvasBitmap)
        onRenderListener?.let {
            it.onRender(decoder.getCurrentFrame())
        }
    }

    companion object {
        fun fromAsset(context: Context?, assetName: String?): FrameApngDrawable {
            val streamLoader = f.f.a.a.g.a(context, assetName)
            return FrameApngDrawable(streamLoader)
        }
    }
}
