package org.tallafen.path;

import java.io.Closeable;
import java.io.File;
import java.util.concurrent.Executor;

/** A temporary folder for local copies; closing it deletes it with all it holds. */
public final class TempFileFactory implements Closeable {
    private final File root;
    private final Executor executor;

    TempFileFactory(File root, Executor executor) {
        this.root = root;
        this.executor = executor;
    }

    public File toFile() {
        return root;
    }

    /** The file at the relative path in this folder; its parent folders are created. */
    public File getFile(String relPath) {
        File file = new File(root, relPath);
        // The return value of mkdirs is ignored, so folders that already exist are fine. The file
        // itself is not created here.
        file.getParentFile().mkdirs();
        return file;
    }

    @Override
    public void close() {
        // Deletion runs on the executor, so close returns before the folder is gone.
        executor.execute(() -> delete(root));
    }

    private static void delete(File file) {
        // listFiles returns null on an I/O error, and then only the entry itself is tried.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) delete(child);
        }
        // A false return is ignored, so a directory whose children could not be deleted stays
        // behind.
        file.delete();
    }
}
