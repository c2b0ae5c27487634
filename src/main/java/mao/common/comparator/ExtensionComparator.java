/*
 * Orders VfsPath entries by the extension of their names and hands the string comparison to a
 * CaseSensitivity mode fixed at construction. Shared instances cover the sensitive, insensitive
 * and system modes. Each mode also has a ReverseComparator wrapper that gives descending order by
 * swapping the arguments. toString reports the mode, so composite comparators print which one is
 * in use.
 */
package mao.common.comparator;

import java.io.Serializable;
import java.util.Comparator;

import mao.common.filename.CaseSensitivity;
import mao.common.filename.FileNameUtils;

import org.tallafen.path.VfsPath;

public final class ExtensionComparator extends BaseComparator implements Serializable {

    public static final Comparator<VfsPath> EXTENSION = new ExtensionComparator();
    public static final Comparator<VfsPath> EXTENSION_REVERSED = new ReverseComparator(EXTENSION);

    public static final Comparator<VfsPath> EXTENSION_INSENSITIVE = new ExtensionComparator(CaseSensitivity.INSENSITIVE);
    public static final Comparator<VfsPath> EXTENSION_INSENSITIVE_REVERSED = new ReverseComparator(EXTENSION_INSENSITIVE);

    public static final Comparator<VfsPath> EXTENSION_SYSTEM = new ExtensionComparator(CaseSensitivity.SYSTEM);
    public static final Comparator<VfsPath> EXTENSION_SYSTEM_REVERSED = new ReverseComparator(EXTENSION_SYSTEM);
    private final CaseSensitivity caseSensitivity;

    /**
     * The public constructor is always case-sensitive; the other modes come only from the shared
     * constants.
     */
    public ExtensionComparator() {
        caseSensitivity = CaseSensitivity.SENSITIVE;
    }

    private ExtensionComparator(final CaseSensitivity caseSensitivity) {
        // A null mode falls back to SENSITIVE, so compare can call the mode without a null check.
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final VfsPath file1 = (VfsPath) o1;
        final VfsPath file2 = (VfsPath) o2;

        // Orders by the extension FileNameUtils.getExtension returns for the names, so entries with
        // equal extensions compare as 0.
        final String extension1 = FileNameUtils.getExtension(file1.name);
        final String extension2 = FileNameUtils.getExtension(file2.name);
        return caseSensitivity.compare(extension1, extension2);
    }

    @Override
    public final String toString() {
        return super.toString() + "[caseSensitivity=" + caseSensitivity + "]";
    }
}
