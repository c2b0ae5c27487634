/*
 * Exposes a WebDAV server as a FileSystem through a Sardine client, turning each path into baseUrl
 * followed by the path relative to the mount root. Reads and writes go through local copies made
 * by tempFactory and tracked in nodes. getWritableFile and openInput download a copy on first use,
 * openOutput writes locally, and commit uploads a tracked copy when its file time is newer than
 * the recorded one. Size, time and type queries read DavResource objects from an LRU cache that
 * findResource and list fill. Rename, copy, delete and directory creation go straight to the
 * server.
 */
package mao.archive.webdav;

import android.net.Uri;
import android.util.LruCache;

import com.thegrizzlylabs.sardine.DavResource;
import com.thegrizzlylabs.sardine.Sardine;
import com.thegrizzlylabs.sardine.impl.OkHttpSardine;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.IoUtils;
import org.tallafen.path.TempFileFactory;
import org.tallafen.path.VfsPath;
import org.a.a.storage.FileSystem;

public final class WebDavFileStore implements FileSystem {

    private final String baseUrl;
    private final TempFileFactory tempFactory;
    private final Sardine client;
    /**
     * Holds at most 200 resources keyed by path and drops the least recently used one when full;
     * findResource and list add entries.
     */
    private final LruCache<VfsPath, DavResource> resourceCache = new LruCache<>(200);

    public WebDavFileStore(String url, String account, String password, TempFileFactory tempFactory) throws IOException {
        this.baseUrl = url.endsWith("/") ? url : url + "/";
        this.tempFactory = tempFactory;

        OkHttpSardine client = new OkHttpSardine();
        client.setCredentials(account, password);

        this.client = client;
        // Any IOException from this probe of the base URL propagates out of the constructor, so no
        // store is built.
        this.client.exists(baseUrl);
    }

