/*
 * Glide model loader for VfsPath models: the Factory creates a fresh loader, and buildLoadData
 * pairs a FileKey for the path with a FileStreamFetcher that opens the file's data.
 */
package app.glide;

import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import org.tallafen.path.VfsPath;

/**
 * A {@link ModelLoader} for {@link VfsPath}s, keyed by {@link FileKey}
 * and fetched by {@link FileStreamFetcher}.
 */
public final class FileModelLoader implements ModelLoader {
	private final ModelCache<VfsPath, FileStreamFetcher> cache = new ModelCache<>();
	
	
	private FileModelLoader() {
	}
	
	
	@Override
	public final ModelLoader.LoadData buildLoadData(
		final Object model, final int width, final int height, final com.bumptech.glide.load.Options options
	) {
		final VfsPath file = (VfsPath)model;
		// Paths that FileKey counts as equal give the same key, so a result cached for one is
		// reused for the other.
		return new ModelLoader.LoadData<>(new FileKey(file), new FileStreamFetcher(file));
	}
	
	@Override
	public final boolean handles(final Object model) {
		// Accepts every model, but buildLoadData casts it to VfsPath, so only VfsPath models
		// should reach this loader.
		return true;
	}
	
	
	public static final class Factory implements ModelLoaderFactory<VfsPath, InputStream> {
		@Override
		public final ModelLoader<VfsPath, InputStream> build(final MultiModelLoaderFactory multiFactory) {
			return new FileModelLoader();
		}
		
		@Override
		public final void teardown() {
		}
	}
}
