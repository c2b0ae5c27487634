/*
 * Supplies Glide with an activity's icon as an InputStream: loadData asks the PackageManager for
 * the icon, converts it through ImageUtils to a Bitmap and then to a stream, and hands it to the
 * callback synchronously.
 */
package app.glide;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import app.util.ImageUtils;

import java.io.InputStream;

public final class AppIconFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream> {
	private ActivityInfo info;
	private final PackageManager packageManager;
	
	
	public AppIconFetcher(final PackageManager pm, final ActivityInfo item) {
		packageManager = pm;
		info = item;
	}
	
	@Override
	public final Class<InputStream> getDataClass() {
		return InputStream.class;
	}
	
	@Override
	public final void loadData(
		final com.bumptech.glide.Priority priority,
		final com.bumptech.glide.load.data.DataFetcher.DataCallback<? super InputStream> callback
	) {
		callback.onDataReady(ImageUtils.toInputStream(ImageUtils.toBitmap(info.loadIcon(packageManager))));
	}
	
	@Override
	public final void cleanup() {
	}
	
	
	@Override
	public final void cancel() {
	}
	
	
	@Override
	public final com.bumptech.glide.load.DataSource getDataSource() {
		// Reports LOCAL because the icon comes from the installed package, not from the network.
		return com.bumptech.glide.load.DataSource.LOCAL;
	}
}
