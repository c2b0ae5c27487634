/*
 * Presents the entries of a JAR file as a read-only tree of JarNode objects, where a node with no
 * JarEntry is a directory. Every query locates its node by walking the tree with JarNode.find,
 * from the node for base down to path. Entry contents are read straight from the JarFile until
 * getWritableFile or getLocalFile extracts the entry into cacheDir; the node then remembers that
 * copy, and reads, sizes, times, existence checks and deletes use it instead of the archive. close
 * shuts the JarFile and then the temp file delegate.
 */
package org.a.a.storage;

import bridetro.system.StructStat;

import java.io.BufferedOutputStream;
import java.io.Closeable;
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
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.tallafen.path.Errors;
import org.tallafen.path.IoUtils;
import org.tallafen.path.TempFileFactory;
import org.tallafen.path.VfsPath;
import org.tallafen.path.util.PathSplitter;

/**
 * Represents a file system spanning the contents of a <tt>JarFile</tt> instance.
 *
 */
public final class JarFileSystem implements FileSystem {

    private File rootFile;
    private TempFileFactory delegate;
    JarFile jarFile;
    private JarNode root;
    private File cacheDir;
    private long fallbackTime;


    /**
     * Returns null when any segment between base and path is not in the tree.
     */
    private JarNode findNode(final VfsPath base, final VfsPath path) {
        return root.find(base, path);
    }

    /**
     * Same look-up as findNode, but a missing node becomes a FileNotFoundException naming the
     * path.
     */
    private JarNode requireNode(VfsPath base, VfsPath path) throws FileNotFoundException {
        JarNode node = root.find(base, path);
        if (node == null) {
            throw new FileNotFoundException(path.getPath());
        }
        return node;
    }


    @Override
    public File getWritableFile(final VfsPath base, final VfsPath path) throws IOException {
        final JarNode node = requireNode(base, path);
        final File file = node.file;
        if (file != null) {
            // Already JAR entry file does exist
            return file;
        } else {
            // Needs copying to temp directory
            synchronized (node) {
                // Check again now that writer is momentarily locked
                final File cachedFile = node.file;
                if (cachedFile != null) {
                    // Another writer may have completed this
                    return cachedFile;
                } else {
                    final JarEntry entry = node.entry;
                    // Determine path relative to JAR's root
                    final String relativePath = path.relativePathFrom(base);
                    // Copy entry file
                    File out = cacheDir;
                    // Each segment of the path relative to base becomes a nested name under
                    // cacheDir: segments x and y.txt give cacheDir/x/y.txt.
                    for (final String segment : PathSplitter.split(relativePath)) {
                        out = new File(out, segment);
                    }
                    out.getParentFile().mkdirs();
                    // A directory node has no entry, so only the directory itself is created.
                    if (entry == null) {
                        out.mkdir();
                    } else {
                        final InputStream in = jarFile.getInputStream(entry);
                        final OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                        IoUtils.copy(in, os);
                    }
                    // Recording the copy makes later reads, sizes and times use the extracted
                    // file.
                    node.file = out;
                    return out;
                }
            }
        }
    }


    public boolean isReadOnly() {
        return true;
    }

    @Override
    public boolean changeMode(VfsPath base, VfsPath path, int newMode) {
        return false;
    }

    @Override
    public boolean rename(VfsPath base, VfsPath from, VfsPath to) {
        return false;
    }

    @Override
    public File getLocalFile(final VfsPath base, final VfsPath path) throws IOException {
        // Getting a local file extracts the entry, exactly as getWritableFile does.
        return getWritableFile(base, path);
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
        // Close JAR file
        IoUtils.closeQuietly(new Closeable() {
            public void close() throws IOException {
                jarFile.close();
            }
        });

        // Close delegate
        delegate.close();
    }


    public InputStream openInput(final VfsPath base, final VfsPath path) throws IOException {
        // Order matters: an extracted copy wins, then the root node maps to the JAR file itself,
        // then the entry is read from the archive.
        final JarNode node = requireNode(base, path);
        final File cachedFile = node.file;
        if (cachedFile != null) {
            return new FileInputStream(cachedFile);
        } else if (root == node) {
            return new FileInputStream(rootFile);
        } else {
            final JarEntry entry = node.entry;
            // Directory nodes have no content to read and are reported as not found.
            if (entry == null) {
                throw Errors.INSTANCE.fileNotFound(path.getPath());
            } else {
                return jarFile.getInputStream(entry);
            }
        }
    }

