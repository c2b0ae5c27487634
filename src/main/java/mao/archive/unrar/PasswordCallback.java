package mao.archive.unrar;

/**
 * PasswordCallback only supplies a password; data passed to it is not processed.
 */
public abstract class PasswordCallback implements UnrarCallback {
    /**
     * This is final, so subclasses supply only needPassword.
     */
    @Override
    public final boolean processData(byte[] data, int off, int len) {
        // The data passed in is always ignored here.
        return false;
    }
}
