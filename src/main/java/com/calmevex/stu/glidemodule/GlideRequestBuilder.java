package com.calmevex.stu.glidemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.h_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.l_2;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.q.d.m_2;
import com.bumptech.glide.r.g_2;

import java.io.File;

/**
 * Each override narrows the return type to GlideRequestBuilder so that chained calls keep the
 * subclass type. The casts hold only while super returns this object or a copy of this class.
 */
public class GlideRequestBuilder<TranscodeType> extends k_2<TranscodeType> implements Cloneable {
	/**
	 * This constructor is package-private, so only classes in this package, such as
	 * GlideRequestManager, can create builders.
	 */
	GlideRequestBuilder(com.bumptech.glide.c_2 glide, l_2 requestManager,
							   Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> G() {
		return (GlideRequestBuilder<TranscodeType>) super.G();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> H() {
		return (GlideRequestBuilder<TranscodeType>) super.H();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> I() {
		return (GlideRequestBuilder<TranscodeType>) super.I();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> c() {
		return (GlideRequestBuilder<TranscodeType>) super.c();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> d() {
		return (GlideRequestBuilder<TranscodeType>) super.d();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> e() {
		return (GlideRequestBuilder<TranscodeType>) super.e();
	}

	@Override
	@SuppressWarnings("CheckResult")
	public GlideRequestBuilder<TranscodeType> clone() {
		// The cast relies on super.clone() keeping the runtime class.
		return (GlideRequestBuilder<TranscodeType>) super.clone();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> b(boolean skipMemoryCache) {
		return (GlideRequestBuilder<TranscodeType>) super.b(skipMemoryCache);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> b(int timeoutMs) {
		return (GlideRequestBuilder<TranscodeType>) super.b(timeoutMs);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> b() {
		return (GlideRequestBuilder<TranscodeType>) super.b();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> b(
			g_2<TranscodeType> requestListener) {
		return (GlideRequestBuilder<TranscodeType>) super.b(requestListener);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(float sizeMultiplier) {
		return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(j_2 strategy) {
		return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(h_2 options) {
		return (GlideRequestBuilder<TranscodeType>) super.a(options);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(int resourceId) {
		return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(boolean skip) {
		return (GlideRequestBuilder<TranscodeType>) super.a(skip);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(int width, int height) {
		return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(
			com.bumptech.glide.load.g_2 diskCacheStrategy) {
		return (GlideRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Y> GlideRequestBuilder<TranscodeType> a(
			com.bumptech.glide.load.h_2<Y> option, Y value) {
		return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(Class<?> resourceClass) {
		return (GlideRequestBuilder<TranscodeType>) super.a(resourceClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.load.b format) {
		return (GlideRequestBuilder<TranscodeType>) super.a(format);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(m_2 transformation) {
		return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(
			com.bumptech.glide.load.m_2<Bitmap> transformation) {
		return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(
			com.bumptech.glide.r.a<?> requestOptions) {
		return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> a(
			g_2<TranscodeType> requestListener) {
		// This override calls super, ignores its result and returns this. The cast-style overrides
		// instead return whatever super gives back.
		super.a(requestListener);
		return this;
	}

	@Override
	public GlideRequestBuilder<TranscodeType> a(Object model) {
		// Returns this rather than super's result, so the chain always continues on the same
		// builder.
		super.a(model);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(Bitmap model) {
		return (GlideRequestBuilder<TranscodeType>) super.a(model);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> a(String model) {
		// The String, Uri and File setters return this. The Bitmap and Integer setters return
		// super's result, cast.
		super.a(model);
		return this;
	}

	@Override
	public GlideRequestBuilder<TranscodeType> a(Uri model) {
		super.a(model);
		return this;
	}

	@Override
	public GlideRequestBuilder<TranscodeType> a(File model) {
		super.a(model);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> a(Integer model) {
		// The cast is unchecked, so a builder of another class from super would fail here at
		// runtime.
		return (GlideRequestBuilder<TranscodeType>) super.a(model);
	}
}
