/*
 * A DataSource.Factory that returns the same RawResourceDataSource instance on every call, first
 * passing it to VideoPlayerManager.prepareDataSource each time, so all created sources share one
 * object.
 */
package com.calmevex.stu.video;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

public final class MediaSourceWrapper implements DataSource.Factory {

    private final RawResourceDataSource mediaSource;

    public MediaSourceWrapper(RawResourceDataSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    @Override
    public DataSource createDataSource() {
        RawResourceDataSource source = mediaSource;
        VideoPlayerManager.prepareDataSource(source);
        return source;
    }
}
