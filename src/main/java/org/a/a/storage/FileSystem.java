package org.a.a.storage;

import bridetro.system.StructStat;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.tallafen.path.VfsPath;

/**
 * Abstraction for accessing files.
 * <p>
 * File systems' {@link Closeable#close()} method is invoked once it is not going to be used anymore.
 *
 */
public interface FileSystem extends Closeable {

    /**
     * Gets the file associated with given path.
     *
     * @throws FileNotFoundException If no such file exists
     */
    public java.io.File getWritableFile(VfsPath base, VfsPath path) throws IOException;


    /**
     * Checks if this file system is read-only.
     *
     * @return <code>true</code> for read-only; otherwise <code>false</code>
     */
    public boolean isReadOnly();


    /**
     * Changes the mode of given path in accordance with the specified <code>newMode</code> bitmask.
     *
     * @return <code>true</code> if the mode was changed; otherwise <code>false</code>
     * @throws IOException If an I/O error occurs
     */
    public boolean changeMode(VfsPath base, VfsPath path, int newMode) throws IOException;


    /**
     * Renames the files located at given 'from' path to the path denoted by 'to'.
     *
     * @param from The 'from' path
     * @param to The 'to' path
     */
    public boolean rename(VfsPath base, VfsPath from, VfsPath to) throws IOException;


    /**
     * Gets the local file reference for given path.
     *
     * @param base The base
     * @param path The path to get file reference for
     * @return The file reference
     */
    public java.io.File getLocalFile(VfsPath base, VfsPath path) throws IOException;


    /**
     * Checks if files accessed through this file system are backed by a remote file system.
     *
     * @return <code>true</code> if this backend is remote; otherwise <code>false</code>
     */
    public boolean isRemote();


    /**
     * Copies file from source path to destination path.
     *
     * @param from The source path
     * @param to The destination path
     * @return <code>true</code> if the file was successfully copied; otherwise <code>false</code>
     */
    public boolean copy(VfsPath base, VfsPath from, VfsPath to);

    /**
     * Opens an <code>InputStream</code> on given file.
     *
     */
    public InputStream openStream(VfsPath base, VfsPath path) throws IOException;


    /**
     * Gets the archive options.
     *
     * @return The archive options or <code>null</code>
     */
    public Object getArchiveOptions();


    /**
     * Opens an <code>InputStream</code> on given file.
     *
     * @return New input stream
     */
    InputStream openInput(VfsPath base, VfsPath path) throws IOException;

    /**
     * Checks if this file system holds changes not yet written back.
     *
     * @return <code>true</code> if there are unsaved changes; otherwise <code>false</code>
     */
    boolean hasUnsavedChanges();


    /**
     * Opens an output stream on given path.
     *
     * @param path The path to get output stream for
     * @return The output stream
     */
    OutputStream openOutput(VfsPath base, VfsPath path) throws IOException;


    /**
     * Tries to delete given path from the virtual file system.
     *
     * @param path The path to delete
     * @return <code>true</code> if and only if the path was successfully deleted; otherwise <code>false</code>
     */
    boolean delete(VfsPath base, VfsPath path);

    /**
     * Gets the size for given path.
     *
     * @param path The path to get size for
     * @return The size
     */
    long getSize(VfsPath base, VfsPath path);

    /**
     * Gets the modified date for given path.
     *
     * @param path The path to get date for
     * @return The modified date
     */
    long getModified(VfsPath base, VfsPath path);

    /**
     * Checks if there is a file or directory belonging to given path.
     *
     * @param path The path to check
     * @return <code>true</code> if the path points to an existing file or directory; otherwise <code>false</code>
     */
    boolean exists(VfsPath base, VfsPath path);

    /**
     * Checks if given path is a file
     *
     * @param path The path to check
     * @return <code>true</code> if the path points to an existing file; otherwise <code>false</code>
     */
    boolean isFile(VfsPath base, VfsPath path);

    /**
     * Checks if given path is a directory.
     *
     * @param path The path to check
     * @return <code>true</code> if the path points to an existing directory; otherwise <code>false</code>
     */
    boolean isDirectory(VfsPath base, VfsPath path);


    /**
     * Gets the names of the children within given parent path.
     *
     * @param path The path for which to list children
     * @return The list of children names for given path
     */
    List<String> list(VfsPath base, VfsPath path);

    /**
     * Sends what was written to given path on to where the file is kept.
     *
     * @param path The path to commit
     * @return <code>true</code> if changes were sent; otherwise <code>false</code>
     */
    boolean commit(VfsPath base, VfsPath path);


    /**
     * Gets the <tt>stat</tt> information for given path.
     *
     * @param path The path to stat
     * @return The <tt>stat</tt> information or <code>null</code>
     */
    StructStat getStat(VfsPath base, VfsPath path);

    /**
     * Creates a file with given path.
     *
     * @param path The path to create
     * @return <code>true</code> if the path was created; otherwise <code>false</code>
     */
    boolean createFile(VfsPath base, VfsPath path) throws IOException;

    /**
     * Makes a new directory with given path.
     *
     * @param path The path to create
     * @return <code>true</code> if the path was created; otherwise <code>false</code>
     */
    boolean makeDirectory(VfsPath base, VfsPath path);

    /**
     * Gets the link target for given path.
     *
     * @param path The path to get link target for
     * @return The link target or <code>null</code> if there is no such link
     */
    String getLinkTarget(VfsPath base, VfsPath path);


}
