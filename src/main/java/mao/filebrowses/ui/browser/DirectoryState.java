package mao.filebrowses.ui.browser;

import org.tallafen.path.VfsPath;

public final class DirectoryState {
	public final VfsPath root;
	/**
	 * The cache key field. A path can be both root and current.
	 */
	public VfsPath current;
	/**
	 * Modified on background thread.
	 */
	public volatile int fileCount;
	public volatile int directoryCount;

	DirectoryState(VfsPath root, VfsPath current) {
		this.root = root;
		this.current = current;
	}
}
