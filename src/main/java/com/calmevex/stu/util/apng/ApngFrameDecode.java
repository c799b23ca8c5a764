package com.calmevex.stu.util.apng;

import android.graphics.Bitmap;

import com.github.penfeizhou.animation.apng.decode.APNGDecoder;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.loader.Loader;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The frames of one APNG, decoded one at a time on request by the served APNG decoder.
 */
public class ApngFrameDecode extends APNGDecoder {

    private static final FrameSeqDecoder.RenderListener NO_RENDER = new FrameSeqDecoder.RenderListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onRender(ByteBuffer byteBuffer) {
        }

        @Override
        public void onEnd() {
        }
    };

    public int frameCount;

    /** Reads the image's frame table; throws when it is no readable PNG. */
    public ApngFrameDecode(Loader loader) throws IOException {
        super(loader, NO_RENDER);
        Bitmap first = getFrameBitmap(0);
        if (first != null) {
            first.recycle();
        }
        frameCount = frames.size();
    }

    /** The full picture at frame index, or null when it cannot be decoded. */
    public Bitmap createFrameBitmap(int index) {
        try {
            return getFrameBitmap(index);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** How long frame index stays on screen, in ms. */
    public int getFrameDelay(int index) {
        return frames.get(index).frameDuration;
    }

    /** How often the animation plays; 0 means without end. */
    public int getPlayCount() {
        return getLoopCount();
    }
}
