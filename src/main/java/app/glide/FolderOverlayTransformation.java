/*
 * Glide bitmap transformation that tints a folder image with the theme's folder colour and draws
 * the icon for the file's name in its bottom-right quarter. When overlayEnabled is false the input
 * bitmap passes through unchanged. The disk cache key covers both the path and that flag.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import java.security.MessageDigest;

import app.util.IconLoader;
import app.util.ImageUtils;
import app.util.ResourceUtils;
import mao.filebrowses.R;
import org.tallafen.path.VfsPath;

public final class FolderOverlayTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
	private final boolean overlayEnabled;
	private final VfsPath file;
	private final Context context;
	
	
	public FolderOverlayTransformation(
		final Context context, final VfsPath file, final boolean overlayEnabled
	) {
		this.context = context.getApplicationContext();
		this.file = file;
		this.overlayEnabled = overlayEnabled;
	}
	
	
	@Override
	public final Bitmap transform(
		final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, final Bitmap toTransform,
		final int outWidth, final int outHeight
	) {
		if(!overlayEnabled) return toTransform;
		
		// The output comes from Glide's pool at the target size; the source is drawn at its own
		// size from the top-left corner, not scaled.
		final Bitmap bitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		
		final int color = ResourceUtils.resolveThemeAttribute(R.attr.iconColorFolder);
		// SRC_ATOP keeps the source's alpha and replaces its colour, so the folder shape is
		// recoloured with the theme colour.
		final PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		final Paint paint = new Paint();
		paint.setColorFilter(filter);
		
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(toTransform, 0f, 0f, paint);
		
		final Drawable icon = IconLoader.getIconForName(context, file.name);
		// Without an icon for the name, only the tinted folder is returned.
		if(icon == null) return bitmap;
		
		// the file-type icon goes into the bottom-right quarter
		final Bitmap overlay = ImageUtils.toBitmap(icon);
		final int halfWidth = outWidth / 2;
		// Example: for a 96x64 output the overlay is scaled to 48x32 and drawn at (48, 32).
		final int halfHeight = outHeight / 2;
		final Bitmap scaledOverlay = Bitmap.createScaledBitmap(
			overlay, halfWidth, halfHeight, true
		);
		
		canvas.drawBitmap(scaledOverlay, halfWidth, halfHeight, null);
		canvas.save();
		scaledOverlay.recycle();
		
		return bitmap;
	}
	
	
	@Override
	public final void updateDiskCacheKey(final MessageDigest messageDigest) {
		// The cache key is the path and overlayEnabled, so the two modes are cached apart.
		messageDigest.update(file.buildPath().getBytes());
		messageDigest.update((byte) (overlayEnabled ? 1 : 0));
	}
}
