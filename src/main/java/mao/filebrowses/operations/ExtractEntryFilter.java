/*
 * Adapts an ExtractProgress to the RAR extractor's entry filter, so the progress callback can
 * refuse each entry by its size; with no callback every entry is accepted.
 */
package mao.filebrowses.operations;

import mao.archive.unrar.ExtractFilter;
import mao.archive.unrar.RarEntry;

public final class ExtractEntryFilter implements ExtractFilter {

    final ArchiveUtils.ExtractProgress callback;

    public ExtractEntryFilter(ArchiveUtils.ExtractProgress callback) {
        this.callback = callback;
    }

    @Override
    public boolean accept(RarEntry rarEntry) {
        if (callback != null) {
            return callback.shouldExtract(rarEntry.getSize());
        }
        return true;
    }
}
