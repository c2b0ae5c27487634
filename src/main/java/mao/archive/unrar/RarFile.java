package mao.archive.unrar;

import com.github.junrar.Archive;
import com.github.junrar.exception.InitDeciphererFailedException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A rar archive (RAR 4 and older) read through junrar. Every extraction opens the file anew, so
 * nothing stays open between calls. A password is asked from the callback once per opening when an
 * entry is encrypted, and once for good when the entry list itself is encrypted.
 */
public final class RarFile {

    /**
     * Discards the data; it lets solid-archive entries pass through the decoder without being
     * kept.
     */
    private static final OutputStream SKIP = new OutputStream() {
        @Override
        public void write(int b) {
        }

        @Override
        public void write(byte[] b, int off, int len) {
        }
    };

    private final File file;
    // The password the entry list was read with, when the headers are encrypted.
    private String headerPassword;
    /**
     * Stays null while the headers are encrypted and no password has worked.
     */
    private List<RarEntry> entries;

    public RarFile(File file) throws IOException {
        this.file = file;
        // Without a password, this succeeds only when the headers are not encrypted.
        try (Archive archive = new Archive(file)) {
            entries = readEntries(archive);
        } catch (InitDeciphererFailedException e) {
            // The headers are encrypted: getEntries reads them with the callback's password.
        } catch (com.github.junrar.exception.RarException e) {
            throw new RarException(e.toString());
        }
    }

    /**
     * Lists the entries. When the headers are encrypted the callback is asked for the password; a
     * wrong or missing one leaves the list empty.
     */
    public Iterable<RarEntry> getEntries(UnrarCallback callback) {
        // With a null callback, encrypted headers give an empty list and no prompt.
        if (entries == null && callback != null) {
            String password = callback.needPassword();
            // After a failure entries stays null, so the next call asks again.
            try (Archive archive = new Archive(file, password)) {
                entries = readEntries(archive);
                // Kept only after a successful read, so open() reuses a password known to work.
                headerPassword = password;
            } catch (Exception e) {
                // left empty
            }
        }
        return entries != null ? entries : Collections.<RarEntry>emptyList();
    }

    /**
     * Pushes the data of one entry through callback.processData; a false result stops with a
     * RarException.
     */
    public void extract(String entryName, final UnrarCallback callback) throws IOException {
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // Single bytes go through the same stop check.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (!callback.processData(b, off, len))
                    throw new RarException("Extraction stopped");
            }
        };
        // Makes sure headerPassword is set before open() when the headers are encrypted.
        getEntries(callback);
        try (Archive archive = open()) {
            boolean solid = archive.getMainHeader().isSolid();
            for (FileHeader header : archive.getFileHeaders()) {
                // Names are compared in their '/' form, so entryName must use '/'.
                if (nameOf(header).equals(entryName)) {
                    extract(archive, header, callback, out);
                    // Stops at the first match, so a later entry with the same name is never
                    // reached.
                    return;
                }
                // A solid archive unpacks every entry before the wanted one.
                if (solid)
                    extract(archive, header, callback, SKIP);
            }
        }
        throw new RarException("No such entry: " + entryName);
    }

    /**
     * Extracts the entries the filter accepts into destDir; the callback only supplies passwords.
     */
    public void extractBatch(String destDir, ExtractFilter filter, UnrarCallback callback) throws IOException {
        File dest = new File(destDir);
        getEntries(callback);
        try (Archive archive = open()) {
            boolean solid = archive.getMainHeader().isSolid();
            for (FileHeader header : archive.getFileHeaders()) {
                RarEntry entry = toEntry(header);
                File target = new File(dest, entry.getName());
                // Like unrar, no entry is written outside destDir.
                if (!target.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator))
                    throw new RarException("Invalid entry name: " + entry.getName());
                // Skipped entries of a solid archive must still be decoded for the entries after
                // them.
                if (filter != null && !filter.accept(entry)) {
                    if (solid)
                        extract(archive, header, callback, SKIP);
                } else if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // The parent may not exist yet, because a file can come before its directory
                    // entry.
                    target.getParentFile().mkdirs();
                    // An existing file at the target is overwritten.
                    try (OutputStream out = new FileOutputStream(target)) {
                        extract(archive, header, callback, out);
                    }
                }
            }
        }
    }

    private Archive open() throws IOException {
        try {
            // headerPassword is null when the headers are plain; entry passwords are set in
            // extract.
            return new Archive(file, headerPassword);
        } catch (com.github.junrar.exception.RarException e) {
            throw new RarException(e.toString());
        }
    }

    private static void extract(Archive archive, FileHeader header, UnrarCallback callback, OutputStream out) throws IOException {
        // Directories hold no data; extractBatch creates them itself.
        if (header.isDirectory())
            return;
        // Asked at most once per opening, because the password then stays set for the later
        // encrypted entries.
        if (header.isEncrypted() && archive.getPassword() == null && callback != null)
            archive.setPassword(callback.needPassword());
        try {
            archive.extractFile(header, out);
        } catch (com.github.junrar.exception.RarException e) {
            throw new RarException(e.toString());
        }
    }

    private static List<RarEntry> readEntries(Archive archive) {
        List<RarEntry> list = new ArrayList<>();
        for (FileHeader header : archive.getFileHeaders()) {
            list.add(toEntry(header));
        }
        return list;
    }

    private static RarEntry toEntry(FileHeader header) {
        return new RarEntry(nameOf(header), header.isDirectory(), header.getFullUnpackSize(),
                header.getMTime().getTime());
    }

    private static String nameOf(FileHeader header) {
        // Rar headers may separate segments with '\\'; they are normalized to '/'.
        return header.getFileName().replace('\\', '/');
    }
}
