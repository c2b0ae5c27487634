package app.glide;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b.a.k;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import mao.filebrowses.ui.BaseApp;
import org.tallafen.path.VfsPath;

/**
 * Registers the loaders for VfsPath and ActivityInfo models and sets cache locations, sizes and
 * log level.
 */
public class MyGlideModule extends com.bumptech.glide.d.a_2 {
	@Override
	public final void a(
		final Context context, final e_2 glide, final j registry
	) {
		// Both loaders produce InputStream, so Glide's built-in decoders turn the data into
		// images.
		registry.b(VfsPath.class, InputStream.class, new FileModelLoader.Factory());
		registry.b(ActivityInfo.class, InputStream.class, new AppIconLoader.Factory());
	}
	
	@Override
	public final void a(final Context context, final f_2 builder) {
		String directory;
		
		try {
			final BaseApp app = BaseApp.getInstance();
			// Glide's disk cache goes under the app temp store; if that fails, it falls back to
			// the files dir.
			final File dir = app.getTempStore().resolve("glide-cache").toFile();
			directory = dir.getAbsolutePath();
		}
		catch(final IOException e) {
			directory = new File(context.getFilesDir(), "glide_cache").getAbsolutePath();
		}
		
		builder.h = new com.bumptech.glide.load.b.b.d(directory);
		// 1024L * 1024 is 1 MiB; the long literal keeps the product out of int arithmetic.
		builder.e = new com.bumptech.glide.load.b.b.g(1024L * 1024);
		builder.c = new k(1024L * 1024);
		// 6 is the value of android.util.Log.ERROR, so only errors are logged.
		builder.k = 6 /* Log.ERROR */;
	}
	
	
	
	
	/** Disables GlideModule's automatic manifest parsing. */
	@Override
	public final boolean c() {
		return false;
	}
}
