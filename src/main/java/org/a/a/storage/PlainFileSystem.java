/*
 * Maps each VfsPath straight to a java.io.File built from the path's own string, ignoring base,
 * and answers every operation with the matching java.io.File call. No state is kept between calls,
 * so every result reflects the disk at the time of the call. Mode changes, stat data, link
 * targets, copying and commits are not supported and return false or null.
 */
package org.a.a.storage;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.tallafen.path.VfsPath;

public final class PlainFileSystem implements FileSystem {

    /**
     * One shared instance; the class holds no state.
     */
    public static final PlainFileSystem INSTANCE = new PlainFileSystem();


    /**
     * Constructs a new <tt>PlainFileSystem</tt> instance.
     *
     */
    private PlainFileSystem() {
        super();
    }


    @Override
    @SuppressWarnings("resource")
    public File getWritableFile(final VfsPath base, final VfsPath path) {
        return new File(path.getPath());
    }


    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean changeMode(VfsPath base, VfsPath path, int newMode) {
        return false;
    }

    /**
     * File.renameTo reports failure as false rather than throwing.
     */
    public boolean rename(final VfsPath base, final VfsPath from, final VfsPath to) {
        final File fromFile = getWritableFile(base, from);
        final File toFile = getWritableFile(base, to);
        return fromFile.renameTo(toFile);
    }

    public File getLocalFile(final VfsPath base, final VfsPath path) {
        return new File(path.getPath());
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    public boolean copy(final VfsPath base, final VfsPath from, final VfsPath to) {
        // Not implemented
        return false;
    }

    @Override
    public InputStream openStream(final VfsPath base, final VfsPath path) throws FileNotFoundException {
        return openInput(base, path);
    }


    @Override
    public Object getArchiveOptions() {
        return null;
    }

    @Override
    public void close() {
    }


    @Override
    public InputStream openInput(final VfsPath base, final VfsPath path) throws FileNotFoundException {
        // Opening a missing or unreadable file throws FileNotFoundException.
        return new FileInputStream(getWritableFile(base, path));
    }


    @Override
    public boolean hasUnsavedChanges() {
        return false;
    }

    public OutputStream openOutput(final VfsPath base, final VfsPath path) throws FileNotFoundException {
        return new FileOutputStream(getWritableFile(base, path));
    }


    public boolean delete(final VfsPath base, final VfsPath path) {
        // Deleting a directory that still has children returns false.
        return getWritableFile(base, path).delete();
    }

    @Override
    public long getSize(final VfsPath base, final VfsPath path) {
        // File.length gives 0 for a missing path, and lastModified below does the same.
        return getWritableFile(base, path).length();
    }

    @Override
    public long getModified(final VfsPath base, final VfsPath path) {
        return getWritableFile(base, path).lastModified();
    }

    @Override
    public boolean exists(final VfsPath base, final VfsPath path) {
        return getWritableFile(base, path).exists();
    }

    @Override
    public boolean isFile(final VfsPath base, final VfsPath path) {
        return getWritableFile(base, path).isFile();
    }

    @Override
    public boolean isDirectory(final VfsPath base, final VfsPath path) {
        return getWritableFile(base, path).isDirectory();
    }

    @Override
    public List<String> list(final VfsPath base, final VfsPath path) {
        final String[] names = getWritableFile(base, path).list();
        // File.list returns null when the path is not a directory or cannot be read; that case
        // becomes an empty list. The list wraps the array and cannot grow.
        return names == null ? Collections.<String>emptyList() : Arrays.asList(names);
    }

    @Override
    public boolean commit(final VfsPath base, final VfsPath path) {
        // Not implemented
        return false;
    }

    @Override
    public StructStat getStat(final VfsPath base, final VfsPath path) {
        // Not implemented
        return null;
    }

    @Override
    public boolean createFile(final VfsPath base, final VfsPath path) throws IOException {
        // createNewFile returns false when the path already exists.
        return getWritableFile(base, path).createNewFile();
    }

    @Override
    public boolean makeDirectory(final VfsPath base, final VfsPath path) {
        // mkdir creates only the last directory, so it fails when the parent is missing.
        return getWritableFile(base, path).mkdir();
    }

    @Override
    public String getLinkTarget(final VfsPath base, final VfsPath path) {
        // Not implemented
        return null;
    }
}
