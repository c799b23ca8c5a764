package com.calmevex.stu.glidemodule;

import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n.j_2;
import com.bumptech.glide.load.p.g_2;
import com.bumptech.glide.load.p.m_2;
import com.bumptech.glide.load.p.n;
import com.bumptech.glide.load.p.o;
import com.bumptech.glide.load.p.r;
import com.calmevex.stu.util.LineUrlSwitcher;

import java.io.InputStream;

/**
 * Every URL is passed through LineUrlSwitcher before it is fetched.
 */
public class HttpGlideUrlLoader implements n<g_2, InputStream> {
    private final m_2<g_2, g_2> modelCache;

    public HttpGlideUrlLoader(m_2<g_2, g_2> cache) {
        modelCache = cache;
    }

    @Override
    public n.a<InputStream> a(g_2 model, int width, int height, i_2 options) {
        g_2 url = model;
        // The lookup uses size 0,0, so there is one entry per model whatever the target size. On a
        // miss the model stores itself.
        if (modelCache != null) {
            url = modelCache.a(model, 0, 0);
            if (url == null) {
                modelCache.a(model, 0, 0, model);
                url = model;
            }
        }
        int timeout = options.a(TIMEOUT_OPTION);
        // Switching runs on every load, after the cache lookup, so cached entries keep the
        // unswitched URL.
        String switchedLineUrl = LineUrlSwitcher.switchLineUrl(url.c());// 这里替换线路
        g_2 switchedUrl = new g_2(switchedLineUrl);

        return new n.a<>(switchedUrl, new j_2(switchedUrl, timeout));
    }

    @Override
    public boolean a(g_2 url) {
        // Accepts every model of this type.
        return true;
    }

    public static class Factory implements o<g_2, InputStream> {
        /**
         * One cache of 500 entries, shared by every loader this factory builds.
         */
        private final m_2<g_2, g_2> modelCache = new m_2<>(500L);

        @Override
        public n<g_2, InputStream> a(r multiFactory) {
            return new HttpGlideUrlLoader(modelCache);
        }

        @Override
        public void a() {
        }
    }

    /**
     * Timeout in milliseconds handed to the fetcher.
     */
    public static final h_2<Integer> TIMEOUT_OPTION = h_2.a(
            "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
}
