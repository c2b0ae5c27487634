/*
 * RequestBuilder subclass that re-declares the builder's chainable methods so each returns
 * GlideRequestBuilder and call chains keep this type. Every override calls the base method and
 * casts its result, relying on the base returning this builder or a clone of it. apply routes
 * through applyRequestOptions and thumbnail through thumbnailInternal. Instances are created by
 * GlideRequestManager.as, which passes the manager itself.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
	/**
	 * Package-private: created through GlideRequestManager.as with the transcode class the manager
	 * was asked for.
	 */
	GlideRequestBuilder(
		final Glide glide,
		final RequestManager requestManager,
		final Class<TranscodeType> transcodeClass,
		final Context context
	) {
		super(glide, requestManager, transcodeClass, context);
	}
	
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> sizeMultiplier(final float sizeMultiplier) {
		// Scales the target size used for loading; Glide expects a value from 0 to 1.
		return (GlideRequestBuilder)super.sizeMultiplier(sizeMultiplier);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> placeholder(final int resourceId) {
		return (GlideRequestBuilder)super.placeholder(resourceId);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> override(final int width, final int height) {
		return (GlideRequestBuilder)super.override(width, height);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> priority(final com.bumptech.glide.Priority priority) {
		return (GlideRequestBuilder)super.priority(priority);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> diskCacheStrategy(final DiskCacheStrategy strategy) {
		return (GlideRequestBuilder)super.diskCacheStrategy(strategy);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> downsample(final com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
		return (GlideRequestBuilder)super.downsample(strategy);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> signature(final com.bumptech.glide.load.Key signature) {
		// The signature is mixed into the cache key, so changing it makes Glide treat the load as
		// a new one.
		return (GlideRequestBuilder)super.signature(signature);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> set(
		final com.bumptech.glide.load.Option option, final Object value
	) {
		return (GlideRequestBuilder)super.set(option, value);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> transform(final com.bumptech.glide.load.Transformation transformation) {
		// A Transformation such as FolderOverlayTransformation runs after decoding, and its
		// updateDiskCacheKey becomes part of the cached result's key.
		return (GlideRequestBuilder)super.transform(transformation);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> decode(final Class resourceClass) {
		return (GlideRequestBuilder)super.decode(resourceClass);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final GlideRequestBuilder<TranscodeType> skipMemoryCache(final boolean skip) {
		return (GlideRequestBuilder)super.skipMemoryCache(skip);
	}
	
	@Override
	public final GlideRequestBuilder<TranscodeType> load(final Integer resourceId) {
		return (GlideRequestBuilder)super.load(resourceId);
	}
	
	@Override
	public final GlideRequestBuilder<TranscodeType> load(final Object model) {
		// The model's class picks the registered ModelLoader: a VfsPath goes to FileModelLoader
		// and an ActivityInfo to AppIconLoader, through MyGlideModule's registrations.
		return (GlideRequestBuilder)super.load(model);
	}
	
	@Override
	public final GlideRequestBuilder<TranscodeType> listener(final com.bumptech.glide.request.RequestListener listener) {
		return (GlideRequestBuilder)super.listener(listener);
	}
	
	
	@Override
	public final GlideRequestBuilder<TranscodeType> thumbnail(final RequestBuilder thumbnailRequest) {
		// Routes through thumbnailInternal, which takes a RequestBuilder of the same transcode
		// type.
		return thumbnailInternal(thumbnailRequest);
	}


	@Override
	public final GlideRequestBuilder<TranscodeType> apply(final com.bumptech.glide.request.BaseRequestOptions options) {
		return applyRequestOptions(options);
	}
	
	
	public final GlideRequestBuilder<TranscodeType> thumbnailInternal(
		final RequestBuilder<TranscodeType> thumbnailRequest
	) {
		// The thumbnail request runs alongside this one, and its result is shown until the main
		// load finishes.
		return (GlideRequestBuilder)super.thumbnail(thumbnailRequest);
	}
	
	
	@Override
	public final GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(final boolean flag) {
		// With the flag set, the request fails instead of fetching when the result is not already
		// cached.
		return (GlideRequestBuilder)super.onlyRetrieveFromCache(flag);
	}


	@Override
	public final GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
		// Optional means the transformation is skipped for resource types it cannot handle, rather
		// than failing the load.
		return (GlideRequestBuilder)super.optionalCenterCrop();
	}


	/**
	 * Typed entry point for applying request options; apply routes here.
	 */
	public final GlideRequestBuilder<TranscodeType> applyRequestOptions(
		final com.bumptech.glide.request.BaseRequestOptions<?> options
	) {
		// Merges the given options into this builder's options, with the given settings replacing
		// earlier ones.
		return (GlideRequestBuilder)super.apply(options);
	}
	
	
	@Override
	@SuppressWarnings ("CloneDoesntCallSuperClone")
	public final GlideRequestBuilder<TranscodeType> clone() {
		// Copies via the base class's clone, so field state is copied the base class's way.
		return (GlideRequestBuilder)super.clone();
	}
	
	@Override
	public final GlideRequestBuilder<TranscodeType> optionalCenterInside() {
		return (GlideRequestBuilder)super.optionalCenterInside();
	}
	
	@Override
	public final GlideRequestBuilder<TranscodeType> optionalFitCenter() {
		return (GlideRequestBuilder)super.optionalFitCenter();
	}
}
