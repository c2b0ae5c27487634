/*
 * Orders VfsPath entries by their whole name string, with the rules chosen by a CaseSensitivity
 * mode fixed at construction. Shared instances give sensitive and insensitive order, each with a
 * reversed variant built on ReverseComparator. toString reports the mode, so a composite
 * comparator prints readably.
 */
package mao.common.comparator;

import java.io.Serializable;
import java.util.Comparator;

import mao.common.filename.CaseSensitivity;

import org.tallafen.path.VfsPath;

public final class NameComparator extends BaseComparator implements Serializable {

    public static final Comparator<VfsPath> NAME = new NameComparator();
    public static final Comparator<VfsPath> NAME_REVERSED = new ReverseComparator(NAME);

    public static final Comparator<VfsPath> NAME_INSENSITIVE = new NameComparator(
            CaseSensitivity.INSENSITIVE);
    /**
     * The reversed variants wrap the shared forward instances, so they follow whatever mode those
     * instances hold.
     */
    public static final Comparator<VfsPath> NAME_INSENSITIVE_REVERSED = new ReverseComparator(
            NAME_INSENSITIVE);
    private final CaseSensitivity caseSensitivity;

    /**
     * Public constructor is always case-sensitive; INSENSITIVE is reachable only through the
     * NAME_INSENSITIVE constants.
     */
    public NameComparator() {
        caseSensitivity = CaseSensitivity.SENSITIVE;
    }

    private NameComparator(final CaseSensitivity caseSensitivity) {
        // A null mode is replaced by SENSITIVE, so compare can call it without a null check.
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final VfsPath file1 = (VfsPath) o1;
        final VfsPath file2 = (VfsPath) o2;

        // Compares the names as whole strings under the chosen case mode.
        return caseSensitivity.compare(file1.name, file2.name);
    }

    @Override
    public final String toString() {
        return super.toString() + "[caseSensitivity=" + caseSensitivity + "]";
    }
}
