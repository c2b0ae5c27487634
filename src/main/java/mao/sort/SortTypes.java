package mao.sort;

/**
 * Packs a sort mode (1, 3, 5 or 7) and its flag into the "file_sort_type" value: the flag on clears
 * the low bit, so 0 is mode 1 with the flag on. ModeUtils splits the value the other way.
 */
public final class SortTypes {

    public static int toSortType(int mode, boolean enabled) {
        return enabled ? mode & ~1 : mode | 1;
    }
}
