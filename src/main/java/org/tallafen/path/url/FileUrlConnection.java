/*
 * Connects a URL to the VfsPath it names, resolved once at construction, and answers length, input
 * stream and last-modified time from that path's bound provider; connect does nothing. The read
 * permission is built from the URL's own path text.
 */
package org.tallafen.path.url;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Permission;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

final class FileUrlConnection extends BaseUrlConnection {
    private final VfsPath path;

    FileUrlConnection(URL url) {
        super(url);
        this.path = FileEntryFactory.fromUri(toUri(url));
    }

    @Override
    public final void connect() {
    }

    @Override
    protected final String getFilePath() {
        return path.name;
    }

    @Override
    public final Object getContent() { return path; }

    @Override
    public final int getContentLength() {
        long size = path.getLength();
        // Sizes beyond int range, such as 3 GiB, are reported as -1, the unknown-length value.
        if (size > Integer.MAX_VALUE) return -1;
        return (int) size;
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        return path.openInputStream();
    }

    @Override
    public final long getLastModified()
    {
        return path.getLastModified();
    }

    @Override
    public final Permission getPermission() {
        String urlPath = toUri(url).getPath();
        // Slashes become the platform separator so that the permission matches native file paths.
        String filePath = File.separatorChar != '/' ? urlPath.replace('/', File.separatorChar) : urlPath;
        return new FilePermission(filePath, "read");
    }
}
