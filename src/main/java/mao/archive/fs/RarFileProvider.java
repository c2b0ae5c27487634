/*
 * Exposes the entries of a RAR archive as a read-only file system addressed by pairs of VfsPath
 * values. The constructor lists the archive once through the password callback and builds a tree
 * of RarNode objects: directory nodes carry a child map, and file nodes carry their RarEntry.
 * Lookups resolve a path relative to the common path by walking that tree from the root. File
 * contents come either from extracting a whole entry into a temp file, which the node then
 * remembers, or from streaming extraction through a pipe fed by a pool thread. Every method that
 * would change the archive refuses, and close only releases the temp factory.
 */
package mao.archive.fs;

import android.os.AsyncTask;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mao.archive.unrar.PasswordCallback;
import mao.archive.unrar.RarEntry;
import mao.archive.unrar.RarFile;
import mao.archive.unrar.UnrarCallback;

import org.tallafen.path.IoUtils;
import org.tallafen.path.TempFileFactory;
import org.tallafen.path.VfsPath;
import org.a.a.storage.FileSystem;
import org.tallafen.path.util.PathSplitter;

public class RarFileProvider implements FileSystem {

    public static final String TAG = "mao.f.a.d";

    /**
     * Read only for the modification time reported for directories.
     */
    private final File archiveFile;
    /**
     * Hands out the temp files that extracted entries are written to, and is closed by close.
     */
    private final TempFileFactory tempFactory;
    private final RarFile rarFile;
    private final ArchiveOptions options;
    /**
     * Shared by the listing in buildTree and by every extraction.
     */
    private PasswordCallback passwordCallback;

    /**
     * Set once at the end of the constructor; every lookup starts here.
     */
    private RarNode root;

    /**
     * The options and the callback must exist before buildTree runs, because listing an encrypted
     * archive may already ask for the password.
     */
    public RarFileProvider(File archiveFile, TempFileFactory tempFactory, final PasswordSource passwordSource) throws IOException {
        this.archiveFile = archiveFile;
        this.tempFactory = tempFactory;
        rarFile = new RarFile(archiveFile);
        // Holds the password state of the read-only archive.
        this.options = new ArchiveOptions(null, true) {
        };
        options.passwordSource = passwordSource;
        // Supplies the password when decryption needs it. Without a stored password the password
        // source is asked on every request, and otherwise the stored password is returned.
        passwordCallback = new PasswordCallback() {
            @Override
            public String needPassword() {
                if (RarFileProvider.this.options.needsPasswordPrompt()) {
                    return RarFileProvider.this.options.passwordSource.getPassword();
                } else {
                    return RarFileProvider.this.options.password;
                }
            }
        };
        buildTree();
    }

    /**
     * Splits each entry name into components and walks or creates one node per component. For
     * example, the entry "a/b/c.txt" yields directory nodes "a" and "b" with no entry, and a file
     * node "c.txt" holding the entry. Directories are therefore implied by file names even when
     * the archive has no directory entry for them.
     */
    private void buildTree() {
        Iterable<RarEntry> entries = rarFile.getEntries(passwordCallback);
        RarNode filesystem = new RarNode(new HashMap<String, RarNode>(), "", null);
        for (RarEntry e : entries) {
            String name = e.getName();
            boolean isDirectory = e.isDirectory();
            // Traverse/create directory tree
            RarNode parent = filesystem;
            Iterator<String> it = PathSplitter.split(name).iterator();
            while (it.hasNext()) {
                String nameItem = it.next();
                // A "." or ".." component ends the walk for this entry. The rest of its name is
                // dropped, but nodes already created stay in the tree.
                if (PathSplitter.isCurrentDir(nameItem) || PathSplitter.isParentDir(nameItem))
                    break;
                Map<String, RarNode> children = parent.children;
                // A file node has no child map, so a name passing below an existing file, such as
                // "x/y" after the file "x", adds nothing.
                if (children == null)
                    break;
                RarNode node = children.get(nameItem);
                // The first entry for a name wins. A later duplicate, or a directory entry for a
                // node already implied, leaves the existing node unchanged.
                if (node == null) {
                    // A component becomes a directory when more components follow or the entry is
                    // marked as a directory. Directory nodes get no entry, which is how isFile and
                    // isDirectory tell them apart.
                    if (it.hasNext() || isDirectory)
                        node = new RarNode(new HashMap<String, RarNode>(), nameItem, null);
                    else
                        node = new RarNode(null, nameItem, e);
                    children.put(nameItem, node);
                }
                parent = node;
            }
        }
        // The tree is published only once it is complete.
        root = filesystem;
    }

    private RarNode findNode(VfsPath commonPath, VfsPath path) {
        return root.findChild(commonPath, path);
    }

