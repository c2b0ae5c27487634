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

/**
 * Remote WebDAV store that downloads files into a local temp area for reading. Writes are staged
 * locally and uploaded only on commit. Both the local copies in nodes and the metadata in
 * resourceCache are never invalidated by remote changes.
 */
public final class WebDavFileStore implements FileSystem {

    private final String baseUrl;
    private final TempFileFactory localFileSystem;
    private final Sardine client;
    private final LruCache<VfsPath, DavResource> resourceCache = new LruCache<>(200);

    public WebDavFileStore(String url, String account, String password, TempFileFactory localFileSystem) throws IOException {
        // Forces a trailing slash so that relative paths can be appended directly in buildUrl.
        this.baseUrl = url.endsWith("/") ? url : url + "/";
        this.localFileSystem = localFileSystem;

        OkHttpSardine client = new OkHttpSardine();
        client.setCredentials(account, password);

        this.client = client;
        this.client.exists(baseUrl);
    }

    private File localFile(String path) throws IOException {
        File file = localFileSystem.getFile(path);
        // Creates the parent directories and an empty file up front so that the FileOutputStream
        // can open it.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * On a cache miss, the first entry returned by client.list(url) is taken as the resource for sub.
     * Errors and empty results yield null and are not cached, so they are retried next time.
     */
    private DavResource findResource(VfsPath entry, VfsPath sub) {
        DavResource resource = resourceCache.get(sub);
        if (resource == null) {
            try {
                List<DavResource> list = client.list(buildUrl(entry, sub));
                if (list != null && list.size() != 0) {
                    resource = list.get(0);
                    resourceCache.put(sub, resource);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resource;
    }

    private String buildUrl(VfsPath entry, VfsPath sub) {
        String path = sub.relativePathFrom(entry);
        return baseUrl + path;
    }

    @Override
    public final Object getArchiveOptions() {
        return null;
    }

    @Override
    public final void close() {
        localFileSystem.close();
    }

    final Map<VfsPath, CachedFile> nodes = new HashMap<>();

    @Override
    public final File getWritableFile(VfsPath entry, VfsPath sub) throws IOException {
        if (entry.isSamePath(sub)) throw new FileNotFoundException();

        // Served from the local copy once downloaded; a later remote change is not fetched again.
        CachedFile node = nodes.get(sub);
        if (node != null) {
            return node.file;
        }

        String relativePath = sub.relativePathFrom(entry);
        File target = localFile(relativePath);

        String url = buildUrl(entry, sub);

        // The target is registered only after a complete download, so a failed one is fetched
        // again next time. Its timestamp comes from the local file, so commit will not
        // upload it unless it is modified.
        try (
                InputStream in = client.get(url);
                OutputStream out = new FileOutputStream(target);
        ) {
            IoUtils.copy(in, out);
        }
        nodes.put(sub, new CachedFile(target));
        return target;
    }

    @Override
    public final File getLocalFile(VfsPath entry, VfsPath sub) throws IOException {
        // This override always throws an IOException.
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
    public final boolean changeMode(VfsPath entry, VfsPath sub, int mode) {
        return false;
    }

    @Override
    public final boolean rename(VfsPath path, VfsPath file, VfsPath target) throws IOException {
        // Only works within one root, compared by reference; otherwise returns false so the caller
        // can fall back.
        if (FileEntryFactory.getFileSystem(file) != FileEntryFactory.getFileSystem(target)) return false;
        client.move(buildUrl(path, file), buildUrl(path, target));
        return true;
    }

    @Override
    public final boolean copy(VfsPath path, VfsPath file, VfsPath target) {
        if (FileEntryFactory.getFileSystem(file) != FileEntryFactory.getFileSystem(target)) return false;
        try {
            client.copy(buildUrl(path, file), buildUrl(path, target));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    public final InputStream openStream(VfsPath entry, VfsPath sub) throws IOException {
        return openInput(entry, sub);
    }

    @Override
    public final InputStream openInput(VfsPath entry, VfsPath sub) throws IOException {
        if (entry.isSamePath(sub)) throw new FileNotFoundException();

        CachedFile node = nodes.get(sub);
        if (node != null) {
            return new FileInputStream(node.file);
        }

        File file = getWritableFile(entry, sub);
        return new FileInputStream(file);
    }

    @Override
    public final boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * Writes go to the local file only; nothing reaches the server until commit is called for the
     * same sub.
     */
    @Override
    public final OutputStream openOutput(VfsPath entry, VfsPath sub) throws IOException {
        if (entry.isSamePath(sub)) throw new FileNotFoundException();

        CachedFile node = nodes.get(sub);
        if (node != null) {
            return new FileOutputStream(node.file);
        }

        final File target = localFile(sub.relativePathFrom(entry));
        final FileOutputStream out = new FileOutputStream(target);
        return new OutputStream() {
            @Override
            public void close() throws IOException {
                try {
                    out.close();
                } finally {
                    // A zero timestamp makes the next commit upload the file
                    nodes.put(sub, new CachedFile(target, 0L));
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
    public final boolean delete(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return false;
        try {
            client.delete(buildUrl(entry, sub));
        } catch (IOException e) {
            return false;
        }
        // Drops the local copy mapping, but the temp file stays on disk.
        nodes.remove(sub);
        return true;
    }

    @Override
    public final StructStat getStat(VfsPath entry, VfsPath sub) {
        return null;
    }

    @Override
    public final long getSize(VfsPath entry, VfsPath sub) {
        // The entry root itself has no remote resource and reports 0; the same is used when the
        // lookup fails.
        if (entry.isSamePath(sub)) return 0;

        DavResource resource = findResource(entry, sub);
        return resource != null ? resource.getContentLength() : 0;
    }

    @Override
    public final long getModified(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return 0;

        DavResource resource = findResource(entry, sub);
        return resource != null ? resource.getModified().getTime() : 0;
    }

    @Override
    public final boolean exists(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return true;
        try {
            String url = buildUrl(entry, sub);
            return client.exists(url);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final boolean isFile(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return false;
        DavResource resource = findResource(entry, sub);
        return resource != null && !resource.isDirectory();
    }

    @Override
    public final boolean isDirectory(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return true;
        DavResource resource = findResource(entry, sub);
        return resource != null && resource.isDirectory();
    }

    @Override
    public final List<String> list(VfsPath entry, VfsPath sub) {
        String baseUrl = buildUrl(entry, sub);
        List<String> children = new ArrayList<>();
        try {
            // Prune url into PATH
            String basePath = Uri.parse(baseUrl).getPath();
            if (basePath == null) {
                basePath = "";
            } else if (basePath.endsWith("/")) {
                basePath = basePath.substring(0, basePath.length() - 1);
            }

            List<DavResource> list = client.list(baseUrl);
            LruCache<VfsPath, DavResource> cache = resourceCache;
            for (DavResource resource: list) {

                // Skip the listed directory itself
                String path = resource.getPath();
                // The server lists the requested collection among its members; comparing its path
                // with basePath, both with the trailing slash stripped, filters it out.
                if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
                if (basePath.equals(path)) continue;

                String name = resource.getName();
                // Pre-fills the metadata cache so later isFile, length and similar calls on the
                // children avoid one request each.
                cache.put(sub.resolve(name), resource);
                children.add(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return children;
    }

    @Override
    public final boolean commit(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return false;

        CachedFile node = nodes.get(sub);
        if (node == null) return false;

        // Uploads only when the local file is newer than the recorded time. A 0L timestamp from
        // openOutput therefore always uploads. updateTimestamp runs only after a successful
        // upload, so a failed one is tried again by the next commit.
        if (node.file.lastModified() > node.lastModifiedTime) {
            String url = buildUrl(entry, sub);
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
    public final boolean createFile(VfsPath entry, VfsPath sub) throws IOException {
        if (entry.isSamePath(sub)) return false;

        String url = buildUrl(entry, sub);
        client.put(url, new byte[0]);
        return true;
    }

    @Override
    public final boolean makeDirectory(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return false;
        try {
            client.createDirectory(buildUrl(entry, sub));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    public final String getLinkTarget(VfsPath vfsPath, VfsPath path) {
        return null;
    }

    /**
     * Local copy of a remote file together with the timestamp the file had when it was last known
     * to match the server.
     */
    static final class CachedFile {
        final File file;
        long lastModifiedTime;

        public CachedFile(File file) {
            this.file = file;
            lastModifiedTime = file.lastModified();
        }

        public CachedFile(File file, long lastModifiedTime) {
            this.file = file;
            this.lastModifiedTime = lastModifiedTime;
        }

        final void updateTimestamp() {
            lastModifiedTime = file.lastModified();
        }
    }
}
