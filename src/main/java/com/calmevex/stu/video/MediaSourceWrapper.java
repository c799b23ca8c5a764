package com.calmevex.stu.video;

import com.google.android.exoplayer2.e1.e0;
import com.google.android.exoplayer2.e1.l_2;

public final class MediaSourceWrapper implements l_2.a {

    private final e0 mediaSource;

    public MediaSourceWrapper(e0 mediaSource) {
        this.mediaSource = mediaSource;
    }

    @Override
    public l_2 a() {
        e0 source = mediaSource;
        VideoPlayerManager.prepareDataSource(source);
        return source;
    }
}