    @Override
    public File getWritableFile(VfsPath commonPath, VfsPath path) throws IOException {
        // Yields null when any component of the path is missing.
        RarNode node = root.findChild(commonPath, path);
        if (node == null)
            throw new FileNotFoundException(path.getPath());
        else if (node.entry == null)
            throw new IOException("Can't get a directory!");
        // The first read without the lock is the fast path, and the volatile field makes a
        // finished extraction visible to it. The check is repeated under the node's lock so that
        // concurrent callers extract each node at most once. An existing cache is returned here
        // without checking that it is still on disk.
        File cachedFile = node.cachedFile;
        if (cachedFile != null)
            return cachedFile;
        synchronized (node) {
            cachedFile = node.cachedFile;
            if (cachedFile != null)
                return cachedFile;
            // The temp file is named by the path relative to the common path, so the temp layout
            // mirrors the archive tree.
            String relativePath = path.relativePathFrom(commonPath);
            File localFile = tempFactory.getFile(relativePath);
            localFile.getParentFile().mkdirs();
            localFile.createNewFile();

            // The stream is closed before the file is recorded. If extraction throws, cachedFile
            // stays null and a later call extracts again.
            try (final OutputStream out = new FileOutputStream(localFile)) {
                rarFile.extract(node.entry.getName(), new UnrarCallback() {

                    @Override
                    public String needPassword() {
                        if (RarFileProvider.this.passwordCallback != null)
                            return RarFileProvider.this.passwordCallback.needPassword();
                        return null;
                    }

                    @Override
                    public boolean processData(byte[] data, int off, int len) {
                        try {
                            out.write(data, off, len);
                        } catch (IOException e) {
                            // A failed write is reported to the extractor by returning false
                            // rather than by propagating the exception.
                            return false;
                        }
                        return true;
                    }
                });
            }

            // The file is recorded only after a successful extraction and close, so the fast path
            // never hands out a file that is still being written.
            node.cachedFile = localFile;
            return localFile;
        }
    }

