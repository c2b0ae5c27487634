package mao.util;

/**
 * Splits a packed sort type (0 to 7): bit 0 is the reverse flag, and the type with bit 0 set is
 * the mode (1, 3, 5 or 7). SortTypes packs them again.
 */
public final class ModeUtils {

	public static int getMode(int sortType) {
		// 4 | 1 = 5, so types 4 and 5 share mode 5 and differ only in the flag.
		return sortType | 1;
	}

	public static boolean isEnabled(int sortType) {
		return (sortType & 1) != 0;
	}
}
