/*
 * RequestOptions subclass whose apply and clone return GlideOptions, so chained option calls keep
 * this type; apply delegates to applyOptions, which casts the result of the base apply.
 */
package app.glide;

/**
 * The {@link com.bumptech.glide.request.RequestOptions} subclass for
 * this application.
 */
@SuppressWarnings("PointlessBooleanExpression")
public final class GlideOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
	@SuppressWarnings ("unchecked")
	public final GlideOptions applyOptions(final com.bumptech.glide.request.BaseRequestOptions<?> options) {
		return (GlideOptions)super.apply(options);
	}
	
	
	@Override
	public final GlideOptions apply(final com.bumptech.glide.request.BaseRequestOptions<?> options) {
		return applyOptions(options);
	}
	
	@Override
	@SuppressWarnings("CloneDoesntCallSuperClone")
	public final GlideOptions clone() {
		return (GlideOptions)super.clone();
	}
}