    @Override
    public synchronized boolean copy(VfsPath commonPath, VfsPath source, VfsPath target) {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * Callers change the password through this object, and the password callback reads it on each
     * request.
     */
    @Override
    public Object getArchiveOptions() {
        return options;
    }

    @Override
    public void close() {
        // Closing the temp factory is the only cleanup done here.
        IoUtils.closeQuietly(tempFactory);
    }

    @Override
    public InputStream openStream(VfsPath commonPath, VfsPath path) throws IOException {
        return openInput(commonPath, path);
    }

    /**
     * Returns a stream over the cached temp copy when one exists. Otherwise it returns a pipe fed
     * by background extraction. The streamed data is not cached, so each call without a cache
     * extracts the entry again.
     */
    @Override
    public InputStream openInput(VfsPath commonPath, VfsPath path) throws IOException {
        final RarNode node = findNode(commonPath, path);
        if (node == null) {
            throw new FileNotFoundException(path.getPath());
        } else if (node.entry == null) {
            throw new IOException("Can't get a directory!");
        }

        // Reuse the extracted copy while it still exists.
        File cachedFile = node.cachedFile;
        // The exists check sends a temp copy that was deleted from disk down the streaming path
        // instead.
        if (cachedFile != null && cachedFile.exists()) {
            return new FileInputStream(cachedFile);
        }
        // Locking the node serialises this method with getWritableFile extracting into the same
        // node.
        synchronized (node) {
            cachedFile = node.cachedFile;
            if (cachedFile != null && cachedFile.exists()) {
                return new FileInputStream(cachedFile);
            }
            final RarEntry entry = node.entry;
            // A one-element array lets the worker thread hand its exception to the reading side.
            final IOException[] failure = new IOException[1];
            // The writer blocks once 65536 unread bytes are buffered, so extraction runs at the
            // reader's pace.
            final PipedInputStream pipeIn = new PipedInputStream(65536) {
                @Override
                public synchronized int read() throws IOException {
                    int b = super.read();
                    // The failure is checked only at end of stream, so all data piped before the
                    // error is delivered first.
                    if (b == -1 && failure[0] != null) throw failure[0];
                    return b;
                }
            };
            final PipedOutputStream pipeOut = new PipedOutputStream(pipeIn);
            // Runs on AsyncTask's shared pool, so this method returns the pipe without waiting for
            // extraction.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Closing pipeOut at the end signals end of stream to the reader. A failure is
                    // recorded first, so the reader gets it in place of the end of stream.
                    try {
                        rarFile.extract(entry.getName(), new UnrarCallback() {
                            @Override
                            public String needPassword() {
                                return RarFileProvider.this.passwordCallback != null
                                        ? RarFileProvider.this.passwordCallback.needPassword()
                                        : null;
                            }

                            @Override
                            public boolean processData(byte[] data, int off, int len) {
                                try {
                                    pipeOut.write(data, off, len);
                                } catch (IOException e) {
                                    // Writing fails once the reader has closed pipeIn, and false
                                    // is then returned to the extractor.
                                    return false;
                                }
                                return true;
                            }
                        });
                    } catch (IOException e) {
                        // Only exceptions thrown by extract are recorded. The assignment happens
                        // before the finally block closes the pipe.
                        failure[0] = e;
                    } finally {
                        IoUtils.closeQuietly(pipeOut);
                    }
                }
            });
            // Returned at once; reads block until the worker has written data or closed the pipe.
            return pipeIn;
        }
    }

    @Override
    public OutputStream openOutput(VfsPath commonPath, VfsPath path) throws IOException {
        throw new IOException("Can't write!");
    }

    @Override
    public boolean changeMode(VfsPath commonPath, VfsPath path, int mode) {
        return false;
    }

    @Override
    public boolean rename(VfsPath commonPath, VfsPath path, VfsPath newName) {
        return false;
    }

    @Override
    public boolean delete(VfsPath commonPath, VfsPath path) {
        return false;
    }

    /**
     * Directories and missing paths report 0; files report the entry's size.
     */
    @Override
    public long getSize(VfsPath commonPath, VfsPath path) {
        RarNode node = findNode(commonPath, path);
        if (node == null)
            return 0;
        RarEntry entry = node.entry;
        if (entry == null)
            return 0;
        return entry.getSize();
    }

    /**
     * Directories have no entry, so they report the archive file's own modification time. Missing
     * paths report 0.
     */
    @Override
    public long getModified(VfsPath commonPath, VfsPath path) {
        RarNode node = findNode(commonPath, path);
        if (node == null)
            return 0;
        RarEntry entry = node.entry;
        if (entry == null)
            return archiveFile.lastModified();
        return entry.getTime();
    }

    @Override
    public boolean commit(VfsPath commonPath, VfsPath path) {
        return false;
    }

    @Override
    public boolean exists(VfsPath commonPath, VfsPath path) {
        return findNode(commonPath, path) != null;
    }

    @Override
    public boolean isFile(VfsPath commonPath, VfsPath path) {
        RarNode node = findNode(commonPath, path);
        return node != null && node.entry != null;
    }

    @Override
    public boolean isDirectory(VfsPath commonPath, VfsPath path) {
        RarNode node = findNode(commonPath, path);
        return node != null && node.entry == null;
    }

    @Override
    public StructStat getStat(VfsPath commonPath, VfsPath path) {
        return null;
    }

    @Override
    public boolean createFile(VfsPath commonPath, VfsPath path) {
        return false;
    }

    @Override
    public boolean makeDirectory(VfsPath commonPath, VfsPath path) {
        return false;
    }

    /**
     * Names come back in HashMap order, unsorted. Files and missing paths give an empty list.
     */
    @Override
    public List<String> list(VfsPath commonPath, VfsPath path) {
        RarNode node = findNode(commonPath, path);
        if (node == null)
            return Collections.emptyList();
        Map<String, RarNode> children = node.children;
        if (children == null)
            return Collections.emptyList();
        Collection<RarNode> nodes = children.values();
        List<String> names = new ArrayList<>(nodes.size());
        for (RarNode rarNode : nodes) {
            names.add(rarNode.name);
        }
        return names;
    }

    @Override
    public String getLinkTarget(VfsPath commonPath, VfsPath path) {
        return null;
    }

    /**
     * Asking for a local file therefore forces extraction into a temp file.
     */
    @Override
    public File getLocalFile(VfsPath commonPath, VfsPath path) throws IOException {
        return getWritableFile(commonPath, path);
    }

    /**
     * Only directory nodes, including the root, have a non-null child map, and only file nodes
     * have an entry.
     */
    static final class RarNode {
        private final Map<String, RarNode> children;
        private final String name;
        private final RarEntry entry;

        /**
         * Volatile so that the unlocked first check in getWritableFile sees a file recorded by
         * another thread.
         */
        private volatile File cachedFile;

        private RarNode(Map<String, RarNode> children, String name, RarEntry entry) {
            this.children = children;
            this.name = name;
            this.entry = entry;
        }

        /**
         * Recurses up through the parents of childPath until it equals parentPath, then descends
         * by name. For parentPath "/x" and childPath "/x/a/b", the innermost call returns this
         * node, then child "a" is looked up, then "b". Null results from a missing component
         * propagate up.
         */
        final RarNode findChild(VfsPath parentPath, VfsPath childPath) {
            if (parentPath.isSamePath(childPath)) return this;
            RarNode parent = findChild(parentPath, childPath.getParent());
            if (parent == null) return null;
            Map<String, RarNode> children = parent.children;
            return children == null ? null : children.get(childPath.getName());
        }
    }
}
