/*
 * Puts directories before other entries by mapping each VfsPath to a rank and subtracting the
 * ranks. Two entries of the same kind tie at 0, so a further comparator, for example inside
 * CompositeComparator, must order them. FOLDERS_FIRST_REVERSED puts files first.
 */
package mao.common.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.tallafen.path.VfsPath;

public final class FolderFirstComparator extends BaseComparator implements Serializable {

    public static final Comparator<VfsPath> FOLDERS_FIRST = new FolderFirstComparator();
    public static final Comparator<VfsPath> FOLDERS_FIRST_REVERSED = new ReverseComparator(FOLDERS_FIRST);

    /**
     * Rank 1 when file.isDirectory() is true, else 2; the lower rank sorts first in ascending order.
     */
    private static int getFolderRank(VfsPath file) {
        return file.isDirectory() ? 1 : 2;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final VfsPath file1 = (VfsPath) o1;
        final VfsPath file2 = (VfsPath) o2;

        final int rank1 = getFolderRank(file1);
        final int rank2 = getFolderRank(file2);
        // The ranks are only 1 or 2, so the result is -1, 0 or 1 and cannot overflow; a folder
        // against a file gives 1 - 2 = -1.
        return rank1 - rank2;
    }
}
