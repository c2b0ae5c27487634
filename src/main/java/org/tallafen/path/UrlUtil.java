package org.tallafen.path;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class UrlUtil {
    private UrlUtil() {
    }

    /** The URL as a URI, with its spaces escaped. */
    public static URI toUri(URL url) throws URISyntaxException {
        // Only spaces are escaped; any other character a URI cannot hold still throws
        // URISyntaxException.
        return new URI(url.toExternalForm().replace(" ", "%20"));
    }
}