    /**
     * Maps the relative path into tempFactory's area and makes sure the file and its parent
     * folders exist; an existing file is left as it is.
     */
    private File localFile(String relativePath) throws IOException {
        File file = tempFactory.getFile(relativePath);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * On a cache miss, the first entry returned by client.list(url) is taken as the resource for path.
     * Errors and empty results yield null and are not cached, so they are retried next time.
     */
    private DavResource findResource(VfsPath root, VfsPath path) {
        DavResource resource = resourceCache.get(path);
        if (resource == null) {
            try {
                List<DavResource> list = client.list(buildUrl(root, path));
                if (list != null && list.size() != 0) {
                    resource = list.get(0);
                    resourceCache.put(path, resource);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resource;
    }

    private String buildUrl(VfsPath root, VfsPath path) {
        return baseUrl + path.relativePathFrom(root);
    }

    @Override
    public final Object getArchiveOptions() {
        return null;
    }

    /**
     * Local copies are left to tempFactory for cleanup; close itself sends nothing to the server.
     */
    @Override
    public final void close() {
        tempFactory.close();
    }

    /**
     * Local copies by path. An entry appears only after a complete download or when an openOutput
     * stream is closed, and delete removes it.
     */
    final Map<VfsPath, CachedFile> nodes = new HashMap<>();

    @Override
    public final File getWritableFile(VfsPath root, VfsPath path) throws IOException {
        if (root.isSamePath(path)) throw new FileNotFoundException();

        // A tracked copy is returned without a new download, so uncommitted local edits are kept.
        CachedFile node = nodes.get(path);
        if (node != null) {
            return node.file;
        }

        String relativePath = path.relativePathFrom(root);
        File target = localFile(relativePath);

        String url = buildUrl(root, path);

        // The target is registered only after a complete download, so a failed one is fetched
        // again next time. Its timestamp comes from the local file, so commit will not
        // upload it unless it is modified.
        try (
                InputStream in = client.get(url);
                OutputStream out = new FileOutputStream(target);
        ) {
            IoUtils.copy(in, out);
        }
        nodes.put(path, new CachedFile(target));
        return target;
    }

    @Override
    public final File getLocalFile(VfsPath root, VfsPath path) throws IOException {
        throw new IOException("Do not support");
    }

    @Override
    public final boolean isRemote() {
        return false;
    }

    @Override
    public final boolean isReadOnly() {
        return false;
    }

    @Override
    public final boolean changeMode(VfsPath root, VfsPath path, int mode) {
        return false;
    }

    @Override
    public final boolean rename(VfsPath root, VfsPath path, VfsPath target) throws IOException {
        // Paths on different file systems are refused without a request; server errors propagate
        // as IOException here, whereas copy turns them into false.
        if (FileEntryFactory.getFileSystem(path) != FileEntryFactory.getFileSystem(target)) return false;
        client.move(buildUrl(root, path), buildUrl(root, target));
        return true;
    }

    @Override
    public final boolean copy(VfsPath root, VfsPath path, VfsPath target) {
        if (FileEntryFactory.getFileSystem(path) != FileEntryFactory.getFileSystem(target)) return false;
        try {
            client.copy(buildUrl(root, path), buildUrl(root, target));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    public final InputStream openStream(VfsPath root, VfsPath path) throws IOException {
        return openInput(root, path);
    }

    @Override
    public final InputStream openInput(VfsPath root, VfsPath path) throws IOException {
        if (root.isSamePath(path)) throw new FileNotFoundException();

        // A tracked copy is read without contacting the server; otherwise getWritableFile
        // downloads and registers the copy first.
        CachedFile node = nodes.get(path);
        if (node != null) {
            return new FileInputStream(node.file);
        }

        return new FileInputStream(getWritableFile(root, path));
    }

    @Override
    public final boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * Writes go to the local file only; nothing reaches the server until commit is called for the
     * same path.
     */
    @Override
    public final OutputStream openOutput(VfsPath root, VfsPath path) throws IOException {
        if (root.isSamePath(path)) throw new FileNotFoundException();

        // A tracked copy is overwritten in place and keeps its recorded time, so commit uploads it
        // only if the write moves the file time past that value.
        CachedFile node = nodes.get(path);
        if (node != null) {
            return new FileOutputStream(node.file);
        }

        // In the untracked case the path is registered only when the returned stream is closed, so
        // until then commit finds nothing for it.
        final File target = localFile(path.relativePathFrom(root));
        final FileOutputStream out = new FileOutputStream(target);
        return new OutputStream() {
            @Override
            public void close() throws IOException {
                try {
                    out.close();
                } finally {
                    // A zero timestamp makes the next commit upload the file
                    nodes.put(path, new CachedFile(target, 0L));
                }
            }
            @Override
            public void write(int b) throws IOException {
                out.write(b);
            }
            @Override
            public void write(byte[] buf) throws IOException {
                out.write(buf);
            }
            @Override
            public void write(byte[] buf, int off, int len) throws IOException {
                out.write(buf, off, len);
            }
        };
    }

    @Override
    public final boolean delete(VfsPath root, VfsPath path) {
        if (root.isSamePath(path)) return false;
        try {
            // The local record is dropped only after the server accepts the delete; on failure
            // both stay unchanged.
            client.delete(buildUrl(root, path));
        } catch (IOException e) {
            return false;
        }
        nodes.remove(path);
        return true;
    }

    @Override
    public final StructStat getStat(VfsPath root, VfsPath path) {
        return null;
    }

    @Override
    public final long getSize(VfsPath root, VfsPath path) {
        // The mount root itself has no remote resource and reports 0; the same is used when the
        // lookup fails.
        if (root.isSamePath(path)) return 0;

        DavResource resource = findResource(root, path);
        return resource != null ? resource.getContentLength() : 0;
    }

    @Override
    public final long getModified(VfsPath root, VfsPath path) {
        if (root.isSamePath(path)) return 0;

        DavResource resource = findResource(root, path);
        return resource != null ? resource.getModified().getTime() : 0;
    }

    @Override
    public final boolean exists(VfsPath root, VfsPath path) {
        // Asks the server every time instead of using the resource cache, and treats any request
        // error as absent.
        if (root.isSamePath(path)) return true;
        try {
            String url = buildUrl(root, path);
            return client.exists(url);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final boolean isFile(VfsPath root, VfsPath path) {
        // The root counts as a directory, and a path whose lookup fails is reported as neither a
        // file nor a directory.
        if (root.isSamePath(path)) return false;
        DavResource resource = findResource(root, path);
        return resource != null && !resource.isDirectory();
    }

    @Override
    public final boolean isDirectory(VfsPath root, VfsPath path) {
        if (root.isSamePath(path)) return true;
        DavResource resource = findResource(root, path);
        return resource != null && resource.isDirectory();
    }

    @Override
    public final List<String> list(VfsPath root, VfsPath path) {
        // Returns the names of the direct members and caches each resource under
        // path.resolve(name), so later size, time or type queries on those children need no
        // further request. A request error yields an empty list.
        String dirUrl = buildUrl(root, path);
        List<String> children = new ArrayList<>();
        try {
            // Prune url into PATH
            String basePath = Uri.parse(dirUrl).getPath();
            if (basePath == null) {
                basePath = "";
            } else if (basePath.endsWith("/")) {
                basePath = basePath.substring(0, basePath.length() - 1);
            }

            List<DavResource> list = client.list(dirUrl);
            for (DavResource resource: list) {

                // Skip the listed directory itself
                String resourcePath = resource.getPath();
                // The server lists the requested collection among its members; comparing its path
                // with basePath, both with the trailing slash stripped, filters it out.
                if (resourcePath.endsWith("/")) resourcePath = resourcePath.substring(0, resourcePath.length() - 1);
                if (basePath.equals(resourcePath)) continue;

                String name = resource.getName();
                resourceCache.put(path.resolve(name), resource);
                children.add(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return children;
    }

    @Override
    public final boolean commit(VfsPath root, VfsPath path) {
        if (root.isSamePath(path)) return false;

        CachedFile node = nodes.get(path);
        // Only tracked copies can be committed, so an untracked path reports false, as does an
        // unchanged copy.
        if (node == null) return false;

        // Uploads only when the local file is newer than the recorded time. A 0L timestamp from
        // openOutput therefore always uploads. updateTimestamp runs only after a successful
        // upload, so a failed one is tried again by the next commit.
        if (node.file.lastModified() > node.lastModifiedTime) {
            String url = buildUrl(root, path);
            try {
                client.put(url, node.file, null);
            } catch (IOException e) {
                return false;
            }
            node.updateTimestamp();
            return true;
        }

        return false;
    }

    @Override
    public final boolean createFile(VfsPath root, VfsPath path) throws IOException {
        if (root.isSamePath(path)) return false;

        String url = buildUrl(root, path);
        // Creates an empty remote file without tracking a local copy; request errors propagate to
        // the caller.
        client.put(url, new byte[0]);
        return true;
    }

    @Override
    public final boolean makeDirectory(VfsPath root, VfsPath path) {
        if (root.isSamePath(path)) return false;
        try {
            client.createDirectory(buildUrl(root, path));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    public final String getLinkTarget(VfsPath root, VfsPath path) {
        return null;
    }

    /**
     * Pairs a local copy with the file time at its last download or upload; a value of 0 marks a
     * copy that the next commit must send.
     */
    static final class CachedFile {
        final File file;
        long lastModifiedTime;

        /**
         * Records the file time right after download, so commit skips this copy until it is
         * modified.
         */
        public CachedFile(File file) {
            this.file = file;
            lastModifiedTime = file.lastModified();
        }

        public CachedFile(File file, long lastModifiedTime) {
            this.file = file;
            this.lastModifiedTime = lastModifiedTime;
        }

        /**
         * Called only after a successful upload, so later commits compare against the time of the
         * version that was sent.
         */
        final void updateTimestamp() {
            lastModifiedTime = file.lastModified();
        }
    }
}
