package com.calmevex.stu.glidemodule;

import android.graphics.Bitmap;

import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.q.d.m_2;
import com.bumptech.glide.r.h_2;

/**
 * The overrides only narrow the return type so that chained calls keep GlideRequestOptions. Each
 * cast holds only while super returns this object or a copy of this class.
 */
public final class GlideRequestOptions extends h_2 implements Cloneable {

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions F() {
		// The result of super is dropped and this is returned, so F always yields the same
		// instance.
		super.F();
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions G() {
		return (GlideRequestOptions) super.G();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions H() {
		return (GlideRequestOptions) super.H();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions I() {
		return (GlideRequestOptions) super.I();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions e() {
		return (GlideRequestOptions) super.e();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions b(boolean b) {
		return (GlideRequestOptions) super.b(b);
	}

	@Override
	public GlideRequestOptions clone() {
		// The cast relies on super.clone() keeping the runtime class.
		return (GlideRequestOptions) super.clone();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions b(int timeoutMillis) {
		return (GlideRequestOptions) super.b(timeoutMillis);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(float sizeMultiplier) {
		return (GlideRequestOptions) super.a(sizeMultiplier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(j_2 strategy) {
		return (GlideRequestOptions) super.a(strategy);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(com.bumptech.glide.h_2 decodeFormat) {
		return (GlideRequestOptions) super.a(decodeFormat);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(int resourceId) {
		return (GlideRequestOptions) super.a(resourceId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(boolean skipCache) {
		return (GlideRequestOptions) super.a(skipCache);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(int width, int height) {
		return (GlideRequestOptions) super.a(width, height);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(g_2 diskCacheStrategy) {
		return (GlideRequestOptions) super.a(diskCacheStrategy);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Y> GlideRequestOptions a(com.bumptech.glide.load.h_2<Y> option, Y value) {
		return (GlideRequestOptions) super.a(option, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(Class<?> resourceClass) {
		return (GlideRequestOptions) super.a(resourceClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(m_2 transformation) {
		return (GlideRequestOptions) super.a(transformation);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(com.bumptech.glide.load.m_2<Bitmap> transformation) {
		return (GlideRequestOptions) super.a(transformation);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a(com.bumptech.glide.r.a<?> requestOptions) {
		return (GlideRequestOptions) super.a(requestOptions);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions a() {
		return (GlideRequestOptions) super.a();
	}
}
