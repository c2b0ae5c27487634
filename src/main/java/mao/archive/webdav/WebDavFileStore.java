package mao.archive.webdav;

import android.net.Uri;
import android.util.LruCache;

import com.thegrizzlylabs.sardine.a_2;
import com.thegrizzlylabs.sardine.b_2;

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

import okhttp3.u;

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
    private final b_2 client;
    private final LruCache<VfsPath, a_2> resourceCache = new LruCache<>(200);

    public WebDavFileStore(String url, String account, String password, TempFileFactory localFileSystem) {
        // Forces a trailing slash so that relative paths can be appended directly in buildUrl.
        this.baseUrl = url.endsWith("/") ? url : url + "/";
        this.localFileSystem = localFileSystem;

        com.thegrizzlylabs.sardine.a.b_2 client = new com.thegrizzlylabs.sardine.a.b_2();
        u.a_2 builder = new u.a_2(client.a);
        builder.r = new com.thegrizzlylabs.sardine.a.a_2(account, password);
        client.a = builder.a();

        this.client = client;
        this.client.e(baseUrl);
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
     * On a cache miss, the first entry returned by client.a(url) is taken as the resource for sub.
     * Errors and empty results yield null and are not cached, so they are retried next time.
     */
    private a_2 findResource(VfsPath entry, VfsPath sub) {
        a_2 resource = resourceCache.get(sub);
        if (resource == null) {
            try {
                List<a_2> list = client.a(buildUrl(entry, sub));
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
    public final Object getTag() {
        return null;
    }

    @Override
    public final void close() {
        localFileSystem.close();
    }

    final Map<VfsPath, CachedFile> nodes = new HashMap<>();

    @Override
    public final File getFile(VfsPath entry, VfsPath sub) throws IOException {
        if (entry.isSamePath(sub)) throw new FileNotFoundException();

        // Served from the local copy once downloaded; a later remote change is not fetched again.
        CachedFile node = nodes.get(sub);
        if (node != null) {
            return node.file;
        }

        String relativePath = sub.relativePathFrom(entry);
        File target = localFile(relativePath);

        String url = buildUrl(entry, sub);

        // The finally block registers the target even when the download fails, so a partial file
        // is then served as cached. Its timestamp comes from the local file, so commit will not
        // upload it unless it is modified.
        try (
                InputStream in = client.b(url);
                OutputStream out = new FileOutputStream(target);
        ) {
            IoUtils.copy(in, out);
        } finally {
            nodes.put(sub, new CachedFile(target));
        }
        return target;
    }

    @Override
    public final File getWritableFile(VfsPath entry, VfsPath sub) throws IOException {
        // This override always throws an IOException.
        throw new IOException("Do not support");
    }

    @Override
    public final boolean isLocal() {
        return false;
    }

    @Override
    public final boolean isReadOnly() {
        return false;
    }

    @Override
    public final boolean setPermissions(VfsPath entry, VfsPath sub, int mode) {
        return false;
    }

    @Override
    public final boolean move(VfsPath path, VfsPath file, VfsPath target) {
        // Only works within one root, compared by reference; otherwise returns false so the caller
        // can fall back.
        if (FileEntryFactory.rootOf(file) != FileEntryFactory.rootOf(target)) return false;
        client.a(buildUrl(path, file), buildUrl(path, target));
        return true;
    }

    @Override
    public final boolean copy(VfsPath path, VfsPath file, VfsPath target) {
        if (FileEntryFactory.rootOf(file) != FileEntryFactory.rootOf(target)) return false;
        client.b(buildUrl(path, file), buildUrl(path, target));
        return true;
    }

    @Override
    public final InputStream openStream(VfsPath entry, VfsPath sub) throws IOException {
        return openInputStream(entry, sub);
    }

    @Override
    public final InputStream openInputStream(VfsPath entry, VfsPath sub) throws IOException {
        if (entry.isSamePath(sub)) throw new FileNotFoundException();

        CachedFile node = nodes.get(sub);
        if (node != null) {
            return new FileInputStream(node.file);
        }

        File file = getFile(entry, sub);
        return new FileInputStream(file);
    }

    @Override
    public final boolean requiresRoot() {
        return false;
    }

    /**
     * Writes go to the local file only; nothing reaches the server until commit is called for the
     * same sub.
     */
    @Override
    public final OutputStream openOutputStream(VfsPath entry, VfsPath sub) throws IOException {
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
        client.c(buildUrl(entry, sub));
        // Drops the local copy mapping, but the temp file stays on disk.
        nodes.remove(sub);
        return true;
    }

    @Override
    public final StructStat stat(VfsPath entry, VfsPath sub) {
        return null;
    }

    @Override
    public final long length(VfsPath entry, VfsPath sub) {
        // The entry root itself has no remote resource and reports 0; the same is used when the
        // lookup fails.
        if (entry.isSamePath(sub)) return 0;

        a_2 resource = findResource(entry, sub);
        return resource != null ? resource.a.h : 0;
    }

    @Override
    public final long lastModified(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return 0;

        a_2 resource = findResource(entry, sub);
        return resource != null ? resource.a.b.getTime() : 0;
    }

    @Override
    public final boolean exists(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return true;
        try {
            String url = buildUrl(entry, sub);
            return client.e(url);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final boolean isFile(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return false;
        a_2 resource = findResource(entry, sub);
        return resource != null && !resource.a();
    }

    @Override
    public final boolean isDirectory(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return true;
        a_2 resource = findResource(entry, sub);
        return resource != null && resource.a();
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

            List<a_2> list = client.a(baseUrl);
            LruCache<VfsPath, a_2> cache = resourceCache;
            for (a_2 resource: list) {

                // Skip the listed directory itself
                String path = resource.c();
                // The server lists the requested collection among its members; comparing its path
                // with basePath, with the trailing slash stripped, filters it out.
                if (basePath.equals(path)) continue;

                String name = resource.b();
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
        // openOutputStream therefore always uploads. updateTimestamp runs even when the upload
        // throws, so a failed upload is not retried unless the file is modified again.
        if (node.file.lastModified() > node.lastModifiedTime) {
            String url = buildUrl(entry, sub);
            try {
                client.a(url, node.file);
            } finally {
                node.updateTimestamp();
            }
            return true;
        }

        return false;
    }

    @Override
    public final boolean createNewFile(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return false;

        String url = buildUrl(entry, sub);
        client.a(url, new byte[0]);
        return true;
    }

    @Override
    public final boolean mkdir(VfsPath entry, VfsPath sub) {
        if (entry.isSamePath(sub)) return false;
        client.d(buildUrl(entry, sub));
        return true;
    }

    @Override
    public final String readLink(VfsPath vfsPath, VfsPath path) {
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
