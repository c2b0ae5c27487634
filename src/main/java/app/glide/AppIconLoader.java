/*
 * Glide model loader that maps an ActivityInfo to an icon stream: the Factory builds a loader
 * holding the application's PackageManager, and each request gets a LoadData that pairs a key on
 * the package name with an AppIconFetcher, which does the loading.
 */
package app.glide;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import mao.filebrowses.ui.BaseApp;

public final class AppIconLoader implements ModelLoader {
	private final PackageManager packageManager;
	
	
	private AppIconLoader(final PackageManager pm) {
		packageManager = pm;
	}
	
	
	@Override
	public final ModelLoader.LoadData buildLoadData(
		final Object model, final int width, final int height, final com.bumptech.glide.load.Options options
	) {
		final ActivityInfo info = (ActivityInfo)model;
		// The key is the package name only, so activities of the same package get the same source
		// key.
		return new ModelLoader.LoadData<>(
			new com.bumptech.glide.signature.ObjectKey(info.packageName), new AppIconFetcher(packageManager, info)
		);
	}
	
	@Override
	public final boolean handles(final Object model) {
		return true;
	}
	
	
	public static final class Factory implements ModelLoaderFactory<ActivityInfo, InputStream> {
		@Override
		public final ModelLoader<ActivityInfo, InputStream> build(final MultiModelLoaderFactory multiFactory) {
			return new AppIconLoader(BaseApp.getInstance().getPackageManager());
		}
		
		@Override
		public final void teardown() {
		}
	}
}
