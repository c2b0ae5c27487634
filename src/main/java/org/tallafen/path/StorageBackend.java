package org.tallafen.path;

import java.io.IOException;

/** Gives each mounted archive or server its own folder for local copies. */
public interface StorageBackend {
    /**
     * Failure to provide the folder is reported as an IOException.
     */
    TempFileFactory newTempFileFactory(String name) throws IOException;
}
