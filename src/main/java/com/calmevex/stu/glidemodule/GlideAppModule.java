/*
 * Configures the app-wide Glide instance. It sets a reduced memory budget with no screen-based
 * bitmap pool, and it routes every GlideUrl network load through HttpGlideUrlLoader.
 */
package com.calmevex.stu.glidemodule;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

public class GlideAppModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator.Builder calculatorBuilder = new MemorySizeCalculator.Builder(context);
        // The memory cache plus pool is capped at 30% of the app's memory class. A 1080x1920
        // screen at 4 bytes per pixel is about 8.3 MB, so three screens come to about 24.9 MB;
        // with zero pool screens, the whole cap goes to the memory cache whenever that sum exceeds
        // it.
        calculatorBuilder.setMaxSizeMultiplier(0.3f);
        calculatorBuilder.setMemoryCacheScreens(3f);
        calculatorBuilder.setBitmapPoolScreens(0f);
        builder.setMemorySizeCalculator(calculatorBuilder.build());
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // replace, not append, drops Glide's stock GlideUrl-to-InputStream loaders, so this
        // factory serves every such load.
        registry.replace(GlideUrl.class, InputStream.class, new HttpGlideUrlLoader.Factory());
    }
}
