/*
 * Holds the settings of an open archive: the charset for entry names, the password, the read-only
 * and modified flags, and a source to ask for a password.
 */
package mao.archive.fs;

import android.text.TextUtils;

abstract public class ArchiveOptions {

    public String charset;
    public String password;

    public boolean readOnly;
    public boolean modified;

    PasswordSource passwordSource;

    public ArchiveOptions(String charset, boolean readOnly) {
        this.charset = charset;
        this.password = null;
        this.readOnly = readOnly;
        this.modified = false;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * A prompt is needed only when no password is set yet and there is a source to ask.
     */
    public final boolean needsPasswordPrompt() {
        return TextUtils.isEmpty(password) && passwordSource != null;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
