/*
 * A drawable that plays an APNG and, after each rendered frame, reports the decoder's current
 * frame index to an optional OnRenderListener. The base drawable asks createFrameSeqDecoder for
 * its decoder, and that decoder is kept so that onRender can query it. fromAsset builds the
 * drawable from an app asset.
 */
package com.calmevex.stu.widget.frameapng

import android.content.Context
import com.github.penfeizhou.animation.FrameAnimationDrawable
import com.github.penfeizhou.animation.decode.FrameSeqDecoder
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.loader.Loader
import java.nio.ByteBuffer

class FrameApngDrawable(provider: Loader) : FrameAnimationDrawable<FrameSeqDecoder<*, *>>(provider) {
    var onRenderListener: OnRenderListener? = null
    /**
     * Assigned only in createFrameSeqDecoder. Because the property is lateinit, reading it before
     * the base drawable has created the decoder throws.
     */
    private lateinit var decoder: FrameApngDecoder

    override fun createFrameSeqDecoder(streamLoader: Loader, listener: FrameSeqDecoder.RenderListener): FrameSeqDecoder<*, *> {
        decoder = FrameApngDecoder(streamLoader, listener)
        return decoder
    }

    override fun onRender(canvasBitmap: ByteBuffer?) {
        super.onRender(canvasBitmap)
        // The listener is optional. When none is set, the frame index is never read.
        onRenderListener?.let {
            it.onRender(decoder.getCurrentFrame())
        }
    }

    companion object {
        fun fromAsset(context: Context?, assetName: String?): FrameApngDrawable {
            val streamLoader = AssetStreamLoader(context, assetName)
            return FrameApngDrawable(streamLoader)
        }
    }
}
