package app.glide;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.c.n;
import com.bumptech.glide.load.c.o;
import com.bumptech.glide.load.c.r;

import java.io.InputStream;

import mao.filebrowses.ui.BaseApp;

/**
 * Model loader for ActivityInfo; the cache key is the package name only.
 */
public final class AppIconLoader implements n {
	private final PackageManager packageManager;
	
	
	private AppIconLoader(final PackageManager pm) {
		packageManager = pm;
	}
	
	
	@Override
	@SuppressWarnings("RedundantCast") // needs explicit type
	public final n.a_2 a(
		final Object model_, final int width, final int height, final com.bumptech.glide.load.i noop
	) {
		// The Factory registers this loader only for ActivityInfo, so this cast holds.
		final ActivityInfo info = (ActivityInfo)model_;
		// Activities in the same package share one key, so they share a cached icon.
		return new n.a_2<>(
			new com.bumptech.glide.g.c_2(info.packageName), new AppIconFetcher(packageManager, info)
		);
	}
	
	@Override
	public final boolean a(final Object model) {
		// Every ActivityInfo is accepted.
		return true;
	}
	
	
	public static final class Factory implements o<ActivityInfo, InputStream> {
		@Override
		public final n<ActivityInfo, InputStream> a(final r anon) {
			// The PackageManager is taken from the application, not from the Context Glide passes
			// in.
			return new AppIconLoader(BaseApp.getInstance().getPackageManager());
		}
	}
}
