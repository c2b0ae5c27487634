/*
 * Presents a ZIP archive as a file system that can also be edited. Opening reads every entry into
 * a tree of ZipNode objects and into a name-to-entry map of the original entries. Reads come from
 * the archive or from a per-node temp copy. Writes, creations, renames and deletes change only the
 * tree and the temp copies and raise the modified flag in the options. On close, a writable
 * archive has its tree compared with the original entries: new or changed nodes are added, renamed
 * ones are renamed, and originals missing from the tree are removed, while a read-only archive is
 * discarded. Charset and password changes go through the options object from getArchiveOptions.
 */
package mao.archive.fs;

import android.text.TextUtils;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mao.archive.libzip.ZipEntry;
import mao.archive.libzip.ZipFile;

import org.tallafen.path.IoUtils;
import org.tallafen.path.TempFileFactory;
import org.tallafen.path.VfsPath;
import org.a.a.storage.FileSystem;
import org.tallafen.path.util.PathSplitter;

public final class ZipFileProvider implements FileSystem {

    private final File archiveFile;
    private final TempFileFactory tempFactory;
    private final ArchiveOptions options;

    /**
     * Replaced on each reopen, together with root and entriesByName.
     */
    private ZipFile zipFile;
    private ZipNode root;
    /**
     * Snapshot of the entries as opened. flushChanges compares the current tree against it to
     * decide what to rename, rewrite or remove.
     */
    private Map<String, ZipEntry> entriesByName;
    /**
     * Nodes whose temp copies may have been edited. It is a concurrent set because
     * getArchiveOptions iterates it while other threads add to it.
     */
    private final Set<ZipNode> openedNodes = Collections.newSetFromMap(new ConcurrentHashMap<ZipNode, Boolean>());

