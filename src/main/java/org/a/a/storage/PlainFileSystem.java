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
     * Shared stateless instance.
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
        // Maps the path directly to a java.io.File, with no access check; base is ignored
        // everywhere in this class.
        return new File(path.getPath());
    }


    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean changeMode(VfsPath base, VfsPath path, int newMode) {
        return false;
    }

    public boolean rename(final VfsPath base, final VfsPath from, final VfsPath to) {
        final File fromFile = getWritableFile(base, from);
        final File toFile = getWritableFile(base, to);
        // Relies on File.renameTo, which returns false instead of throwing, for example when the
        // target exists on some platforms or the move crosses devices.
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
    public InputStream openStream(final VfsPath base, final VfsPath p) throws FileNotFoundException {
        return openInput(base, p);
    }


    @Override
    public Object getArchiveOptions() {
        return null;
    }

    @Override
    public void close() {
    }


    @Override
    public InputStream openInput(final VfsPath base, final VfsPath p) throws FileNotFoundException {
        // A missing or unreadable path throws FileNotFoundException.
        return new FileInputStream(getWritableFile(base, p));
    }


    @Override
    public boolean hasUnsavedChanges() {
        return false;
    }

    public OutputStream openOutput(final VfsPath base, final VfsPath p) throws FileNotFoundException {
        return new FileOutputStream(getWritableFile(base, p));
    }


    public boolean delete(final VfsPath base, final VfsPath p) {
        return getWritableFile(base, p).delete();
    }

    @Override
    public long getSize(final VfsPath base, final VfsPath p) {
        // File.length gives 0 for a missing file, and lastModified also gives 0 in that case.
        return getWritableFile(base, p).length();
    }

    @Override
    public long getModified(final VfsPath base, final VfsPath p) {
        return getWritableFile(base, p).lastModified();
    }

    @Override
    public boolean exists(final VfsPath base, final VfsPath p) {
        return getWritableFile(base, p).exists();
    }

    @Override
    public boolean isFile(final VfsPath base, final VfsPath p) {
        return getWritableFile(base, p).isFile();
    }

    @Override
    public boolean isDirectory(final VfsPath base, final VfsPath p) {
        return getWritableFile(base, p).isDirectory();
    }

    @Override
    public List<String> list(final VfsPath base, final VfsPath p) {
        final String[] ns = getWritableFile(base, p).list();
        // File.list returns null when the path is not a directory or an I/O error occurs, and that
        // is mapped to an empty list.
        return ns == null ? Collections.<String>emptyList() : Arrays.asList(ns);
    }

    @Override
    public boolean commit(final VfsPath base, final VfsPath p) {
        // Not implemented
        return false;
    }

    @Override
    public StructStat getStat(final VfsPath base, final VfsPath p) {
        // Not implemented
        return null;
    }

    @Override
    public boolean createFile(final VfsPath base, final VfsPath p) throws IOException {
        // Returns false without throwing when the file already exists.
        return getWritableFile(base, p).createNewFile();
    }

    @Override
    public boolean makeDirectory(final VfsPath base, final VfsPath p) {
        // Creates only the last path segment and fails if the parent directory is missing.
        return getWritableFile(base, p).mkdir();
    }

    @Override
    public String getLinkTarget(final VfsPath base, final VfsPath p) {
        // Not implemented
        return null;
    }
}
