package mao.filebrowses.operations;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import mao.archive.libzip.ZipEntry;
import mao.archive.libzip.ZipFile;

import org.tallafen.path.VfsPath;

/**
 * Archive extraction and compression for VfsPath-based archives.
 */
public final class ArchiveUtils {

    /**
     * Callback interface for extraction progress and password requests.
     */
    public interface ExtractProgress {
        /**
         * Receives the sum of the entries' uncompressed sizes before any data is written.
         */
        void onTotalSize(long total);
        /**
         * Receives the count of bytes just written; returning false stops the extraction.
         */
        boolean shouldExtract(long size);
        String needPassword();
    }

    /**
     * Callback interface for operation cancellation checks.
     */
    public interface CancelCheck {
        /**
         * Polled with 0 between entries and with the library's progress value while writing; a
         * true result between entries skips the rest of that subtree.
         */
        boolean isCancelled(int progress);
    }

    // ---- Zip compression ----

    private static void addToZip(ZipFile zipFile, VfsPath root, VfsPath entry,
                                  int encryptionMode, int level, CancelCheck callback)
            throws IOException {
        if (callback != null && callback.isCancelled(0)) {
            return;
        }

        // Recurse first (depth-first)
        if (entry.isDirectory()) {
            // Children are added before their directory, so a directory entry follows everything
            // inside it.
            for (VfsPath child : entry.list()) {
                addToZip(zipFile, root, child, encryptionMode, level, callback);
            }
        }

        // Then add this entry
        if (entry.isDirectory()) {
            // Paths are relative to the parent of the selected item, so the selected file or
            // folder keeps its own name at the top of the archive.
            zipFile.addDirectory(entry.relativePathFrom(root));
        } else {
            zipFile.addFile(entry.relativePathFrom(root), entry.toFile(),
                    encryptionMode, ZipFile.ZIP_CM_DEFAULT, level);
        }
    }

    /**
     * Compress files into a zip archive.
     *
     * @param srcFiles        files to compress
     * @param destinationFile output archive path
     * @param password        optional password
     * @param encryptionType  "AES128", "AES192" or "AES256"; anything else means no encryption
     * @param level           compression level
     * @param callback        progress/cancel callback
     * @return always true
     */
    public static boolean createZip(List<VfsPath> srcFiles, VfsPath destinationFile,
                                     String password, String encryptionType,
                                     int level, CancelCheck callback) throws IOException {
        if (!destinationFile.exists()) {
            destinationFile.createFile();
        }

        int encryptionMode;
        // Matching ignores case; a null encryptionType throws here before the archive is opened.
        switch (encryptionType.toUpperCase(Locale.ENGLISH)) {
            case "AES128":
                encryptionMode = ZipFile.ZIP_EM_AES_128;
                break;
            case "AES192":
                encryptionMode = ZipFile.ZIP_EM_AES_192;
                break;
            case "AES256":
                encryptionMode = ZipFile.ZIP_EM_AES_256;
                break;
            default:
                encryptionMode = ZipFile.ZIP_EM_NONE;
                break;
        }

        // ZIP_TRUNCATE discards any existing content, so the destination is always rewritten
        // rather than appended to.
        ZipFile zipFile = new ZipFile(destinationFile.toFile(), "UTF-8",
                ZipFile.ZIP_CREATE | ZipFile.ZIP_TRUNCATE);

        if (!TextUtils.isEmpty(password)) {
            zipFile.setDefaultPassword(password);
        } else {
            // An empty or null password forces no encryption even if an AES type was asked for.
            encryptionMode = ZipFile.ZIP_EM_NONE;
        }

        zipFile.setProgressListener(progress -> {
            if (callback != null) {
                // The result is ignored here, so cancelling during the library's writing does not
                // stop it.
                callback.isCancelled(progress);
            }
        });

        for (VfsPath file : srcFiles) {
            // Entries without a parent, such as a root, are silently left out.
            if (file.parent != null) {
                addToZip(zipFile, file.parent, file, encryptionMode, level, callback);
            }
        }
        zipFile.close();

        destinationFile.commit();

        return true;
    }

    // ---- Zip extraction ----

    private static String checkEntryName(String name) throws IOException {
        // Rejects absolute names and any ".." segment in either separator style, so an entry like
        // "a/../../x" cannot be written outside destDir.
        if (name.startsWith("/") || name.startsWith("\\")) {
            throw new IOException("Invalid zip entry name: " + name);
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                throw new IOException("Invalid zip entry name: " + name);
            }
        }
        return name;
    }

    /**
     * Extract a zip archive to a directory.
     *
     * @param sourceFile the zip file to extract
     * @param destDir    the destination directory
     * @param callback   progress callback, also asked for passwords of encrypted entries
     * @param encoding   encoding passed to the zip reader
     * @return true unless the callback stopped the extraction
     */
    public static boolean extractZip(VfsPath sourceFile, VfsPath destDir,
                                      ExtractProgress callback, String encoding)
            throws IOException {
        ZipFile zipFile = new ZipFile(sourceFile.toFile(), encoding);
        try {

            int bufSize = 8192;
            byte[] buffer = new byte[bufSize];
            long total = 0;

            // Pre-calculate total size
            for (ZipEntry entry : zipFile.entries()) {
                // Directories also add their reported size; the sum can exceed what the write loop
                // later reports.
                total += entry.getSize();
            }
            callback.onTotalSize(total);

            int count;
            for (ZipEntry entry : zipFile.entries()) {
                if (entry.isDirectory()) {
                    continue;
                }

                String password = null;
                // The callback is asked again for every encrypted entry; a null answer is passed to
                // the reader as is.
                if (entry.isEncrypted()) {
                    password = callback.needPassword();
                }

                VfsPath target = destDir.resolve(checkEntryName(entry.getName()));
                // Only the immediate parent is created, so a deeper missing chain depends on
                // makeDirectory creating intermediate levels.
                if (!target.parent.exists()) {
                    target.parent.makeDirectory();
                }

                try (InputStream fileStream = zipFile.getInputStream(entry, password)) {
                    try (OutputStream out = target.openOutputStream()) {
                        while ((count = fileStream.read(buffer, 0, bufSize)) != -1) {
                            out.write(buffer, 0, count);
                            if (!callback.shouldExtract(count)) {
                                // Returning from inside the try blocks still closes both streams and
                                // the archive, but leaves the current file partly written.
                                return false;
                            }
                        }
                    }
                }
            }

            return true;
        } finally {
            zipFile.close();
        }
    }
}