    /**
     * The options are built before reopen, because open reads options.password.
     */
    public ZipFileProvider(File file, String charset, TempFileFactory tempFactory, boolean readOnly, final PasswordSource passwordSource) throws IOException {
        this.archiveFile = file;
        this.tempFactory = tempFactory;
        // The options object doubles as a control channel: setCharset reopens the archive with the
        // given charset, and setPassword updates the default password used for rewrites.
        this.options = new ArchiveOptions(charset, readOnly) {
            @Override
            public void setCharset(String charset) {
                try {
                    // Reopen comes first, so the stored charset changes only if the archive opened.
                    // Failures are silently dropped.
                    ZipFileProvider.this.reopen(charset);
                    super.setCharset(charset);
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public void setPassword(String password) {
                super.setPassword(password);
                if (ZipFileProvider.this.zipFile != null)
                    ZipFileProvider.this.zipFile.setDefaultPassword(password);
            }
        };
        options.passwordSource = passwordSource;

        reopen(charset);
    }

    private void reopen(String charset) throws IOException {
        open(archiveFile, charset, tempFactory);
    }

    /**
     * New objects are built in locals and assigned to the fields only at the end, so a ZipFile
     * constructor failure leaves the previous state in place. Unflushed edits held in the old tree
     * are no longer reachable after a reopen.
     */
    private synchronized void open(File file, String charset, TempFileFactory factory) throws IOException {
        ZipFile zipFile = new ZipFile(file, charset);
        // A reopen keeps the default password set through the options.
        zipFile.setDefaultPassword(options.password);
        Map<String, ZipEntry> entriesByName = new HashMap<String, ZipEntry>();
        ZipNode root = new ZipNode(null, new HashMap<String, ZipNode>(), "", null);
        for (ZipEntry entry : zipFile.entries()) {
            insertEntry(root, entry);
            // Keyed by raw entry name; a later entry with the same name replaces the earlier one
            // in the map.
            entriesByName.put(entry.getName(), entry);
        }
        this.zipFile = zipFile;
        this.root = root;
        this.entriesByName = entriesByName;
    }

    @Override
    public boolean isReadOnly() {
        // When the read-only flag is set, close discards everything instead of flushing.
        return options.readOnly;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    private InputStream openEntryStream(ZipEntry entry) throws IOException {
        String password = options.password;
        // The password is asked for only for encrypted entries, so reading plain entries never
        // prompts.
        if (entry.isEncrypted() && options.needsPasswordPrompt()) {
            password = options.passwordSource.getPassword();
        }
        return zipFile.getInputStream(entry, password);
    }

    /*
     * Returns the deepest node reached for the entry, or null if nothing below the root was reached.
     */
    private static ZipNode insertEntry(ZipNode root, ZipEntry entry) {
        // Traverse/create directory tree
        ZipNode parent = root;
        ZipNode node;
        // Unlike the RAR tree, an explicit directory entry keeps its ZipEntry on its node, while
        // implied intermediate components get a null entry. For example, "a/b/c.txt" gives
        // entry-less directories "a" and "b" and a file "c.txt", whereas "d/" gives directory "d"
        // holding its entry. collectNodes relies on this difference.
        Iterator<String> it = PathSplitter.split(entry.getName()).iterator();
        while (it.hasNext()) {
            String nameItem = it.next();
            // A "." or ".." component ends the walk, and the node reached so far is still
            // returned.
            if (PathSplitter.isCurrentDir(nameItem) || PathSplitter.isParentDir(nameItem))
                break;
            Map<String, ZipNode> children = parent.children;
            // A name passing below a file node adds nothing and returns null.
            if (children == null)
                return null;
            node = children.get(nameItem);
            // Existing nodes are never replaced, so a "a/" entry listed after "a/b" leaves "a"
            // without an entry.
            if (node == null) {
                if (it.hasNext())
                    node = new ZipNode(parent, new HashMap<String, ZipNode>(), nameItem, null);
                else if (entry.isDirectory())
                    node = new ZipNode(parent, new HashMap<String, ZipNode>(), nameItem, entry);
                else
                    node = new ZipNode(parent, null, nameItem, entry);
                children.put(nameItem, node);
            }
            parent = node;
        }
        // A name made only of "." or ".." components reaches nothing below the root and returns
        // null.
        return parent == root ? null : parent;
    }

    /**
     * Creates only: it returns null when the path already exists, so createFile and makeDirectory
     * report false for existing paths. A directory gets a trailing "/" on its relative path. The
     * new ZipEntry is not in entriesByName, which is what makes flushChanges add it.
     */
    private ZipNode findOrCreateNode(VfsPath commonPath, VfsPath path, boolean dir) {
        if (findNode(commonPath, path) != null)
            return null;
        String entryName = dir ? path.relativePathFrom(commonPath) + "/" : path.relativePathFrom(commonPath);
        ZipEntry entry = new ZipEntry(entryName);

        ZipNode parent = insertEntry(root, entry);
        // The flag is raised only when a node was actually reached.
        if (parent != null)
            this.options.modified = true;
        return parent;
    }

    /**
     * Writes the tree back into the ZipFile. Nodes whose entry name is among the original entries
     * are renamed when their path changed, and their content is re-added from a newer temp copy.
     * Other nodes are added as directories or from their temp copy. Finally, original entries
     * whose nodes left the tree are removed. For example, renaming "a.txt" to "b.txt" keeps entry
     * "a.txt" on the node, so getPath differs and zipFile.rename runs. Deleting "c.txt" leaves its
     * entry out of actuals, so it is removed.
     */
    private synchronized void flushChanges() {
        ZipFile zipFile = this.zipFile;
        Map<String, ZipEntry> oldEntries = this.entriesByName;
        ZipNode root = this.root;

        List<ZipNode> newNodes = new ArrayList<ZipNode>();
        collectNodes(root, newNodes);

        Set<ZipEntry> actuals = new HashSet<ZipEntry>(newNodes.size());
        for (ZipNode node : newNodes) {
            ZipEntry entry = node.entry;
            actuals.add(entry);
            String name = entry.getName();
            if (oldEntries.containsKey(name)) {
                String newName = node.getPath();
                if (!newName.equals(name))
                    zipFile.rename(entry, newName);
                // Content is rewritten only when the temp copy is newer than its recorded baseline
                // time.
                if (node.isCacheStale()) {
                    File cachedFile = node.cachedFile;
                    if (cachedFile != null) {
                        int encryptedMethod = entry.getEncryptedMethod();
                        int compressionMethod = entry.getMethod();
                        // Without a default password the rewritten entry is stored unencrypted.
                        if (encryptedMethod == ZipFile.ZIP_EM_NONE || TextUtils.isEmpty(this.zipFile.getDefaultPassword())) {
                            encryptedMethod = ZipFile.ZIP_EM_NONE;
                            compressionMethod = entry.getMethod();
                        }
                        // Otherwise the entry's original encryption and compression methods are
                        // kept.
                        zipFile.addFile(newName, cachedFile, encryptedMethod, compressionMethod, 0);
                    }
                }
            } else {
                if (node.isDirectory()) {
                    zipFile.addDirectory(node.getPath());
                } else {
                    zipFile.addFile(node.getPath(), node.cachedFile);
                }
            }
        }
        // Removal runs after all additions and renames.
        for (ZipEntry entry : oldEntries.values()) {
            if (!actuals.contains(entry)) {
                zipFile.remove(entry);
            }
        }
    }

    /**
     * Depth-first; directory nodes without an entry, including the root, are skipped, but their
     * children are still visited. Every node collected therefore has a non-null entry.
     */
    private static void collectNodes(ZipNode parent, List<ZipNode> out) {
        if (parent.isDirectory()) {
            if (parent.entry != null)
                out.add(parent);
            for (ZipNode node : parent.children.values()) {
                collectNodes(node, out);
            }
        } else {
            out.add(parent);
        }
    }

    /**
     * The temp path mirrors the relative path in the archive. Parents are created first.
     * createNewFile leaves an already existing file in place.
     */
    private File createLocalFile(String relativePath) throws IOException {
        File localFile = tempFactory.getFile(relativePath);
        localFile.getParentFile().mkdirs();
        localFile.createNewFile();
        return localFile;
    }

    private ZipNode findNode(VfsPath commonPath, VfsPath path) {
        return root.findChild(commonPath, path);
    }

    private ZipNode requireNode(VfsPath commonPath, VfsPath path) throws FileNotFoundException {
        ZipNode node = root.findChild(commonPath, path);
        if (node == null)
            throw new FileNotFoundException(path.getPath());
        return node;
    }

    /**
     * Unlike the RAR provider, a temp copy missing from disk is re-created here. Writing happens
     * under the node's lock so that concurrent callers copy the entry once.
     */
    @Override
    public File getWritableFile(VfsPath commonPath, VfsPath path) throws IOException {
        ZipNode node = requireNode(commonPath, path);
        if (node.isDirectory())
            throw new IOException("Can't get zip directory!");
        File cachedFile = node.cachedFile;
        if (cachedFile != null && cachedFile.exists())
            return cachedFile;
        synchronized (node) {
            cachedFile = node.cachedFile;
            if (cachedFile != null && cachedFile.exists())
                return cachedFile;
            File localFile = createLocalFile(path.relativePathFrom(commonPath));
            // An invalid entry, such as one created by findOrCreateNode, yields an empty temp file
            // that is recorded as the cache with time 0, so edits to it are flushed on close.
            if (node.entry.isValid()) {
                InputStream in = openEntryStream(node.entry);
                OutputStream out = new FileOutputStream(localFile);
                try {
                    IoUtils.copy(in, out);
                    // The file's modification time right after copying is the baseline, so
                    // isCacheStale reports only later edits.
                    node.setCachedFile(localFile, localFile.lastModified());
                    // Registered so that getArchiveOptions checks it for edits.
                    openedNodes.add(node);
                } catch (IOException e) {
                    // A partial copy is deleted before rethrowing, so no truncated file is left as
                    // the cache. IoUtils.copy has closed both streams.
                    localFile.delete();
                    throw e;
                }
            } else {
                // This node is not added to openedNodes; it is flushed anyway because its entry is
                // not among the original entries.
                node.setCachedFile(localFile, 0);
            }
            return localFile;
        }
    }

    @Override
    public boolean copy(VfsPath commonPath, VfsPath source, VfsPath target) {
        return false;
    }

    @Override
    public boolean hasUnsavedChanges() {
        // A read-only archive never reports changes. Otherwise getArchiveOptions may first raise the
        // modified flag from stale temp copies.
        if (options.readOnly) {
            return false;
        }
        return ((ArchiveOptions) getArchiveOptions()).modified;
    }

    @Override
    public Object getArchiveOptions() {
        // The modified flag is sticky. The scan runs only until the first
        // modified temp copy is found.
        if (!options.readOnly && !options.modified) {
            for (ZipNode openedNode : openedNodes) {
                if (openedNode.isCacheStale()) {
                    options.modified = true;
                    break;
                }
            }
        }
        return options;
    }

    @Override
    public void close() {
        try {
            if (options.readOnly) {
                // A read-only close drops every pending change.
                zipFile.discard();
            } else {
                flushChanges();
            }
        } finally {
            // The finally block releases the archive and the temp files even when flushing throws,
            // and empties the shared collections.
            IoUtils.closeQuietly(zipFile);
            IoUtils.closeQuietly(tempFactory);
            entriesByName.clear();
            openedNodes.clear();
        }
    }

    @Override
    public InputStream openStream(VfsPath commonPath, VfsPath path) throws IOException {
        return openInput(commonPath, path);
    }

    @Override
    public InputStream openInput(VfsPath commonPath, VfsPath path) throws IOException {
        ZipNode node = requireNode(commonPath, path);
        if (node.isDirectory())
            throw new IOException(String.format("Not a file: '%s'", path.getPath()));
        // Here the cached file is used without an exists check, unlike getWritableFile. A deleted
        // temp copy makes FileInputStream throw.
        File cachedFile = node.cachedFile;
        if (cachedFile != null) {
            return new FileInputStream(cachedFile);
        }
        synchronized (node) {
            cachedFile = node.cachedFile;
            if (cachedFile != null) {
                return new FileInputStream(cachedFile);
            }
            // An invalid entry, one created but never written, has nothing to read, so it falls
            // through to the exception. Streams taken from the archive are not cached.
            if (node.entry.isValid()) {
                return openEntryStream(node.entry);
            }
        }
        throw new IOException(String.format("Don't exists file: '%s'", path.getPath()));
    }

    /**
     * Creates a missing file node first, with implied parent directories from insertEntry. The
     * returned stream truncates the temp copy.
     */
    @Override
    public OutputStream openOutput(VfsPath commonPath, VfsPath path) throws IOException {
        ZipNode node = findNode(commonPath, path);
        if (node == null) {
            // Null here means the path lies below a file or otherwise reached no node.
            node = findOrCreateNode(commonPath, path, false);
            if (node == null) {
                throw new FileNotFoundException(path.getPath());
            }
        }
        File cache = node.cachedFile;
        if (cache != null) {
            return new FileOutputStream(cache);
        }
        synchronized (node) {
            cache = node.cachedFile;
            if (cache != null) {
                return new FileOutputStream(cache);
            }
            cache = createLocalFile(path.relativePathFrom(commonPath));

            // createLocalFile has already made the file, so its modification time exceeds the
            // baseline 0 and the node counts as modified at once.
            node.setCachedFile(cache, 0);
            openedNodes.add(node);
        }
        return new FileOutputStream(cache);
    }

    @Override
    public boolean changeMode(VfsPath commonPath, VfsPath path, int flags) {
        return false;
    }

    /**
     * Only renames within the same directory, by changing the node's name in place. Moving to
     * another directory returns false. The node keeps its original entry, so flushChanges detects
     * the new path and renames the entry. A child already holding the new name is replaced in the
     * map, and its entry is removed at flush.
     */
    @Override
    public boolean rename(VfsPath commonPath, VfsPath path, VfsPath newName) {
        VfsPath parentPath = path.getParent();
        VfsPath newNameParent = newName.getParent();
        if (!parentPath.isSamePath(newNameParent))
            return false;
        ZipNode parent = root.findChild(commonPath, parentPath);
        if (parent == null)
            return false;
        Map<String, ZipNode> children = parent.children;
        // The child map is a plain HashMap, so changes to it are made under the parent node's
        // lock.
        synchronized (parent) {
            ZipNode node = children.remove(path.getName());
            if (node != null) {
                options.modified = true;
                String name = newName.getName();
                node.name = name;
                children.put(name, node);
                return true;
            }
        }
        return false;
    }

    /**
     * The root itself cannot be deleted, and a directory is deleted only when empty. Passing null
     * to setCachedFile deletes the temp copy, and the entry is removed from the archive at flush.
     */
    @Override
    public boolean delete(VfsPath commonPath, VfsPath path) {
        if (commonPath.isSamePath(path))
            return false;
        ZipNode parent = findNode(commonPath, path.getParent());
        if (parent == null)
            return false;
        String name = path.getName();
        ZipNode child = parent.children.get(name);
        if (child != null) {
            Map<String, ZipNode> children = child.children;
            if (children == null || children.isEmpty()) {
                synchronized (parent) {
                    if (parent.children.remove(name) != null) {
                        options.modified = true;
                        child.setCachedFile(null, 0);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A temp copy's length takes priority, so edited sizes show before the archive is rewritten.
     * Implied directories and missing paths report 0.
     */
    @Override
    public long getSize(VfsPath commonPath, VfsPath path) {
        ZipNode node = findNode(commonPath, path);
        if (node == null)
            return 0;
        File cachedFile = node.cachedFile;
        if (cachedFile != null)
            return cachedFile.length();
        ZipEntry entry = node.entry;
        if (entry == null)
            return 0;
        return entry.getSize();
    }

    /**
     * Same priority as getSize; implied directories report the archive file's time.
     */
    @Override
    public long getModified(VfsPath commonPath, VfsPath path) {
        ZipNode node = findNode(commonPath, path);
        if (node == null)
            return 0;
        File cachedFile = node.cachedFile;
        if (cachedFile != null)
            return cachedFile.lastModified();
        ZipEntry entry = node.entry;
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
        ZipNode node = findNode(commonPath, path);
        return node != null && !node.isDirectory();
    }

    @Override
    public boolean isDirectory(VfsPath commonPath, VfsPath path) {
        ZipNode node = findNode(commonPath, path);
        return node != null && node.isDirectory();
    }

    @Override
    public StructStat getStat(VfsPath commonPath, VfsPath path) {
        return null;
    }

    /**
     * The node gets a fresh entry but no temp file until it is written.
     */
    @Override
    public boolean createFile(VfsPath commonPath, VfsPath path) {
        ZipNode node = findOrCreateNode(commonPath, path, false);
        if (node == null)
            return false;
        return true;
    }

    @Override
    public boolean makeDirectory(VfsPath commonPath, VfsPath path) {
        ZipNode node = findOrCreateNode(commonPath, path, true);
        if (node == null)
            return false;
        return true;
    }

    /**
     * Names come back in HashMap order, unsorted.
     */
    @Override
    public List<String> list(VfsPath commonPath, VfsPath path) {
        ZipNode node = findNode(commonPath, path);
        if (node == null)
            return Collections.emptyList();
        Map<String, ZipNode> children = node.children;
        if (children == null)
            return Collections.emptyList();
        Collection<ZipNode> nodes = children.values();
        List<String> names = new ArrayList<String>(nodes.size());
        for (ZipNode zipNode : nodes) {
            names.add(zipNode.name);
        }
        return names;
    }

    @Override
    public String getLinkTarget(VfsPath commonPath, VfsPath path) {
        return null;
    }

    @Override
    public File getLocalFile(VfsPath commonPath, VfsPath path) throws IOException {
        return getWritableFile(commonPath, path);
    }

    /**
     * A node is a directory exactly when its child map is non-null. The entry is null for the root
     * and for implied directories. name is mutable so rename can change it in place.
     */
    final static class ZipNode {
        private final ZipNode parent;
        private final Map<String, ZipNode> children;
        private String name;
        private final ZipEntry entry;

        private volatile File cachedFile;
        /**
         * Baseline modification time of the temp copy. 0 means any existing copy counts as
         * changed.
         */
        private volatile long cachedTime;

        private ZipNode(ZipNode parent, Map<String, ZipNode> children, String name, ZipEntry entry) {
            this.parent = parent;
            this.children = children;
            this.name = name;
            this.entry = entry;
        }

        /**
         * Recurses to the root, which allocates an array sized to the chain; index 0 holds this
         * node and the last index holds the root. For "c" under "b" under "a" under the root, the
         * array has 4 slots.
         */
        private ZipNode[] collectPath(int depth) {
            ZipNode[] nodes = parent == null ? new ZipNode[depth + 1] : parent.collectPath(depth + 1);
            nodes[depth] = this;
            return nodes;
        }

        /**
         * Joins names from the root down, adding '/' only before nodes whose parent is not the
         * root, so there is no leading slash. The example above gives "a/b/c", and a directory
         * gets a trailing "/".
         */
        public String getPath() {
            ZipNode[] nodes = collectPath(0);
            StringBuilder r = new StringBuilder(50 + nodes.length * 30);
            for (int i = nodes.length - 1; i >= 0; i--) {
                ZipNode node = nodes[i];
                if (node.parent != null && node.parent.parent != null)
                    r.append('/');
                r.append(node.name);
            }
            if (isDirectory()) {
                r.append('/');
            }
            return r.toString();
        }

        final ZipNode findChild(VfsPath parentPath, VfsPath childPath) {
            if (parentPath.isSamePath(childPath)) return this;
            ZipNode parent = findChild(parentPath, childPath.getParent());
            if (parent == null) return null;
            Map<String, ZipNode> children = parent.children;
            return children == null ? null : children.get(childPath.getName());
        }

        /**
         * The previous temp copy is deleted from disk before being replaced. Passing null both
         * deletes and clears the cache.
         */
        final void setCachedFile(File file, long time) {
            if (this.cachedFile != null) {
                this.cachedFile.delete();
            }
            this.cachedFile = file;
            this.cachedTime = time;
        }

        public boolean isDirectory() {
            return this.children != null;
        }

        /**
         * For example, a copy recorded with baseline T becomes stale once an edit moves its
         * modification time past T.
         */
        boolean isCacheStale() {
            return cachedFile != null && cachedFile.lastModified() > cachedTime;
        }
    }
}
