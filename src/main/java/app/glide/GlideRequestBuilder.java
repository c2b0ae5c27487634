package app.glide;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.b.j;

/**
 * Request builder whose overrides only narrow each return to GlideRequestBuilder for chaining.
 */
public final class GlideRequestBuilder<TranscodeType> extends k implements Cloneable {
	GlideRequestBuilder(
		final e_2 glide,
		final l requestManager,
		final Class transcodeClass,
		final Context context
	) {
		super(glide, requestManager, transcodeClass, context);
	}
	
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(final float sizeMultiplier) {
		// Every overridden setter delegates to the base class and casts the result back; this
		// holds because the base returns this builder or a copy of it.
		return (GlideRequestBuilder)super.a(sizeMultiplier);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(final int resourceId) {
		return (GlideRequestBuilder)super.a(resourceId);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(final int width, final int height) {
		return (GlideRequestBuilder)super.a(width, height);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(final com.bumptech.glide.i priority) {
		return (GlideRequestBuilder)super.a(priority);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(final j strategy) {
		return (GlideRequestBuilder)super.a(strategy);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(final com.bumptech.glide.load.d.a.j strategy) {
		return (GlideRequestBuilder)super.a(strategy);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(final com.bumptech.glide.load.g signature) {
		return (GlideRequestBuilder)super.a(signature);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(
		final com.bumptech.glide.load.h option, final Object value
	) {
		return (GlideRequestBuilder)super.a(option, value);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(final com.bumptech.glide.load.l tranformation) {
		return (GlideRequestBuilder)super.a(tranformation);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(final Class resourceClass) {
		return (GlideRequestBuilder)super.a(resourceClass);
	}
	
	@Override
	@SuppressWarnings ("unchecked")
	public final com.bumptech.glide.f.a_2 a(final boolean skipTransition_) {
		return (GlideRequestBuilder)super.a(skipTransition_);
	}
	
	@Override
	public final k a(final Integer resourceId) {
		return (GlideRequestBuilder)super.a(resourceId);
	}
	
	@Override
	public final k a(final Object model) {
		return (GlideRequestBuilder)super.a(model);
	}
	
	@Override
	public final k a(final com.bumptech.glide.f.e listener) {
		return (GlideRequestBuilder)super.a(listener);
	}
	
	
	/**
	 * Thumbnail requests go through thumbnailInternal so callers get the typed builder.
	 */
	@Override
	public final k a(final k thumbnailRequest) {
		return thumbnailInternal(thumbnailRequest);
	}


	@Override
	public final k a(final com.bumptech.glide.f.a_2 options) {
		return applyRequestOptions(options);
	}
	
	
	@Override
	public final k a() {
		return (GlideRequestBuilder)super.a();
	}


	/**
	 * Typed entry point for a thumbnail request; the cast relies on the base returning this
	 * builder.
	 */
	public final GlideRequestBuilder<TranscodeType> thumbnailInternal(
		final k<TranscodeType> thumbnailRequest
	) {
		return (GlideRequestBuilder)super.a(thumbnailRequest);
	}
	
	
	@SuppressWarnings("CloneDoesntCallSuperClone")
	@Override
	public final com.bumptech.glide.f.a_2 b() {
		// Copies via the base copy a(), not super.clone, so field state is copied the base class's
		// way.
		return (GlideRequestBuilder)super.a();
	}
	
	@Override
	public final com.bumptech.glide.f.a_2 b(final com.bumptech.glide.f.a_2 options) {
		return applyRequestOptions(options);
	}
	
	@Override
	public final com.bumptech.glide.f.a_2 b(final boolean val) {
		return (GlideRequestBuilder)super.b(val);
	}


	@Override
	public final com.bumptech.glide.f.a_2 c() {
		return (GlideRequestBuilder)super.c();
	}


	/**
	 * Typed entry point for applying request options; the a and b overloads both route here.
	 */
	public final GlideRequestBuilder<TranscodeType> applyRequestOptions(
		final com.bumptech.glide.f.a_2<?> options
	) {
		return (GlideRequestBuilder)super.a(options);
	}
	
	
	@Override
	@SuppressWarnings ("CloneDoesntCallSuperClone")
	public final Object clone() {
		// clone shares the same copy path as b().
		return (GlideRequestBuilder)super.a();
	}
	
	@Override
	public final com.bumptech.glide.f.a_2 d() {
		return (GlideRequestBuilder)super.d();
	}
	
	@Override
	public final com.bumptech.glide.f.a_2 e() {
		return (GlideRequestBuilder)super.e();
	}
}
