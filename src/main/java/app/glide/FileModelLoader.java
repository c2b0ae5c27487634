package app.glide;

import com.bumptech.glide.load.c.m;
import com.bumptech.glide.load.c.n;
import com.bumptech.glide.load.c.o;
import com.bumptech.glide.load.c.r;

import java.io.InputStream;

import org.tallafen.path.VfsPath;

/**
 * A {@link n} for {@link VfsPath}s, keyed by {@link FileKey}
 * and fetched by {@link FileStreamFetcher}.
 */
public final class FileModelLoader implements n {
	/**
	 * This field is never read; the load path below builds a new key and fetcher for each call.
	 */
	private final m<VfsPath, FileStreamFetcher> cache = new m<>();
	
	
	private FileModelLoader() {
	}
	
	
	@Override
	public final n.a_2 a(
		final Object model_, final int width, final int height, final com.bumptech.glide.load.i options
	) {
		// The Factory registers this loader only for VfsPath, so this cast holds.
		final VfsPath file = (VfsPath)model_;
		return new n.a_2<>(new FileKey(file), new FileStreamFetcher(file));
	}
	
	@Override
	public final boolean a(final Object model) {
		// Every VfsPath is accepted; the fetcher decides if there is data.
		return true;
	}
	
	
	public static final class Factory implements o<VfsPath, InputStream> {
		@Override
		public final n<VfsPath, InputStream> a(final r anon) {
			return new FileModelLoader();
		}
	}
}