    @Override
    public boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    public OutputStream openOutput(final VfsPath base, final VfsPath path) {
        return null;
    }


    @Override
    public boolean delete(final VfsPath base, final VfsPath path) {
        // Only an extracted copy can be deleted; the archive entry itself remains.
        final JarNode node = findNode(base, path);
        if (node == null) {
            return false;
        }
        File f = node.file;
        if (f == null || !f.delete()) return false;
        // Clearing the copy sends later reads back to the archive entry.
        node.file = null;
        return true;
    }

    @Override
    public long getSize(final VfsPath base, final VfsPath path) {
        final JarNode node = findNode(base, path);
        if (node == null) {
            return 0L;
        }
        final File f = node.file;
        final JarEntry entry = node.entry;
        // The root's size is the size of the JAR file on disk.
        if (node == root) {
            return rootFile.length();
        } else if (f != null) {
            // Already copied to cache
            return f.length();
        } else if (entry == null) {
            // Unknown
            return 0L;
        } else {
            // Size of JAR entry
            return entry.getSize();
        }
    }

    @Override
    public long getModified(final VfsPath base, final VfsPath path) {
        final JarNode node = findNode(base, path);
        if (node == null) {
            return 0L;
        }
        final File f = node.file;
        final JarEntry entry = node.entry;
        if (f != null) {
            // Already copied to cache
            return f.lastModified();
        } else if (entry == null) {
            // Unknown
            return fallbackTime;
        } else {
            // Modified date of JAR entry
            return entry.getTime();
        }
    }

    @Override
    public boolean exists(final VfsPath base, final VfsPath path) {
        final JarNode node = root.find(base, path);
        if (node == null) {
            return false;
        } else {
            File f = node.file;
            // A node that was never extracted exists by virtue of the archive; an extracted one
            // exists only while its copy is on disk.
            return f == null || f.exists();
        }
    }

    @Override
    public boolean isFile(final VfsPath base, final VfsPath path) {
        final JarNode node = root.find(base, path);
        // Type depends only on whether the node has an entry: entry means file, no entry means
        // directory.
        return node != null && node.entry != null;
    }

    @Override
    public boolean isDirectory(final VfsPath base, final VfsPath path) {
        final JarNode node = root.find(base, path);
        return node != null && node.entry == null;
    }

    @Override
    public List<String> list(final VfsPath base, final VfsPath path) {
        final JarNode node = findNode(base, path);
        if (node == null) {
            return Collections.emptyList();
        }
        final Map<String, JarNode> children = node.children;
        if (children == null) {
            return Collections.emptyList();
        }
        // Names come from the child nodes, in the order of the children map.
        final Collection<JarNode> nodes = children.values();
        final List<String> list = new ArrayList<String>(nodes.size());
        for (JarNode child : nodes) {
            list.add(child.name);
        }
        return list;
    }

    @Override
    public boolean commit(final VfsPath base, final VfsPath path) {
        // Not implemented
        return false;
    }

    @Override
    public StructStat getStat(final VfsPath base, final VfsPath path) {
        // Not implemented
        return null;
    }

    @Override
    public boolean createFile(final VfsPath base, final VfsPath path) {
        // Not implemented
        return false;
    }

    @Override
    public boolean makeDirectory(final VfsPath base, final VfsPath path) {
        // Not implemented
        return false;
    }

    @Override
    public String getLinkTarget(final VfsPath base, final VfsPath path) {
        // Not implemented
        return null;
    }


    /** Node of the JAR entry tree */
    static final class JarNode {
        String name;
        JarEntry entry;
        volatile File file;
        Map<String, JarNode> children;

        /**
         * Climbs from childPath towards startPath through parent links, then walks back down by
         * name: for start /j and child /j/a/b it resolves /j to this node, then looks up a, then
         * b. Any missing segment gives null.
         */
        final JarNode find(final VfsPath startPath, final VfsPath childPath) {
            if (startPath.isSamePath(childPath)) {
                return this;
            } else {
                final JarNode parent = find(startPath, childPath.parent);
                if (parent == null) {
                    // No such parent
                    return null;
                }
                final Map<String, JarNode> children = parent.children;
                if (children == null) {
                    // No children
                    return null;
                } else {
                    // Look-up child
                    return children.get(childPath.name);
                }
            }
        }
    }

}
