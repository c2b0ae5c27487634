package org.tallafen.path.url;

import org.tallafen.path.Errors;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseUrlStreamHandler extends URLStreamHandler {
    /**
     * We only want to be invoked for a url like
     * protocol://~/abc/def, not protocol://host/abc/def
     */
    private static final Set<String> LOCAL_HOSTS = new HashSet<>();
    static {
        // Null and "" both cover URLs written with no host part.
        LOCAL_HOSTS.add(null /* host is unspecified */);
        LOCAL_HOSTS.add("" /* host is the empty string specified */);
        LOCAL_HOSTS.add("~");
        LOCAL_HOSTS.add("localhost");
    }

    private static String normalizeHost(String host) {
        if (host == null) return null;
        // Lowercased so that "LocalHost" matches the entry "localhost".
        return host.toLowerCase();
    }

    protected static void verifyHost(URL url) throws IOException {
        // Any other host is rejected as an unsupported protocol instead of being opened.
        if (!LOCAL_HOSTS.contains(normalizeHost(url.getHost()))) {
            throw Errors.INSTANCE.unsupportedProtocol(url.getProtocol());
        }
    }

    /**
     * Returns true if a and b are semantically the same host. This allows
     * "" and "localhost" to be treated as the same.
     */
    @Override
    protected boolean hostsEqual(URL a, URL b) {
        if (LOCAL_HOSTS.contains(normalizeHost(a.getHost()))
                && LOCAL_HOSTS.contains(normalizeHost(b.getHost()))) {
            return true;
        }
        return super.hostsEqual(a, b);
    }

    /**
     * The proxy is ignored.
     */
    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return openConnection(url);
    }
}
