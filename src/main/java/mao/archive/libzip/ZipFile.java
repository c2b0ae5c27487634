package mao.archive.libzip;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A zip archive read and written through zip4j, in the manner of libzip: the entry list is the one
 * read at open, changes are kept until close and written then (discard drops them), and entries may
 * be encrypted with the default password.
 */
public final class ZipFile implements Closeable {

    public static final int ZIP_CREATE = 1;
    public static final int ZIP_TRUNCATE = 8;

    public static final int ZIP_CM_DEFAULT = -1;

    public static final int ZIP_EM_NONE = 0;
    public static final int ZIP_EM_TRAD_PKWARE = 1;
    public static final int ZIP_EM_AES_128 = 0x0101;
    public static final int ZIP_EM_AES_192 = 0x0102;
    public static final int ZIP_EM_AES_256 = 0x0103;

    /**
     * Receives the share of the changes written so far, in percent, while close writes them.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    private final net.lingala.zip4j.ZipFile zip;
    private final List<ZipEntry> entries = new ArrayList<>();
    private String defaultPassword;
    private ProgressListener progressListener;

    // Pending changes, written by close in this order: removals, renames, additions.
    private final List<String> removed = new ArrayList<>();
    private final Map<String, String> renamed = new HashMap<>();
    private final List<Addition> added = new ArrayList<>();

    public ZipFile(File file, String charset) throws IOException {
        this(file, charset, 0);
    }

    public ZipFile(File file, String charset, int flags) throws IOException {
        if ((flags & ZIP_TRUNCATE) != 0)
            file.delete();
        zip = new net.lingala.zip4j.ZipFile(file);
        zip.setCharset(Charset.forName(charset));
        if (file.exists()) {
            for (FileHeader header : zip.getFileHeaders()) {
                entries.add(new ZipEntry(header.getFileName(), header));
            }
        }
    }

    public Iterable<ZipEntry> entries() {
        return entries;
    }

    public void setDefaultPassword(String password) {
        this.defaultPassword = password;
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Reads an entry as it is in the archive; a null password means the default one. A wrong
     * password is refused with a ZipException.
     */
    public synchronized InputStream getInputStream(ZipEntry entry, String password) throws IOException {
        if (password == null)
            password = defaultPassword;
        zip.setPassword(password != null ? password.toCharArray() : null);
        return zip.getInputStream(entry.header);
    }

    public void rename(ZipEntry entry, String newName) {
        renamed.put(entry.getName(), newName);
    }

    public void remove(ZipEntry entry) {
        removed.add(entry.getName());
    }

    public void addDirectory(String name) {
        added.add(new Addition(name.endsWith("/") ? name : name + "/", null, ZIP_EM_NONE, ZIP_CM_DEFAULT, 0));
    }

    public void addFile(String name, File file) {
        addFile(name, file, ZIP_EM_NONE, ZIP_CM_DEFAULT, 0);
    }

    /**
     * Adds or replaces an entry with the content of file (empty when null). Level 0 is the default
     * level.
     */
    public void addFile(String name, File file, int encryptionMethod, int compressionMethod, int level) {
        added.add(new Addition(name, file, encryptionMethod, compressionMethod, level));
    }

    /**
     * Drops the pending changes.
     */
    public void discard() {
        removed.clear();
        renamed.clear();
        added.clear();
    }

    /**
     * Writes the pending changes into the archive.
     */
    @Override
    public void close() throws IOException {
        try {
            int total = added.size() + 2;
            if (!removed.isEmpty())
                zip.removeFiles(removed);
            progress(1, total);
            if (!renamed.isEmpty())
                applyRenames();
            progress(2, total);
            for (int i = 0; i < added.size(); i++) {
                added.get(i).apply();
                progress(i + 3, total);
            }
        } finally {
            discard();
            zip.close();
        }
    }

    private void progress(int done, int total) {
        if (progressListener != null)
            progressListener.onProgress(done * 100 / total);
    }

    /**
     * zip4j renames every entry whose name starts with the old name given. An entry that another
     * rename would carry off wrongly (like "a.txt.bak" when "a.txt" is renamed) is first moved aside
     * under a "\u0001" prefix, and then all names are set in one pass.
     */
    private void applyRenames() throws IOException {
        // current name -> final name, for every entry
        Map<String, String> names = new HashMap<>();
        for (FileHeader header : zip.getFileHeaders()) {
            String name = header.getFileName();
            names.put(name, renamed.containsKey(name) ? renamed.get(name) : name);
        }
        while (true) {
            Map<String, String> changes = new HashMap<>();
            for (Map.Entry<String, String> e : names.entrySet()) {
                if (!e.getKey().equals(e.getValue()))
                    changes.put(e.getKey(), e.getValue());
            }
            String aside = null;
            for (String name : names.keySet()) {
                for (Map.Entry<String, String> c : changes.entrySet()) {
                    if (name.startsWith(c.getKey()) && !names.get(name).equals(c.getValue() + name.substring(c.getKey().length()))
                            && (aside == null || name.length() > aside.length()))
                        aside = name;
                }
            }
            if (aside == null) {
                if (!changes.isEmpty())
                    zip.renameFiles(changes);
                return;
            }
            zip.renameFile(aside, "\u0001" + aside);
            for (String name : new ArrayList<>(names.keySet())) {
                if (name.startsWith(aside))
                    names.put("\u0001" + name, names.remove(name));
            }
        }
    }

    /**
     * An entry to add or replace at close, with its content from file (empty when null).
     */
    private final class Addition {
        final String name;
        final File file;
        final int encryptionMethod;
        final int compressionMethod;
        final int level;

        Addition(String name, File file, int encryptionMethod, int compressionMethod, int level) {
            this.name = name;
            this.file = file;
            this.encryptionMethod = encryptionMethod;
            this.compressionMethod = compressionMethod;
            this.level = level;
        }

        void apply() throws IOException {
            ZipParameters parameters = new ZipParameters();
            parameters.setFileNameInZip(name);
            parameters.setCompressionMethod(compressionMethod == 0 ? CompressionMethod.STORE : CompressionMethod.DEFLATE);
            parameters.setCompressionLevel(level >= 1 && level <= 9 ? CompressionLevel.values()[level] : CompressionLevel.NORMAL);
            if (encryptionMethod != ZIP_EM_NONE && !name.endsWith("/")) {
                zip.setPassword(defaultPassword.toCharArray());
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(encryptionMethod == ZIP_EM_TRAD_PKWARE ? EncryptionMethod.ZIP_STANDARD : EncryptionMethod.AES);
                // zip4j writes AES with 128 or 256 bit keys only, so 192 is written as 256.
                parameters.setAesKeyStrength(encryptionMethod == ZIP_EM_AES_128 ? AesKeyStrength.KEY_STRENGTH_128 : AesKeyStrength.KEY_STRENGTH_256);
            }
            if (file != null) {
                zip.addFile(file, parameters);
            } else {
                zip.addStream(new ByteArrayInputStream(new byte[0]), parameters);
            }
        }
    }
}
