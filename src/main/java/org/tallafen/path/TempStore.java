/*
 * create makes or reuses one base folder per type. Each newTempFileFactory call adds a new folder
 * inside it and passes on the executor.
 */
package org.tallafen.path;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Temporary folders below the "jboss.server.temp.dir" system property (else java.io.tmpdir); a
 * closed folder is deleted on the store's executor.
 */
public final class TempStore implements StorageBackend {
    private final File root;
    private final ScheduledExecutorService executor;

    private TempStore(File root, ScheduledExecutorService executor) {
        this.root = root;
        this.executor = executor;
    }

    public static TempStore create(String type, ScheduledExecutorService executor) throws IOException {
        File base = new File(System.getProperty("jboss.server.temp.dir", System.getProperty("java.io.tmpdir")));
        File root = new File(base, type);
        // An existing folder is reused; a path that is a plain file, or that cannot be made,
        // fails.
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("Cannot create " + root);
        }
        return new TempStore(root, executor);
    }

    @Override
    public TempFileFactory newTempFileFactory(String name) throws IOException {
        // createTempDirectory adds a unique suffix after the name and its dash, so repeated names
        // get separate folders.
        return new TempFileFactory(Files.createTempDirectory(root.toPath(), name + "-").toFile(), executor);
    }
}
