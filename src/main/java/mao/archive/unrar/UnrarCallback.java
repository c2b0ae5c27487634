package mao.archive.unrar;

import androidx.annotation.Keep;

/**
 * UnrarCallback supplies a password for an archive and receives data read from it.
 */
@Keep
public interface UnrarCallback {
    /**
     * Data arrives as the range off to off plus len within data.
     */
    boolean processData(byte[] data, int off, int len);

    /**
     * This is called when the archive asks for a password.
     */
    String needPassword();
}
