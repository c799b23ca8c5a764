/*
 * Loads GlideUrl models as InputStreams, rewriting each URL through LineUrlSwitcher before the
 * fetch. Factory shares one 500-entry ModelCache across every loader it builds. buildLoadData uses
 * that cache to reuse the first GlideUrl instance seen for an equal URL. It then reads the timeout
 * from the request options, switches the line, and hands the new URL to Glide's HttpUrlFetcher.
 */
package com.calmevex.stu.glidemodule;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.calmevex.stu.util.LineUrlSwitcher;

import java.io.InputStream;

public class HttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final ModelCache<GlideUrl, GlideUrl> modelCache;

    public HttpGlideUrlLoader(ModelCache<GlideUrl, GlideUrl> cache) {
        modelCache = cache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        GlideUrl url = model;
        if (modelCache != null) {
            // Width and height are fixed at 0, so one entry serves a URL at every size; on a miss,
            // the model is stored mapped to itself.
            url = modelCache.get(model, 0, 0);
            if (url == null) {
                modelCache.put(model, 0, 0, model);
                url = model;
            }
        }
        // Falls back to 2500 ms when the request set no timeout; options set through timeout(int)
        // match this Option by key.
        int timeout = options.get(TIMEOUT_OPTION);
        String switchedLineUrl = LineUrlSwitcher.switchLineUrl(url.toStringUrl());// 这里替换线路
        // The switched GlideUrl also becomes the LoadData cache key, so the same image fetched
        // through two lines is cached under two keys.
        GlideUrl switchedUrl = new GlideUrl(switchedLineUrl);

        return new LoadData<>(switchedUrl, new HttpUrlFetcher(switchedUrl, timeout));
    }

    @Override
    public boolean handles(GlideUrl url) {
        // Accepts every GlideUrl, so together with registry.replace this loader serves all of
        // them.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>(500L);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new HttpGlideUrlLoader(modelCache);
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Timeout in milliseconds handed to the fetcher.
     */
    public static final Option<Integer> TIMEOUT_OPTION = Option.memory(
            "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
}
