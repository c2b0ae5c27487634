package app.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * The {@link l} subclass for
 * this application, returns {@link GlideRequestBuilder}s.
 */
public final class GlideRequestManager extends l {
	/**
	 * Request manager whose builders are always GlideRequestBuilder.
	 */
	public GlideRequestManager(
		final e_2 glide,
		final com.bumptech.glide.c.h lifecycle,
		final m treeNode,
		final Context context
	) {
		super(glide, lifecycle, treeNode, context);
	}
	
	
	@Override
	@SuppressWarnings ("unchecked")
	public final k a(final Class resourceClass) {
		// a and b are the base class's glide and context fields; every builder this manager
		// creates is our subclass.
		return new GlideRequestBuilder<>(a, this, resourceClass, b);
	}
	
	@Override
	public final k a(final Object model) {
		return loadDrawable(model);
	}

	@Override
	public final void a(final com.bumptech.glide.f.f options) {
		// Plain options are wrapped in GlideOptions so the stored options always have the app's
		// type.
		if(options instanceof GlideOptions) {
			super.a(options);
		} else {
			super.a(new GlideOptions().applyOptions(options));
		}
	}
	
	/**
	 * Loads as a Drawable through the base class and returns the typed builder.
	 */
	public final GlideRequestBuilder<Drawable> loadDrawable(final Object model) {
		return (GlideRequestBuilder)super.a(model);
	}
}
