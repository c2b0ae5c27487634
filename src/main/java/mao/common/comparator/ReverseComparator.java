/*
 * Reverses any VfsPath comparator by calling it with the two arguments swapped, which flips the
 * sign of its result. The *_REVERSED constants of the comparators here build their descending
 * orders with it.
 */
package mao.common.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.tallafen.path.VfsPath;

final class ReverseComparator extends BaseComparator implements Serializable {

    private final Comparator<VfsPath> delegate;

    public ReverseComparator(final Comparator<VfsPath> delegate) {
        // Rejecting null here lets compare and toString use the delegate unchecked.
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate comparator is missing");
        }
        this.delegate = delegate;
    }

    @Override
    public final int compare(final Object obj1, final Object obj2) {
        final VfsPath file1 = (VfsPath) obj1;
        final VfsPath file2 = (VfsPath) obj2;
        // Swapping the arguments rather than negating the result also stays correct if the
        // delegate returns Integer.MIN_VALUE, whose negation is itself.
        return delegate.compare(file2, file1);
    }

    @Override
    public final String toString() {
        return super.toString() + "[" + delegate.toString() + "]";
    }
}
