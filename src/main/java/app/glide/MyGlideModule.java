/*
 * Configures Glide for the app: registers loaders so VfsPath and ActivityInfo models load as
 * InputStreams, and sets up the disk cache, memory cache, bitmap pool and log level.
 */
package app.glide;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import mao.filebrowses.ui.BaseApp;
import org.tallafen.path.VfsPath;

public class MyGlideModule extends com.bumptech.glide.module.AppGlideModule {
	@Override
	public final void registerComponents(
		final Context context, final Glide glide, final Registry registry
	) {
		// append adds these after Glide's built-in loaders for the same model and data classes.
		registry.append(VfsPath.class, InputStream.class, new FileModelLoader.Factory());
		registry.append(ActivityInfo.class, InputStream.class, new AppIconLoader.Factory());
	}
	
	@Override
	public final void applyOptions(final Context context, final GlideBuilder builder) {
		String directory;
		
		try {
			final BaseApp app = BaseApp.getInstance();
			// The disk cache goes in a temp directory from the app's store; if creating it throws
			// an IOException, a glide_cache folder in the app's files directory is used instead.
			final File dir = app.getTempStore().newTempFileFactory("glide-cache").toFile();
			directory = dir.getAbsolutePath();
		}
		catch(final IOException e) {
			directory = new File(context.getFilesDir(), "glide_cache").getAbsolutePath();
		}
		
		builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(directory, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
		// The memory cache and the bitmap pool are each capped at 1024 * 1024 = 1,048,576 bytes.
		builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(1024L * 1024));
		builder.setBitmapPool(new LruBitmapPool(1024L * 1024));
		// Only errors are logged.
		builder.setLogLevel(Log.ERROR);
	}
	
	
	
	
	/** Disables GlideModule's automatic manifest parsing. */
	@Override
	public final boolean isManifestParsingEnabled() {
		return false;
	}
}
