package com.calmevex.stu.glidemodule;

import android.content.Context;

import com.bumptech.glide.j_2;
import com.bumptech.glide.load.o.b0.i_2;
import com.bumptech.glide.load.p.g_2;

import java.io.InputStream;

public class GlideAppModule extends com.bumptech.glide.p.a {
    /**
     * Applies the three calculator factors to the builder before Glide is built. Changing them
     * changes memory sizing for the whole app.
     */
    @Override
    public void a(Context context, com.bumptech.glide.d_2 builder) {
        i_2.a calculatorBuilder = new i_2.a(context);
        calculatorBuilder.b(0.3f);
        calculatorBuilder.a(3f);
        calculatorBuilder.c(0f);
        builder.a(calculatorBuilder.a());
    }

    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, j_2 registry) {
        // Super runs first. After that, loads of this url model go through HttpGlideUrlLoader and
        // its line switching.
        super.a(context, glide, registry);
        registry.b(g_2.class, InputStream.class, new HttpGlideUrlLoader.Factory());
    }
}
