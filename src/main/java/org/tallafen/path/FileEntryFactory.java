package org.tallafen.path;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.a.a.storage.CachedFileSystem;
import org.a.a.storage.FileSystem;

/**
 * Makes paths from strings and keeps the mount table: the root "/" is served by
 * {@link CachedFileSystem}, and a file system opened at a path serves that path and everything
 * below it until it is closed.
 */
public final class FileEntryFactory {

    /** A file system and the path it is mounted at. */
    public static final class ProviderBinding {
        public final FileSystem provider;
        public final VfsPath root;

        ProviderBinding(FileSystem provider, VfsPath root) {
            this.provider = provider;
            this.root = root;
        }
    }

    /**
     * The root's null parent is what ends the upward walk in bind.
     */
    private static final VfsPath ROOT = new VfsPath("/", null);
    private static final ProviderBinding ROOT_BINDING = new ProviderBinding(CachedFileSystem.INSTANCE, ROOT);
    private static final Map<VfsPath, ProviderBinding> mounts = new ConcurrentHashMap<>();

    private FileEntryFactory() {
    }

    public static VfsPath getRootPath() {
        return ROOT;
    }

    public static VfsPath fromPath(String path) {
        return ROOT.resolve(path);
    }

    public static VfsPath fromUri(URI uri) {
        return fromPath(uri.getPath());
    }

    /** The mount of the nearest mounted ancestor of the path (or the path itself), else the root's. */
    public static ProviderBinding bind(VfsPath path) {
        // With nothing mounted, the walk is skipped and every path resolves to the root binding.
        if (!mounts.isEmpty()) {
            // Walking up from the path itself means the deepest mount wins, so a mount nested
            // inside another mount takes over below its own point.
            for (VfsPath p = path; p != null; p = p.parent) {
                ProviderBinding binding = mounts.get(p);
                if (binding != null) return binding;
            }
        }
        return ROOT_BINDING;
    }

    public static FileSystem getFileSystem(VfsPath path) {
        return bind(path).provider;
    }

    /** Names of the mount points right below the directory; a new set each call. */
    public static Set<String> childNames(VfsPath dir) {
        Set<String> names = new HashSet<>();
        // Iterating a ConcurrentHashMap key set does not throw while other threads mount or
        // unmount. It may or may not see those changes.
        for (VfsPath mountPoint : mounts.keySet()) {
            // The root's parent is null and never matches, so only direct children are named,
            // never deeper mounts.
            if (dir.equals(mountPoint.parent)) names.add(mountPoint.name);
        }
        return names;
    }

    /** Mounts the file system at the path; closing the result unmounts it. */
    public static Closeable mount(VfsPath mountPoint, FileSystem fs) throws IOException {
        ProviderBinding binding = new ProviderBinding(fs, mountPoint);
        // putIfAbsent makes a second mount at the same path fail and leaves the first binding in
        // place.
        if (mounts.putIfAbsent(mountPoint, binding) != null) {
            throw new IOException("Already mounted: " + mountPoint);
        }
        // Removing only this exact binding makes a repeated close, or a close after a remount at
        // the same path, leave any newer mount alone.
        return () -> mounts.remove(mountPoint, binding);
    }
}
