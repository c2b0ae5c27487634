package mao.archive.libzip;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * One entry of a ZipFile. An entry made from a name alone is not in the archive yet and is not
 * valid.
 */
public final class ZipEntry {
    final String name;
    final FileHeader header;

    public ZipEntry(String name) {
        this(name, null);
    }

    ZipEntry(String name, FileHeader header) {
        this.name = name;
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return header != null;
    }

    public boolean isDirectory() {
        // Whether an entry is a directory comes from the trailing '/' in its name, not from its
        // header.
        return name.endsWith("/");
    }

    public boolean isEncrypted() {
        // An entry without a header, one not yet in the archive, counts as unencrypted.
        return header != null && header.isEncrypted();
    }

    /**
     * One of the ZipFile.ZIP_EM_* values.
     */
    public int getEncryptedMethod() {
        if (!isEncrypted())
            return ZipFile.ZIP_EM_NONE;
        // Every encryption method other than AES is reported as traditional PKWARE.
        if (header.getEncryptionMethod() != EncryptionMethod.AES)
            return ZipFile.ZIP_EM_TRAD_PKWARE;
        // Every strength other than 128 or 192 is reported as 256.
        AesKeyStrength strength = header.getAesExtraDataRecord().getAesKeyStrength();
        return strength == AesKeyStrength.KEY_STRENGTH_128 ? ZipFile.ZIP_EM_AES_128
                : strength == AesKeyStrength.KEY_STRENGTH_192 ? ZipFile.ZIP_EM_AES_192 : ZipFile.ZIP_EM_AES_256;
    }

    /**
     * The compression method of the data (0 stored, 8 deflated), also for AES entries.
     */
    public int getMethod() {
        // -1 for an entry that is not yet in the archive.
        if (header == null)
            return ZipFile.ZIP_CM_DEFAULT;
        // AES entries store method 99 in the header, and their real method is in the AES extra
        // record.
        if (header.getAesExtraDataRecord() != null)
            return header.getAesExtraDataRecord().getCompressionMethod().getCode();
        return header.getCompressionMethod().getCode();
    }

    public long getSize() {
        // Also 0 for an entry not yet in the archive, just as for an empty file.
        return header != null ? header.getUncompressedSize() : 0;
    }

    /**
     * The modification time in milliseconds.
     */
    public long getTime() {
        return header != null ? header.getLastModifiedTimeEpoch() : 0;
    }
}
