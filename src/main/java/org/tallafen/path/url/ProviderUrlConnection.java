/*
 * Serves a URL from the plain local file system, always using PlainFileSystem.INSTANCE with the
 * factory's root path rather than the provider bound to the entry. The VfsPath is resolved from
 * the URL at construction, connect does nothing, and getContent returns a writable File rather
 * than the path.
 */
package org.tallafen.path.url;

import java.io.FileNotFoundException;
import java.io.FilePermission;
import java.io.InputStream;
import java.net.URL;
import java.security.Permission;

import org.a.a.storage.PlainFileSystem;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

public final class ProviderUrlConnection extends BaseUrlConnection {
    private final PlainFileSystem provider;
    private final VfsPath root;
    private final VfsPath path;

    public ProviderUrlConnection(URL url) {
        super(url);
        this.provider = PlainFileSystem.INSTANCE;
        this.root = FileEntryFactory.getRootPath();
        this.path = FileEntryFactory.fromUri(toUri(url));
    }

    @Override
    public void connect() {
    }

    @Override
    protected String getFilePath() {
        return path.name;
    }

    @Override
    public Object getContent() {
        return provider.getWritableFile(root, path);
    }

    @Override
    public int getContentLength() {
        long size = provider.getSize(root, path);
        // Lengths past Integer.MAX_VALUE come back as -1 rather than as a truncated int.
        if (size > Integer.MAX_VALUE) return -1;
        return (int) size;
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        return provider.openInput(root, path);
    }

    @Override
    public long getLastModified() {
        return provider.getModified(root, path);
    }

    @Override
    public Permission getPermission() {
        // Unlike the permission in FileUrlConnection, this one uses the VfsPath's built text
        // instead of the URL's path.
        return new FilePermission(path.getPath(), "read");
    }
}
