/*
 * Chooses the order of a file list from a packed sort type, using ModeUtils to split it.
 */
package mao.util;

import java.util.Comparator;

import mao.common.comparator.CompositeComparator;
import mao.common.comparator.FolderFirstComparator;
import mao.common.comparator.ModifiedComparator;
import mao.common.comparator.ExtensionComparator;
import mao.common.comparator.NameComparator;
import mao.common.comparator.SizeComparator;

import org.tallafen.path.VfsPath;

public final class FileComparators {

	/**
	 * Folders always come first; within them the mode orders by name (1), extension (3), size (5)
	 * or last modified (7), reversed when the flag is set.
	 */
	@SuppressWarnings("unchecked")
	public static Comparator<VfsPath> forSortType(int sortType) {
		boolean reversed = ModeUtils.isEnabled(sortType);
		Comparator<VfsPath> order;
		// getMode sets bit 0, so sortType 4 and 5 both give mode 5 (sizes), and 5 reverses them.
		// Mode 1 and any unknown value fall to name order.
		switch (ModeUtils.getMode(sortType)) {
			case 3:
				order = reversed ? ExtensionComparator.EXTENSION_INSENSITIVE_REVERSED : ExtensionComparator.EXTENSION_INSENSITIVE;
				break;
			case 5:
				order = reversed ? SizeComparator.SIZE_REVERSED : SizeComparator.SIZE;
				break;
			case 7:
				order = reversed ? ModifiedComparator.MODIFIED_REVERSED : ModifiedComparator.MODIFIED;
				break;
			default:
				order = reversed ? NameComparator.NAME_INSENSITIVE_REVERSED : NameComparator.NAME_INSENSITIVE;
				break;
		}
		// Only the mode's order has a reversed variant; FOLDERS_FIRST is passed unchanged ahead of
		// it.
		return new CompositeComparator(FolderFirstComparator.FOLDERS_FIRST, order);
	}
}
