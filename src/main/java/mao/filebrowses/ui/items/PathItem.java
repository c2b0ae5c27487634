/*
 * A selectable list item wrapping one path, equal to any other PathItem with the same path.
 */
package mao.filebrowses.ui.items;

import org.tallafen.path.VfsPath;

public final class PathItem extends BaseItem {
	public final VfsPath path;
	public PathItemListener listener;

	public PathItem(VfsPath path) {
		this.path = path;
	}

	/**
	 * Equality uses isSamePath, and hashCode uses the path's hash, so items for the same location
	 * collapse in sets and maps.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		PathItem pathEntry = (PathItem) o;
		return path.isSamePath(pathEntry.path);
	}

	@Override
	public final int hashCode() {
		return path.hashCode();
	}

	public interface PathItemListener {
		void onSelect(PathItem item);
	}
}
