/*
 * RequestManager subclass: as builds each request as a GlideRequestBuilder, load forwards to
 * loadDrawable, and setRequestOptions wraps plain RequestOptions in GlideOptions so the stored
 * defaults are always GlideOptions.
 */
package app.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The {@link RequestManager} subclass for
 * this application, returns {@link GlideRequestBuilder}s.
 */
public final class GlideRequestManager extends RequestManager {
	public GlideRequestManager(
		final Glide glide,
		final com.bumptech.glide.manager.Lifecycle lifecycle,
		final RequestManagerTreeNode treeNode,
		final Context context
	) {
		super(glide, lifecycle, treeNode, context);
	}
	
	
	@Override
	@SuppressWarnings ("unchecked")
	public final RequestBuilder as(final Class resourceClass) {
		// glide and context are the base class's fields; every builder this manager
		// creates is our subclass.
		return new GlideRequestBuilder<>(glide, this, resourceClass, context);
	}
	
	@Override
	public final GlideRequestBuilder<Drawable> load(final Object model) {
		return loadDrawable(model);
	}

	@Override
	protected final void setRequestOptions(final com.bumptech.glide.request.RequestOptions options) {
		if(options instanceof GlideOptions) {
			super.setRequestOptions(options);
		} else {
			// A new GlideOptions is created and the given options are merged into it, so their
			// settings carry over while the stored object is a GlideOptions.
			super.setRequestOptions(new GlideOptions().applyOptions(options));
		}
	}
	
	public final GlideRequestBuilder<Drawable> loadDrawable(final Object model) {
		// The base load goes through as(Drawable.class), which here returns a GlideRequestBuilder,
		// so this cast holds.
		return (GlideRequestBuilder)super.load(model);
	}
}
