package app.glide;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.util.FileTypes;
import app.util.IconLoader;
import app.util.ImageUtils;
import mao.filebrowses.settings.AppSettings;
import mao.filebrowses.ui.BaseApp;
import mao.archive.tree.ArchiveTree;
import org.tallafen.path.VfsPath;

/**
 * {@link com.bumptech.glide.load.data.DataFetcher} for files pointed by a {@link VfsPath}:
 * for an APK file it returns an InputStream of its icon,
 * for an image file an InputStream of the original image.
 * Directories and other files give no data.
 */
public final class FileStreamFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream> {
	private final VfsPath file;
	private InputStream stream;
	
	
	FileStreamFetcher(final VfsPath file) {
		this.file = file;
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
		// Reset so that cleanup() never closes a stream from an earlier load.
		stream = null;
		if(file == null) {
			callback.onDataReady(null);
			return;
		}
		if(file.isDirectory()) {
			callback.onDataReady(stream);
			return;
		}
		
		try {
			final String name = file.name;
			
			if(FileTypes.isApk(name)) {
				final File physicalFile;
				
				// With loadApkIcon off, APKs inside archives are skipped rather than extracted.
				if(AppSettings.loadApkIcon) {
					physicalFile = file.toRealFile();
				} else {
					if(ArchiveTree.isArchive(file)) {
						physicalFile = null;
					} else {
						physicalFile = file.toRealFile();
					}
				}
				
				if(physicalFile != null) {
					final Drawable icon = IconLoader.getApkIcon(BaseApp.getInstance(), physicalFile);
					if(icon != null) {
						stream = ImageUtils.toInputStream(ImageUtils.toBitmap(icon));
					}
				}
			} else if(FileTypes.isImage(name)) {
				// Images on local paths are always read; remote ones only when
				// thumbnailsFromNetwork is on.
				if(!file.isRemote()) {
					stream = file.openRawStream();
				} else if(AppSettings.thumbnailsFromNetwork) {
					stream = file.openRawStream();
				}
			}
		}
		catch(final IOException e) {
			// Errors go to the callback, and the stream-delivery step after it is skipped.
			callback.onLoadFailed(e);
			return;
		}
		
		// A null stream here means no data for this file type.
		callback.onDataReady(stream);
	}
	
	@Override
	public final void cleanup() {
		// Called by Glide when it is done with the data; a failure on close is ignored.
		if(stream != null) {
			try {
				stream.close();
			}
			catch(final IOException ignored) {
			}
		}
	}
	
	
	@Override
	public final void cancel() {
	}
	
	
	@Override
	public final com.bumptech.glide.load.DataSource getDataSource() {
		// Remote paths count as REMOTE, which affects how Glide caches them.
		return file.isRemote() ? com.bumptech.glide.load.DataSource.REMOTE : com.bumptech.glide.load.DataSource.LOCAL;
	}
}
