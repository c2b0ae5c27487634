package org.tallafen.path.url;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A factory for URLConnections that access path from the local filesystem.
 */
public final class ProviderUrlStreamHandler extends BaseUrlStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // The host is checked before any connection object is built.
        verifyHost(url);
        return new ProviderUrlConnection(url);
    }
}
