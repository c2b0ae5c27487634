/*
 * Provides the local file system through a shared backend object and keeps the results of lstat
 * lookups in an LRU cache of FileNode objects keyed by VfsPath. Queries for size, time, type, stat
 * and link target go through lookupNode, which fills the cache on a miss via loadNode. Calls that
 * change a path (chmod, rename, delete, opening for output) evict its entry so the next query
 * re-stats it, and list fills the cache for every child it returns. Each backend call borrows a
 * FileBackend with getInstance and hands it back with putInstance in a finally block; the tracked
 * stream classes keep theirs until they are closed.
 */
package org.a.a.storage;

import android.util.LruCache;

import bridetro.FileBackend;
import bridetro.FileEntry;
import bridetro.system.Os;
import bridetro.system.StructStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/**
 * File system handler that caches looked-up file entries in an LRU cache.
 */
public final class CachedFileSystem implements FileSystem {

    /**
     * One shared instance; the private constructor means every caller goes through this object and
     * shares its node cache.
     */
    public static final CachedFileSystem INSTANCE = new CachedFileSystem();

    /** LRU cache of looked-up file nodes. */
    private final LruCache<VfsPath, FileNode> nodeCache = new LruCache<>(500);


    /**
     * Constructs a new <tt>CachedFileSystem</tt> instance.
     */
    private CachedFileSystem() {
        super();
    }


    /**
     * Returns the cached node, or stats the path and caches the result; null means the path could
     * not be stat'ed.
     */
    private FileNode lookupNode(final VfsPath path) {
        FileNode node = nodeCache.get(path);
        if (node == null) {
            node = loadNode(path);
            // A miss is not cached, so a path created after a failed lookup is found on the next
            // call.
            if (node == null) {
                // Do not cache non-existing entry
            } else {
                nodeCache.put(path, node);
            }
        }
        return node;
    }

    /**
     * Builds a node from lstat, which describes a symbolic link itself rather than what it points
     * to; returns null when lstat gives no entry or throws.
     */
    private static FileNode loadNode(final VfsPath path) {
        final FileBackend fileBackend = FileBackend.getInstance();
        try {
            final FileEntry fileEntry = fileBackend.lstat(path.buildPath());
            if (fileEntry == null) {
                return null;
            }

            final FileNode node = new FileNode(fileEntry);
            // For a link, stat follows it and the followed entry is kept in linkTarget; isFile and
            // isDirectory prefer it over the link's own entry.
            if (Os.S_ISLNK(fileEntry.stat.st_mode)) {
                try {
                    // A broken link leaves linkTarget null, so isFile and isDirectory both return
                    // false for it, since its own mode is a link.
                    node.linkTarget = fileBackend.stat(path.buildPath());
                } catch (IOException e) {
                    // A link whose target is missing keeps its own entry.
                }
            }
            return node;
        } catch (IOException e) {
            return null;
        } finally {
            // The borrowed backend is handed back on every exit, including the early null return
            // and the exception path.
            FileBackend.putInstance(fileBackend);
        }
    }


    /**
     * Checks the java.io.File directly without consulting the cache; throws FileNotFoundException
     * unless the path is both readable and writable.
     */
    @Override
    @SuppressWarnings("resource")
    public File getWritableFile(final VfsPath base, final VfsPath path) throws FileNotFoundException {
        // Require read and write access
        final File file = new File(path.getPath());
        if (file.canRead() && file.canWrite()) {
            return file;
        } else {
            throw new FileNotFoundException(path.getPath());
        }
    }


    @Override
    public boolean isReadOnly() {
        return false;
    }

    /**
     * On success the cached node is dropped so the next query sees the new mode; a false result
     * from chmod leaves the cache as it was.
     */
    public boolean changeMode(final VfsPath base, final VfsPath path, final int newMode) throws IOException {
        final FileBackend fileBackend = FileBackend.getInstance();
        try {
            if (!fileBackend.chmod(path.buildPath(), newMode)) {
                return false;
            }
            nodeCache.remove(path);
        } finally {
            FileBackend.putInstance(fileBackend);
        }
        return true;
    }

    @Override
    public boolean rename(final VfsPath base, final VfsPath from, final VfsPath to) {
        // Paths that map to different file system objects are refused here; the identity
        // comparison needs the same instance for both.
        if (FileEntryFactory.getFileSystem(from) != FileEntryFactory.getFileSystem(to)) {
            // Cross file system rename
            return false;
        }
        // exists asks the backend directly, so a stale cache entry cannot hide an existing target.
        if (exists(base, to)) {
            // Already exists
            return false;
        }

        final FileBackend fileBackend = FileBackend.getInstance();
        try {
            if (!fileBackend.rename(from.buildPath(), to.buildPath())) {
                return false;
            }
            // Only the old path is evicted, so later lookups of it re-stat and find it gone.
            nodeCache.remove(from);
        } finally {
            FileBackend.putInstance(fileBackend);
        }
        return true;
    }


