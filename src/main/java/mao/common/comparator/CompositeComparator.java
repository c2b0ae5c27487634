/*
 * Chains two VfsPath comparators into one ordering. compare asks them in order and returns the
 * first nonzero result, so the second comparator only breaks ties left by the first. toString
 * prints the class name followed by both comparators in braces.
 */
package mao.common.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.tallafen.path.VfsPath;

public final class CompositeComparator extends BaseComparator implements Serializable {

    private static final Comparator<?>[] EMPTY = new Comparator[0];

    private final Comparator<VfsPath>[]/*unchecked*/ comparators = new Comparator[2];

    public CompositeComparator(final Comparator<VfsPath>... comparators) {
        // Only the first two comparators passed are kept; passing fewer than two makes
        // System.arraycopy throw.
        System.arraycopy(comparators, 0, this.comparators, 0, 2);
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final VfsPath file1 = (VfsPath) o1;
        final VfsPath file2 = (VfsPath) o2;

        int result = 0;
        // Example: with folders-first then name, a folder and a file are settled by the first
        // result (-1), while two files tie at 0 and fall through to the name.
        for (final Comparator<VfsPath> comparator : comparators) {
            result = comparator.compare(file1, file2);
            if (result != 0) {
                break;
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append('{');
        for (int i = 0; i < comparators.length; i++) {
            if (i > 0) {
                buffer.append(',');
            }
            buffer.append(comparators[i]);
        }
        buffer.append('}');
        return buffer.toString();
    }
}
