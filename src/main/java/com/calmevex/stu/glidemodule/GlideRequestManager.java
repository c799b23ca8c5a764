/*
 * Replaces Glide's RequestManager so that each builder it creates is a GlideRequestBuilder and
 * each default options object it stores is a GlideRequestOptions. The method as is the single
 * place builders are made. asBitmap, asDrawable, asGif, asFile and the load overloads reach it
 * through the base class, which is why their casts hold.
 */
package com.calmevex.stu.glidemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestManager extends RequestManager {
	public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	public GlideRequestBuilder<Bitmap> asBitmap() {
		return (GlideRequestBuilder<Bitmap>) super.asBitmap();
	}

	@Override
	public GlideRequestBuilder<Drawable> asDrawable() {
		return (GlideRequestBuilder<Drawable>) super.asDrawable();
	}

	@Override
	public GlideRequestBuilder<GifDrawable> asGif() {
		return (GlideRequestBuilder<GifDrawable>) super.asGif();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GlideRequestBuilder<File> asFile() {
		return (GlideRequestBuilder<File>) super.asFile();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
		// Builds from the base manager's protected glide and context fields, tying each new
		// builder to this manager.
		return new GlideRequestBuilder<>(glide, this, resourceClass, context);
	}

	@Override
	public GlideRequestBuilder<Drawable> load(String string) {
		// The base class goes through asDrawable, so string, Uri, resource-id and object loads all
		// decode to Drawable.
		return (GlideRequestBuilder<Drawable>) super.load(string);
	}

	@Override
	public GlideRequestBuilder<Drawable> load(Uri uri) {
		return (GlideRequestBuilder<Drawable>) super.load(uri);
	}

	@Override
	public GlideRequestBuilder<Drawable> load(Integer resourceId) {
		return (GlideRequestBuilder<Drawable>) super.load(resourceId);
	}

	@Override
	public GlideRequestBuilder<Drawable> load(Object model) {
		return (GlideRequestBuilder<Drawable>) super.load(model);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setRequestOptions(RequestOptions toSet) {
		// A plain RequestOptions is copied into a new GlideRequestOptions through apply, so the
		// stored defaults are always this subclass; an instance already of that type is stored as
		// is.
		if (toSet instanceof GlideRequestOptions) {
			super.setRequestOptions(toSet);
		} else {
			super.setRequestOptions(new GlideRequestOptions().apply(toSet));
		}
	}
}
