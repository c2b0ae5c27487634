package org.tallafen.path;

import java.io.Closeable;
import java.io.IOException;

import org.a.a.storage.FileSystem;
import org.tallafen.path.storage.ArchiveResource;

/**
 * A mounted file system with what it holds: closing closes the file system (which writes back
 * its changes), then the mount, then the extra resource.
 */
public final class ArchiveSession implements ArchiveResource {
    private final FileSystem fileSystem;
    private final Closeable mountHandle;
    private final Closeable extra;

    public ArchiveSession(FileSystem fileSystem, Closeable mountHandle, Closeable extra) {
        this.fileSystem = fileSystem;
        this.mountHandle = mountHandle;
        this.extra = extra;
    }

    @Override
    public void close() throws IOException {
        // Each later close runs even if an earlier one throws. If several throw, only the last
        // exception reaches the caller.
        try {
            fileSystem.close();
        } finally {
            try {
                mountHandle.close();
            } finally {
                extra.close();
            }
        }
    }
}
