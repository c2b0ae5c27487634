package app.glide;

/**
 * The {@link com.bumptech.glide.f.f} subclass for
 * this application.
 */
@SuppressWarnings("PointlessBooleanExpression")
public final class GlideOptions extends com.bumptech.glide.f.f implements Cloneable {
	/**
	 * Options subclass that keeps results typed as GlideOptions.
	 */
	@SuppressWarnings ("unchecked")
	public final GlideOptions applyOptions(final com.bumptech.glide.f.a_2<?> options) {
		return (GlideOptions)super.b(options);
	}
	
	
	@Override
	public final com.bumptech.glide.f.a_2 b(final com.bumptech.glide.f.a_2 options) {
		return applyOptions(options);
	}
	
	@Override
	@SuppressWarnings("CloneDoesntCallSuperClone")
	public final Object clone() {
		// Copies via the base copy method instead of Object.clone, so the result keeps this class.
		return (GlideOptions)super.b();
	}
}
