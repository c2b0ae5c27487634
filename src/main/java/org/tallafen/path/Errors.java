/*
 * One shared instance builds the exceptions the file system code throws. Each method returns its
 * exception and leaves the throw to the caller.
 */
package org.tallafen.path;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/** The exceptions the file systems throw. */
public final class Errors {
    public static final Errors INSTANCE = new Errors();

    private Errors() {
    }

    public FileNotFoundException fileNotFound(String path) {
        return new FileNotFoundException(path);
    }

    public IllegalArgumentException nullArgument(String name) {
        // For example, nullArgument("path") gives "path is null".
        return new IllegalArgumentException(name + " is null");
    }

    public IOException unsupportedProtocol(String protocol) {
        // MalformedURLException extends IOException, so callers catching IOException handle this
        // too.
        return new MalformedURLException("Unsupported protocol: " + protocol);
    }

    public IllegalArgumentException noParent(VfsPath path) {
        return new IllegalArgumentException("Not a parent: " + path);
    }
}
