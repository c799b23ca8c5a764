package com.calmevex.stu.glidemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.l_2;
import com.bumptech.glide.manager.h_2;

import java.io.File;

/**
 * Every entry point returns a GlideRequestBuilder so app code gets the typed builder.
 */
public class GlideRequestManager extends l_2 {
	public GlideRequestManager(com.bumptech.glide.c_2 glide, h_2 treeNode, com.bumptech.glide.manager.l_2 requestTracker, Context context) {
		super(glide, treeNode, requestTracker, context);
	}

	@Override
	public GlideRequestBuilder<Bitmap> b() {
		return (GlideRequestBuilder<Bitmap>) super.b();
	}

	@Override
	public GlideRequestBuilder<Drawable> c() {
		return (GlideRequestBuilder<Drawable>) super.c();
	}

	@Override
	public GlideRequestBuilder<com.bumptech.glide.load.q.h.c_2> d() {
		return (GlideRequestBuilder<com.bumptech.glide.load.q.h.c_2>) super.d();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<File> e() {
		return (GlideRequestBuilder<File>) super.e();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <ResourceType> GlideRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
		// Builds the subclass directly. The casts in the other methods hold only if super creates
		// its builders through this method.
		return new GlideRequestBuilder<>(a, this, resourceClass, b);
	}

	@Override
	public GlideRequestBuilder<Drawable> a(String string) {
		return (GlideRequestBuilder<Drawable>) super.a(string);
	}

	@Override
	public GlideRequestBuilder<Drawable> a(Uri uri) {
		return (GlideRequestBuilder<Drawable>) super.a(uri);
	}

	@Override
	public GlideRequestBuilder<Drawable> a(Integer resourceId) {
		return (GlideRequestBuilder<Drawable>) super.a(resourceId);
	}

	@Override
	public GlideRequestBuilder<Drawable> a(Object model) {
		return (GlideRequestBuilder<Drawable>) super.a(model);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void a(com.bumptech.glide.r.h_2 toSet) {
		// Options of any other class are copied into a new GlideRequestOptions, so the stored
		// options always have this subclass type.
		if (toSet instanceof GlideRequestOptions) {
			super.a(toSet);
		} else {
			super.a(new GlideRequestOptions().a(toSet));
		}
	}
}
