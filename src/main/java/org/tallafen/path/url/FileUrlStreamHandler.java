package org.tallafen.path.url;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A factory for URLConnections that access
 * {@link org.tallafen.path.VfsPath} entries.
 */
public final class FileUrlStreamHandler extends BaseUrlStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // Non-local hosts are rejected before the path is parsed.
        verifyHost(url);
        return new FileUrlConnection(url);
    }
}