    /**
     * {@inheritDoc}
     * <p>
     * File is retrieved via plain <code>java.io</code> File.
     */
    @Override
    @SuppressWarnings("resource")
    public File getLocalFile(final VfsPath base, final VfsPath path) {
        // No existence or permission check; the file object may point at nothing.
        return new File(path.getPath());
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean copy(final VfsPath base, final VfsPath from, final VfsPath to) {
        // Not implemented
        return false;
    }

    @Override
    public InputStream openStream(final VfsPath base, final VfsPath path) throws IOException {
        return openInput(base, path);
    }

    @Override
    public Object getArchiveOptions() {
        return null;
    }

    @Override
    public void close() {
    }


    /**
     * {@inheritDoc}
     * <p>
     * Attempts to open a <tt>FileInputStream</tt> and resorts to {@link TrackedInputStream} upon failure.
     */
    @Override
    public InputStream openInput(final VfsPath base, final VfsPath path) throws IOException {
        // The cache lookup doubles as an existence check; a missing path is reported by its name.
        if (null == lookupNode(path)) {
            throw new FileNotFoundException(path.name);
        }

        final File file = new File(path.getPath());
        // A plain FileInputStream is preferred; FileNotFoundException is an IOException, so an
        // open failure falls through to the backend stream.
        if (file.canRead()) {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                // Ignore
            }
        }

        // The backend is kept by the returned stream until it is closed.
        return new TrackedInputStream(path);
    }

