package mao.common.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.tallafen.path.VfsPath;

public final class SizeComparator extends BaseComparator implements Serializable {

    public static final Comparator<VfsPath> SIZE = new SizeComparator();

    public static final Comparator<VfsPath> SIZE_REVERSED = new ReverseComparator(SIZE);

    public SizeComparator() {
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final VfsPath file1 = (VfsPath) o1;
        final VfsPath file2 = (VfsPath) o2;

        // directories count as size 0
        final long size1 = !file1.isDirectory() ? file1.getLength() : 0;
        final long size2 = !file2.isDirectory() ? file2.getLength() : 0;
        // Only the sign of the difference is returned, so equal sizes, including two entries where
        // isDirectory() is true, compare as 0.
        final long result = size1 - size2;
        if (result < 0) {
            return -1;
        } else if (result > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
