/*
 * Unmounts a mounted archive and every mount nested under it in the shared archive tree. It
 * gathers the archive's node and its descendants in post order. It asks the user on the main
 * thread only when some mount has unsaved changes, then closes and removes each node in that
 * order. If the archive is not in the tree, or the user declines, nothing is closed.
 */
package mao.filebrowses.operations.tasks;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import mao.archive.tree.ArchiveTree;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.OperationType;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.dialog.UnmountDialog;
import app.util.async.SettableFuture;
import org.tallafen.path.VfsPath;

public final class CloseArchiveTask extends Operation<CloseArchiveTask> {
	private final VfsPath archive;

	public CloseArchiveTask(VfsPath archive) {
		this.archive = archive;
	}

	private static void postResult(SettableFuture<Boolean> future, Boolean value) {
		future.set(value);
	}

	private static void showConfirmDialog(VfsPath node, SettableFuture<Boolean> future) {
		UnmountDialog dialog = UnmountDialog.newInstance(node);
		dialog.result.observeForever(accept -> postResult(future, accept));
		dialog.show(BaseActivity.currentActivity.getSupportFragmentManager(), null);
	}

	private static boolean confirmWithUser(VfsPath node) {
		SettableFuture<Boolean> future = new SettableFuture<>();
		// The dialog is shown on the main thread while this worker thread blocks on the future for
		// up to a minute waiting for the answer.
		BaseApp.getExecutors().mainThread.execute(() -> showConfirmDialog(node, future));

		try {
			return future.get(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			// An interrupted wait counts as declining, so the mounts stay open.
			return false;
		}
	}

	@Override
	public final void doInBackground() throws IOException {
		ArchiveTree tree = ArchiveTree.getInstance();
		ArchiveTree.Node node = tree.findNodeByFile(tree.root, archive);
		final java.util.List<ArchiveTree.Node> nodes;
		if (node == null) {
			nodes = Collections.emptyList();
		} else {
			java.util.List<ArchiveTree.Node> list = new java.util.ArrayList<>();
			ArchiveTree.collectPostOrder(node, list);
			nodes = list;
		}
		if (nodes.isEmpty()) {
			return;
		}
		boolean requireConfirm = false;
		// One mount with unsaved changes anywhere in the subtree is enough to require confirmation.
		for (ArchiveTree.Node n : nodes) {
			if (n.file.hasUnsavedChanges()) {
				requireConfirm = true;
				break;
			}
		}
		if (requireConfirm) {
			if (!confirmWithUser(archive)) {
				return;
			}
		}
		// Post order closes nested mounts before the ones that contain them.
		for (ArchiveTree.Node n : nodes) {
			n.close();
			tree.removeNode(tree.root, n.key);
		}
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final int getType() {
		return OperationType.CLOSE_ARCHIVE;
	}
}
