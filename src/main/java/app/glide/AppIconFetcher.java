package app.glide;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import app.util.ImageUtils;

import java.io.InputStream;

/**
 * Gives Glide the launcher icon of an ActivityInfo as PNG-style stream data.
 */
public final class AppIconFetcher implements com.bumptech.glide.load.a.d<InputStream> {
	private ActivityInfo info;
	private final PackageManager packageManager;
	
	
	public AppIconFetcher(final PackageManager pm, final ActivityInfo item) {
		packageManager = pm;
		info = item;
	}
	
	@Override
	public final Class<InputStream> a() {
		return InputStream.class;
	}
	
	@Override
	public final void a(
		final com.bumptech.glide.i priority,
		final com.bumptech.glide.load.a.d.a_2<? super InputStream> callback
	) {
		// Runs synchronously on Glide's thread; the icon is rendered to a bitmap and then
		// re-encoded as a stream.
		callback.a(ImageUtils.toInputStream(ImageUtils.toBitmap(info.loadIcon(packageManager))));
	}
	
	@Override
	public final void b() {
	}
	
	
	@Override
	public final void c() {
	}
	
	
	@Override
	public final com.bumptech.glide.load.a_2 d() {
		// The icon comes from the package manager on the device, so it is reported as LOCAL data.
		return com.bumptech.glide.load.a_2.LOCAL;
	}
}