    @Override
    public boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    public OutputStream openOutput(final VfsPath base, final VfsPath path) throws IOException {
        // Same fallback as openInput: a FileOutputStream is tried first, then the backend.
        // The new content changes the file's size and time.
        nodeCache.remove(path);
        // Eviction happens before opening, so even a failed open leaves no stale size or time in
        // the cache.
        try {
            return new FileOutputStream(path.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after FileOutputStream fails; the backend's own writer is tried next.
        return new TrackedOutputStream(path);
    }


    @Override
    public boolean delete(final VfsPath base, final VfsPath path) {
        final FileBackend fileBackend = FileBackend.getInstance();
        try {
            if (!fileBackend.delete(path.buildPath())) {
                return false;
            }
            // Eviction only follows a successful delete; a failed delete leaves the cached node in
            // place.
            nodeCache.remove(path);
        } finally {
            FileBackend.putInstance(fileBackend);
        }
        return true;
    }

    @Override
    public long getSize(final VfsPath base, final VfsPath path) {
        final FileNode node = lookupNode(path);
        // Size comes from lstat, so for a symbolic link it is the link's own size, not the
        // target's; a missing path gives 0.
        return node == null ? 0L : node.entry.stat.st_size;
    }

    @Override
    public long getModified(final VfsPath base, final VfsPath path) {
        final FileNode node = lookupNode(path);
        // st_mtime is in seconds and is scaled to milliseconds: 1500 s becomes 1,500,000 ms. A
        // missing path gives 0.
        return node == null ? 0L : node.entry.stat.st_mtime * 1000L;
    }

    @Override
    public boolean exists(final VfsPath base, final VfsPath path) {
        // Skips the cache, so a path deleted elsewhere is reported correctly here even while its
        // node is cached.
        final FileBackend fileBackend = FileBackend.getInstance();
        try {
            return fileBackend.exists(path.buildPath());
        } catch (IOException e) {
            return false;
        } finally {
            FileBackend.putInstance(fileBackend);
        }
    }

    @Override
    public boolean isFile(final VfsPath base, final VfsPath path) {
        final FileNode node = lookupNode(path);
        if (node != null) {
            // The followed entry wins when present, so a link to a regular file counts as a file.
            FileEntry fileEntry = node.linkTarget;
            if (fileEntry == null) {
                fileEntry = node.entry;
            }
            return Os.S_ISREG(fileEntry.stat.st_mode);
        }
        return false;
    }

    @Override
    public boolean isDirectory(final VfsPath base, final VfsPath path) {
        final FileNode node = lookupNode(path);
        if (node != null) {
            FileEntry fileEntry = node.linkTarget;
            if (fileEntry == null) {
                fileEntry = node.entry;
            }
            // Same rule as isFile: a link to a directory counts as a directory.
            return Os.S_ISDIR(fileEntry.stat.st_mode);
        }
        return false;
    }

    @Override
    public List<String> list(final VfsPath base, final VfsPath path) {
        final FileBackend fileBackend = FileBackend.getInstance();
        try {
            // Listing fills the cache with every child, so later per-child queries need no further
            // lookups.
            final List<FileEntry> fileEntries = fileBackend.listFiles(path.buildPath());

            // Record children in cache
            final List<String> names = new ArrayList<String>(fileEntries.size());
            for (final FileEntry fileEntry : fileEntries) {
                final String name = fileEntry.name;

                // The self and parent entries are left out of both the cache and the returned
                // names.
                if (!".".equals(name) && !"..".equals(name)) {
                    final VfsPath childPath = path.resolve(name);
                    final FileNode node = new FileNode(fileEntry);
                    if (Os.S_ISLNK(fileEntry.stat.st_mode)) {
                        try {
                            // As in loadNode, a broken link keeps only its own entry.
                            node.linkTarget = fileBackend.stat(childPath.getPath());
                        } catch (IOException e) {
                            // Ignore
                        }
                    }
                    nodeCache.put(childPath, node);

                    // Names keep the order the backend returned them in.
                    names.add(name);
                }
            }
            return names;
        } finally {
            FileBackend.putInstance(fileBackend);
        }
    }

    @Override
    public boolean commit(final VfsPath base, final VfsPath path) {
        return false;
    }

    @Override
    public StructStat getStat(final VfsPath base, final VfsPath path) {
        final FileNode node = lookupNode(path);
        // Returns the lstat result, so for a link this describes the link itself.
        return node == null ? null : node.entry.stat;
    }

    @Override
    public boolean createFile(final VfsPath base, final VfsPath path) throws IOException {
        // The cache is not touched; since misses are never cached, the new file is found on the
        // next lookup.
        final FileBackend fileBackend = FileBackend.getInstance();
        try {
            return fileBackend.createFile(path.buildPath());
        } finally {
            FileBackend.putInstance(fileBackend);
        }
    }

    @Override
    public boolean makeDirectory(final VfsPath base, final VfsPath path) {
        final FileBackend fileBackend = FileBackend.getInstance();
        try {
            return fileBackend.mkdirs(path.buildPath());
        } finally {
            FileBackend.putInstance(fileBackend);
        }
    }

    @Override
    public String getLinkTarget(final VfsPath base, final VfsPath path) {
        final FileNode node = lookupNode(path);
        // Read from the lstat entry of the path; null when the path cannot be stat'ed.
        return node == null ? null : node.entry.link;
    }


    /** Cached file node */
    static final class FileNode {
        /**
         * lstat result for the path itself; never replaced after construction.
         */
        final FileEntry entry;
        /**
         * Entry reached by following a symbolic link, or null when the path is not a link or its
         * target could not be stat'ed.
         */
        FileEntry linkTarget;

        /**
         * Constructs a new <tt>FileNode</tt> instance.
         *
         * @param entry The external file entry
         */
        FileNode(final FileEntry entry) {
            super();
            this.entry = entry;
        }

        @Override
        public String toString() {
            // Only the entry is shown; linkTarget is left out.
            return FileNode.class.getSimpleName() + "{, entry=" + entry + "}";
        }
    }


    /** Tracks a <tt>InputStream</tt> instance */
    final class TrackedInputStream extends InputStream {

        /**
         * Borrowed at construction and handed back by close.
         */
        private final FileBackend backend;
        private final InputStream stream;
        /**
         * Set before the stream is closed so a second close, including the one from finalize,
         * returns at once.
         */
        private volatile boolean closed;


        /** Constructs a new Tracked<tt>InputStream</tt> instance */
        TrackedInputStream(final VfsPath path) throws IOException {
            super();
            backend = FileBackend.getInstance();
            stream = backend.openRead(path.getPath());
        }


        @Override
        public void close() throws IOException {
            if (closed) {
                return;
            }

            closed = true;
            try {
                stream.close();
            } finally {
                // The backend goes back even when closing the underlying stream throws.
                FileBackend.putInstance(backend);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            // Closes the stream if the caller never did, so its backend is still returned.
            close();
        }


        @Override
        public int read() throws IOException {
            return stream.read();
        }

        @Override
        public int read(final byte[] b) throws IOException {
            return stream.read(b);
        }

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException {
            return stream.read(b, off, len);
        }

    }


    /** Tracks a <tt>OutputStream</tt> instance */
    final class TrackedOutputStream extends OutputStream {

        private final FileBackend backend;
        private final OutputStream stream;
        /**
         * Same once-only close rule as TrackedInputStream.
         */
        private volatile boolean closed;


        /** Constructs a new <tt>TrackedOutputStream</tt> instance */
        TrackedOutputStream(final VfsPath path) throws IOException {
            super();
            backend = FileBackend.getInstance();
            stream = backend.openWrite(path.getPath());
        }


        @Override
        public void close() throws IOException {
            if (closed) {
                return;
            }

            closed = true;
            try {
                stream.close();
            } finally {
                FileBackend.putInstance(backend);
            }
        }


        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            close();
        }


        @Override
        public void write(final int b) throws IOException {
            stream.write(b);
        }

        @Override
        public void write(final byte[] b) throws IOException {
            // Sends the whole array through the three-argument write of the backend stream.
            stream.write(b, 0, b.length);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            stream.write(b, off, len);
        }

    }

}
