/*
 * Keeps a tree of mounted archives. The tree is rooted at a node for the root path, and each added
 * node holds the file system, mount handle and commit hook of one opened archive. openArchive
 * mounts a file and attaches its node under the deepest node whose mounted file is an ancestor of
 * the key, or else under the root. Lookups and removal walk the tree recursively: getNode and
 * removeNode match by map key, and findNodeByFile matches by path. init must create the shared
 * instance before getInstance is called, and its rootFile anchors the folder where
 * createUniqueChild picks fresh names.
 */
package mao.archive.tree;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mao.archive.fs.RarFileProvider;
import mao.archive.fs.ZipFileProvider;

import org.tallafen.path.ArchiveSession;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.IoUtils;
import org.tallafen.path.StorageBackend;
import org.tallafen.path.VfsPath;
import org.tallafen.path.storage.ArchiveResource;
import org.a.a.storage.FileSystem;
import org.a.a.storage.JarFileSystem;

public class ArchiveTree {

    /**
     * Volatile, so that the unlocked reads in init and getInstance see a fully constructed tree.
     */
    private static volatile ArchiveTree instance;

    public final VfsPath rootFile;
    public final StorageBackend backend;

    /**
     * Sentinel whose file and key are both the root path and which owns no resource; getNode never
     * returns it and listMountPaths drops it.
     */
    public final Node root = new Node(FileEntryFactory.getRootPath(), FileEntryFactory.getRootPath(), null);

    private ArchiveTree(VfsPath rootFile, StorageBackend backend) {
        this.rootFile = rootFile;
        this.backend = backend;
    }

    public static ArchiveTree getInstance() {
        ArchiveTree localRef = instance;
        if (localRef == null) {
            synchronized (ArchiveTree.class) {
                localRef = instance;
                // Throws NullPointerException when init has not run yet; the second read under the
                // lock still picks up an instance that another thread published in between.
                if (localRef == null) throw new NullPointerException();
            }
        }
        return instance;
    }

    /**
     * Only the first call builds the tree; later calls with other arguments leave the existing
     * instance unchanged.
     */
    public static void init(VfsPath rootFile, StorageBackend backend) {
        if (instance == null) {
            synchronized (ArchiveTree.class) {
                if (instance == null) {
                    instance = new ArchiveTree(rootFile, backend);
                }
            }
        }
    }

    /**
     * Climbs from ref through getParent until some node's file matches. For ref a/b.zip/c.rar with
     * a/b.zip already mounted, the new node goes under that mount; if no ancestor matches, it goes
     * under root. The child is stored by ref, so adding an equal ref again replaces the earlier
     * entry in that parent's map.
     */
    private void addNode(VfsPath file, VfsPath ref, ArchiveResource resource) {

        Node parent;
        VfsPath cur = ref;
        while (true) {
            if (cur == null) {
                parent = root;
                break;
            }
            parent = findNodeByFile(root, cur);
            if (parent != null) break;
            cur = cur.getParent();
        }

        Node node = new Node(file, ref, resource);
        parent.children.put(ref, node);
    }

    /**
     * Every descendant lands before its ancestor and the passed node comes last, so walking the
     * list reaches nested mounts before the archives containing them.
     */
    public static void collectPostOrder(Node node, List<Node> result) {
        for (Node child: node.children.values()) {
            collectPostOrder(child, result);
        }
        result.add(node);
    }

    private static void collectPreOrder(Node node, List<Node> list) {
        list.add(node);
        for (Node child: node.children.values()) {
            collectPreOrder(child, list);
        }
    }

    public static boolean isArchive(VfsPath file) {
        FileSystem provider = file.getProvider();
        return provider instanceof ZipFileProvider
                || provider instanceof RarFileProvider
                || provider instanceof JarFileSystem;
    }

    /**
     * Tests node itself first, then searches depth first, comparing each file by isSamePath;
     * returns null when nothing matches.
     */
    public final Node findNodeByFile(Node node, VfsPath file) {
        if (node.file.isSamePath(file)) return node;
        for (Node child: node.children.values()) {
            Node found = findNodeByFile(child, file);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Tries name, then name with 1, 2 and so on appended, under rootFile/archives. If a.zip and
     * a.zip1 exist, the result is a.zip2. The path is only chosen here, not created.
     */
    public final VfsPath createUniqueChild(String name) {
        VfsPath archives = this.rootFile.resolve("archives");
        int i = 1;
        VfsPath child = archives.resolve(name);
        while (child.exists()) {
            child = archives.resolve(name + i);
            ++i;
        }
        return child;
    }

    /**
     * When FileEntryFactory.mount throws, fs is closed here and the exception propagates, so no
     * node is added. On success the node's resource owns fs and the opened root, and closing it
     * also commits key.
     */
    public final void openArchive(FileSystem fs, VfsPath file, VfsPath key) throws IOException {

        Closeable mountHandle = null;
        boolean error = true;
        try {
            mountHandle = FileEntryFactory.mount(file, fs);
            error = false;
        } finally {
            if (error) {
                IoUtils.closeQuietly(fs);
            }
        }

        // The node is placed and keyed by key, while file, the mounted archive, is what
        // findNodeByFile matches and listMountPaths reports.
        addNode(file, key, new ArchiveSession(fs, mountHandle, new Closeable() {
            @Override
            public void close() {
                key.commit();
            }
        }));
    }

    public final boolean contains(VfsPath file) {
        return getNode(root, file) != null;
    }

    public final List<VfsPath> listMountPaths() {
        List<Node> list = new ArrayList<>();
        collectPreOrder(root, list);
        List<VfsPath> paths = new ArrayList<>(list.size());
        for (Node node: list) {
            paths.add(node.file);
        }
        // Drops the root path, which the pre-order walk from root always puts first.
        paths.remove(0);
        return paths;
    }

    public interface ConfirmListener {
        boolean onConfirm(VfsPath file);
    }

    /**
     * Matches by the key each node was added under, not by file, and checks the direct children
     * before descending; node itself is never matched.
     */
    public final Node getNode(Node node, VfsPath file) {
        if (node.children.containsKey(file)) {
            return node.children.get(file);
        }
        for (Node child: node.children.values()) {
            Node found = getNode(child, file);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Detaches the first subtree found under this key and returns it unclosed, so the caller must
     * close it; its descendants stay attached to the removed node.
     */
    public final Node removeNode(Node node, VfsPath path) {
        if (node.children.containsKey(path)) {
            return node.children.remove(path);
        }
        for (Node child: node.children.values()) {
            Node found = removeNode(child, path);
            if (found != null) return found;
        }
        return null;
    }

    public static final class Node implements Closeable {

        public final VfsPath file;
        public final VfsPath key;
        final Closeable resource;
        final Map<VfsPath, Node> children = new HashMap<>();
        volatile boolean closed;

        Node(VfsPath file, VfsPath key, Closeable resource) {
            this.file = file;
            this.key = key;
            this.resource = resource;
        }

        @Override
        public final void close() throws IOException {
            // Once closed is set, later calls return at once, including the call from finalize.
            if (closed) return;
            closed = true;
            if (resource != null) {
                resource.close();
            }
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Node other = (Node) obj;
            // Equality depends only on file compared by isSamePath; key and children are ignored.
            return file.isSamePath(other.file);
        }

        @Override
        protected final void finalize() throws IOException {
            close();
        }
    }
}
