/*
 * Passes the RAR extractor's password requests on to an ExtractProgress; without a callback the
 * answer is null.
 */
package mao.filebrowses.operations;

import mao.archive.unrar.PasswordCallback;

public final class ExtractPasswordCallback extends PasswordCallback {

    final ArchiveUtils.ExtractProgress callback;

    public ExtractPasswordCallback(ArchiveUtils.ExtractProgress callback) {
        this.callback = callback;
    }

    @Override
    public String needPassword() {
        return callback != null ? callback.needPassword() : null;
    }
}
