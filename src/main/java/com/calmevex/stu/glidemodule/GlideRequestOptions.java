/*
 * Subclass of Glide's RequestOptions whose overrides return GlideRequestOptions, so chained option
 * calls keep the subclass type. Each override delegates to the superclass and casts its result.
 * That works because the base methods return this object or, once autoClone is on, a clone that
 * keeps the runtime class. GlideRequestManager wraps plain RequestOptions in this type before
 * storing them as defaults.
 */
package com.calmevex.stu.glidemodule;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions lock() {
		// The result of super is dropped and this is returned, so lock always yields the same
		// instance.
		super.lock();
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions dontAnimate() {
		return (GlideRequestOptions) super.dontAnimate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions dontTransform() {
		return (GlideRequestOptions) super.dontTransform();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions disallowHardwareConfig() {
		// Keeps decoded bitmaps out of hardware memory, so their pixels can still be read or drawn
		// in software.
		return (GlideRequestOptions) super.disallowHardwareConfig();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions centerInside() {
		return (GlideRequestOptions) super.centerInside();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
		// With true, loads neither read from nor write to the memory cache, while the disk cache
		// still applies.
		return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
	}

	@Override
	public GlideRequestOptions clone() {
		// Object.clone keeps the runtime class, so this cast cannot fail.
		return (GlideRequestOptions) super.clone();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions timeout(int timeoutMillis) {
		// Shares its key with HttpGlideUrlLoader.TIMEOUT_OPTION, so timeout(5000), for example,
		// replaces that loader's 2500 ms default.
		return (GlideRequestOptions) super.timeout(timeoutMillis);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
		// Glide accepts only values from 0 to 1; 0.5, for example, halves the decoded width and
		// height.
		return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
		// Chooses which of the source data and decoded results are written to the disk cache.
		return (GlideRequestOptions) super.diskCacheStrategy(strategy);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions priority(Priority priority) {
		return (GlideRequestOptions) super.priority(priority);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions placeholder(int resourceId) {
		return (GlideRequestOptions) super.placeholder(resourceId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions onlyRetrieveFromCache(boolean skipCache) {
		// With true, a load that misses both caches fails rather than fetching.
		return (GlideRequestOptions) super.onlyRetrieveFromCache(skipCache);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions override(int width, int height) {
		// override(100, 100), for example, decodes for a 100x100 target whatever the view's size.
		return (GlideRequestOptions) super.override(width, height);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions signature(Key signature) {
		return (GlideRequestOptions) super.signature(signature);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
		// An Option whose key equals one already set replaces that value.
		return (GlideRequestOptions) super.set(option, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions decode(Class<?> resourceClass) {
		return (GlideRequestOptions) super.decode(resourceClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions downsample(DownsampleStrategy strategy) {
		return (GlideRequestOptions) super.downsample(strategy);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
		return (GlideRequestOptions) super.transform(transformation);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions apply(BaseRequestOptions<?> requestOptions) {
		// Copies only the fields that requestOptions has explicitly set, so unset values here
		// survive; GlideRequestManager relies on this to turn a plain RequestOptions into this
		// type.
		return (GlideRequestOptions) super.apply(requestOptions);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestOptions autoClone() {
		// After this call, each option call works on and returns a clone, so option objects
		// already handed out are left unchanged.
		return (GlideRequestOptions) super.autoClone();
	}
}
