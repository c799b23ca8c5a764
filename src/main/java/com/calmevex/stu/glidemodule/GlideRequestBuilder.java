/*
 * Narrows Glide's RequestBuilder so that every chained option call returns this subclass type
 * rather than the base type. Most overrides delegate to the superclass and cast the result. The
 * cast holds because the base methods return this builder or a clone of it, and Object.clone keeps
 * the runtime class. Instances come from GlideRequestManager.as, which the manager's asBitmap,
 * asDrawable, asGif, asFile and load calls all pass through, so the builders handed out there are
 * of this type.
 */
package com.calmevex.stu.glidemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
	/**
	 * Package-private, so only classes in the glidemodule package can create builders.
	 */
	GlideRequestBuilder(Glide glide, RequestManager requestManager,
							   Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> dontAnimate() {
		return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> dontTransform() {
		return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> disallowHardwareConfig() {
		return (GlideRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> circleCrop() {
		// Like the other casting overrides, it adds no behaviour beyond narrowing the return type.
		return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> centerCrop() {
		return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> centerInside() {
		return (GlideRequestBuilder<TranscodeType>) super.centerInside();
	}

	@Override
	@SuppressWarnings("CheckResult")
	public GlideRequestBuilder<TranscodeType> clone() {
		// Object.clone keeps the runtime class, so casting the copy back cannot fail.
		return (GlideRequestBuilder<TranscodeType>) super.clone();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
		return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> timeout(int timeoutMs) {
		// Sets the option that HttpGlideUrlLoader reads as TIMEOUT_OPTION, because both use the
		// same key; timeout(5000), for example, replaces the 2500 ms default for fetches made
		// through that loader.
		return (GlideRequestBuilder<TranscodeType>) super.timeout(timeoutMs);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> fitCenter() {
		return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> listener(
			RequestListener<TranscodeType> requestListener) {
		// listener drops any listeners added earlier and keeps only this one, whereas addListener
		// below appends.
		return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
		// Scales the target size before decoding, so 0.5 on a 200x200 view decodes at about
		// 100x100.
		return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
		return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
		return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
		return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean skip) {
		// With true, a load that misses both caches fails instead of going to the network.
		return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(skip);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> override(int width, int height) {
		// A fixed pixel size replaces the view's measured size; override(100, 100), for example,
		// requests a 100x100 target.
		return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> signature(
			Key signature) {
		// The signature is part of the cache key, so changing it forces a fresh load of the same
		// model.
		return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Y> GlideRequestBuilder<TranscodeType> set(
			Option<Y> option, Y value) {
		// Options match by key, so setting one whose key is already present overwrites the earlier
		// value.
		return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
		return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> format(DecodeFormat format) {
		return (GlideRequestBuilder<TranscodeType>) super.format(format);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
		return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> transform(
			Transformation<Bitmap> transformation) {
		return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> apply(
			BaseRequestOptions<?> requestOptions) {
		// Copies only the fields that requestOptions has explicitly set, leaving the other values
		// of this builder in place.
		return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> addListener(
			RequestListener<TranscodeType> requestListener) {
		// Returns this builder itself rather than the result of super, so the chain keeps this
		// same instance.
		super.addListener(requestListener);
		return this;
	}

	@Override
	public GlideRequestBuilder<TranscodeType> load(Object model) {
		// load(Object), load(String), load(Uri) and load(File) all return this rather than the
		// super result, unlike load(Bitmap) and load(Integer), which cast it.
		super.load(model);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> load(Bitmap model) {
		return (GlideRequestBuilder<TranscodeType>) super.load(model);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> load(String model) {
		super.load(model);
		return this;
	}

	@Override
	public GlideRequestBuilder<TranscodeType> load(Uri model) {
		super.load(model);
		return this;
	}

	@Override
	public GlideRequestBuilder<TranscodeType> load(File model) {
		super.load(model);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<TranscodeType> load(Integer model) {
		// Integer models are Android resource ids; the cast follows the same rule as the other
		// overrides.
		return (GlideRequestBuilder<TranscodeType>) super.load(model);
	}
}
