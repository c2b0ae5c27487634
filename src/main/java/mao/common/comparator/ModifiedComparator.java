/*
 * Orders VfsPath entries by last-modified time, oldest first. MODIFIED_REVERSED gives newest first
 * by swapping the arguments.
 */
package mao.common.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.tallafen.path.VfsPath;

public final class ModifiedComparator extends BaseComparator implements Serializable {

    public static final Comparator<VfsPath> MODIFIED = new ModifiedComparator();
    public static final Comparator<VfsPath> MODIFIED_REVERSED = new ReverseComparator(MODIFIED);

    @Override
    public final int compare(final Object o1, final Object o2) {
        final VfsPath file1 = (VfsPath) o1;
        final VfsPath file2 = (VfsPath) o2;

        final long modified1 = file1.getLastModified();
        final long modified2 = file2.getLastModified();
        // The difference of the modification times is reduced to its sign, returning -1, 0 or 1.
        final long result = modified1 - modified2;
        // Testing the sign of the long difference, instead of returning it, avoids narrowing it to
        // int. For example, 5000 - 2000 = 3000 gives 1, whereas a cast could lose the sign for
        // large gaps.
        if (result < 0) {
            return -1;
        } else if (result > 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
