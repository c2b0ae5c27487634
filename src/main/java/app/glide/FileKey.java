package app.glide;

import java.security.MessageDigest;

import org.tallafen.path.VfsPath;

/**
 * Cache key of a {@link VfsPath}, built from its path.
 */
public final class FileKey implements com.bumptech.glide.load.Key {
	private final VfsPath file;
	
	
	public FileKey(final VfsPath file) {
		this.file = file;
	}
	
	
	@Override
	public final void updateDiskCacheKey(final MessageDigest messageDigest) {
		// The path is hashed with the key charset CHARSET from the base class, so keys stay the same
		// across runs.
		messageDigest.update(file.buildPath().getBytes(CHARSET));
	}
	
	@Override
	public final boolean equals(final Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		
		final FileKey other = (FileKey)o;
		// Equality follows isSamePath, but hashCode uses VfsPath.hashCode; the two must agree for
		// the memory cache to work.
		return file.isSamePath(other.file);
	}
	
	@Override
	public final int hashCode() {
		return file.hashCode();
	}
}
