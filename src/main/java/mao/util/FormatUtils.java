/*
 * Turns a byte count into a short readable size.
 */
package mao.util;

import java.util.Locale;

public final class FormatUtils {
	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

	/** A byte count for people: "512 B", "1.5 KB", "2.0 GB". */
	public static String formatSize(long bytes) {
		if (bytes < 1024) return bytes + " B";
		double size = bytes;
		int unit = 0;
		// Divides by 1024 until the size is below it, stopping at PB: 1536 gives 1.5 KB.
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
	}
}
