/*
 * Feeds FileCopier's scan and delete callbacks into the DeleteTask's progress. It holds the worker
 * thread at onCount until DeleteTask.setConfirmed supplies the user's answer.
 */
package mao.filebrowses.operations.tasks;

import java.util.concurrent.TimeUnit;

import mao.filebrowses.R;
import mao.filebrowses.operations.FileCopier;
import app.util.ResourceUtils;
import mao.util.FormatUtils;
import app.util.async.SettableFuture;
import org.tallafen.path.VfsPath;

final class DeleteProgress implements FileCopier.ScanCallback {
	final SettableFuture<Boolean> answer;
	private final DeleteTask task;
	volatile boolean cancelled = false;

	private int total;
	private long lastUpdate;

	DeleteProgress(DeleteTask task) {
		this.task = task;
		answer = new SettableFuture<>(false);
	}

	@Override
	public final void onProgress(int fileCount, int dirCount, long totalSize) {
		task.postTitle(ResourceUtils.getString(R.string.delete_prompt_details,
				dirCount, fileCount, FormatUtils.formatSize(totalSize)));
	}

	@Override
	public final void onEntry(VfsPath file, int index) {
		long now = System.currentTimeMillis();
		// Throttled to one update per 500 ms; the percentage is index over the total from onCount,
		// e.g. 30 of 120 gives 25.
		if (now - lastUpdate >= 500) {
			task.postTitle(file.name);
			task.postProgress(index * 100 / total);
			task.postCurrentFile(ResourceUtils.getString(R.string.delete_prompt_speed, index, total));
			lastUpdate = now;
		}
	}

	@Override
	public final boolean isCancelled() {
		return cancelled;
	}

	@Override
	public final boolean onCount(int fileCount, int dirCount) {
		// Stores the total for onEntry, then waits up to a minute for confirmation; an interrupted
		// wait returns false, so nothing is deleted.
		total = fileCount + dirCount;
		try {
			return answer.get(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			return false;
		}
	}

}
