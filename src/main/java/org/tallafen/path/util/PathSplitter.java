/*
 * Splits a path string on forward and backward slashes into a list of segments, dropping empty
 * segments, by walking the characters through a small state machine in splitInto. Lone "." and
 * ".." segments are added as the literals that isCurrentDir and isParentDir compare against.
 */
package org.tallafen.path.util;

import java.util.ArrayList;
import java.util.List;

import org.tallafen.path.Errors;

public final class PathSplitter {
	public static List<String> split(final String path) {
		if (path == null) {
			throw Errors.INSTANCE.nullArgument("path");
		}

		final List<String> list = new ArrayList<String>();

		splitInto(list, path);

		return list;
	}

	private static void splitInto(final List<String> collection, final String path) {
		final int length = path.length();

		// state: 0 = between segments, 1 = inside a name, 2 = after ".", 3 = after ".."
		int state = 0;
		// Index of the current segment's first character, set only when leaving state 0.
		int start = -1;

		for (int i = 0; i < length; ++i) {
			final char ch = path.charAt(i);

			switch (ch) {
			case '/':
			case '\\':
				switch (state) {
				// Leading or repeated separators stay in state 0, so "a//b" yields ["a", "b"].
				case 0:
					continue;
				case 1:
					collection.add(path.substring(start, i));
					state = 0;
					continue;
				case 2:
					collection.add(".");
					state = 0;
					continue;
				case 3:
					collection.add("..");
					state = 0;
					continue;
				default:
					continue;
				}
			case '.':
				switch (state) {
				case 0:
					start = i;
					state = 2;
					continue;
				case 1:
					continue;
				case 2:
					state = 3;
					continue;
				case 3:
					// three or more dots form an ordinary name
					state = 1;
					continue;
				default:
					continue;
				}
			default:
				switch (state) {
				case 0:
					start = i;
					state = 1;
					continue;
				case 1:
					continue;
				case 2:
					// A dot-led name such as ".git" or "..a" becomes a plain name that keeps its
					// leading dots.
					state = 1;
					continue;
				case 3:
					state = 1;
					continue;
				default:
					continue;
				}
			}
		}

		// Flushes a segment that runs to the end of the string; an empty or all-separator path
		// leaves an empty list.
		switch (state) {
		case 0:
			break;
		case 1:
			collection.add(path.substring(start));
			break;
		case 2:
			collection.add(".");
			break;
		case 3:
			collection.add("..");
			break;
		default:
			break;
		}
	}

	// Identity comparison against the literals produced by split.
	public static boolean isCurrentDir(final String s) {
		return "." == s;
	}

	public static boolean isParentDir(final String s) {
		return ".." == s;
	}
}
