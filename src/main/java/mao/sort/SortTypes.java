package mao.sort;

/**
 * Packs a sort mode (1, 3, 5 or 7) and its flag into the "file_sort_type" value: the flag on keeps
 * the low bit set, so 1 is mode 1 with the flag on and 0 is mode 1 with it off. ModeUtils splits
 * the value again.
 */
public final class SortTypes {

    public static int toSortType(int mode, boolean enabled) {
        // Mode 5 with the flag off gives 5 & ~1 = 4. Mode 3 with it on gives 3 | 1 = 3.
        return enabled ? mode | 1 : mode & ~1;
    }
}
