/*
 * Tracks a copy for FileCopier and turns its callbacks into progress messages on the owning
 * operation. onItem sets the totals, and onFile adds bytes and posts the title, counts, sizes,
 * speed and percentage at most once a second. shouldOverwrite blocks the worker thread on a dialog
 * shown on the main thread. The cancelled flag is set from outside and read by the copier.
 */
package mao.filebrowses.operations.tasks;

import android.os.Message;

import mao.filebrowses.R;
import mao.filebrowses.operations.FileCopier;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.dialog.FileOverwriteDialog;
import app.util.ResourceUtils;
import mao.util.FormatUtils;
import app.util.async.SettableFuture;
import org.tallafen.path.VfsPath;

final class CopyProgress implements FileCopier.ItemCallback {
	static final class OverwriteAnswer {
		final boolean overwrite;
		final boolean applyToAll;

		OverwriteAnswer(boolean overwrite, boolean applyToAll) {
			this.overwrite = overwrite;
			this.applyToAll = applyToAll;
		}
	}

	private final Operation task;
	volatile boolean cancelled = false;

	private int copiedCount;
	private int totalCount;
	private long copiedBytes;
	private long totalBytes;
	private long lastBytes;
	private long lastTime;

	private volatile VfsPath currentFile;

	CopyProgress(Operation task) {
		this.task = task;
	}

	private static void postAnswer(SettableFuture<OverwriteAnswer> answer, boolean overwrite, boolean applyToAll) {
		answer.set(new OverwriteAnswer(overwrite, applyToAll));
	}

	private static void askOverwrite(VfsPath file, SettableFuture<OverwriteAnswer> answer) {
		FileOverwriteDialog dialog = FileOverwriteDialog.newInstance(file);
		dialog.callback = (overwrite, applyToAll) -> postAnswer(answer, overwrite, applyToAll);
		dialog.show(BaseActivity.currentActivity.getSupportFragmentManager(), "file_overwrite");
	}

	/**
	 * These hold the last dialog answer; once applyToAll is true, later conflicts reuse overwrite
	 * without asking.
	 */
	private boolean overwrite = false;
	private boolean applyToAll = false;

	private void updateProgress() {
		task.postTitle(currentFile.name);
		task.postCurrentDirectory(ResourceUtils.getString(R.string.copy_progress_copied_count, copiedCount, totalCount));
		String sizeText = ResourceUtils.getString(R.string.copy_progress_copied_size,
				FormatUtils.formatSize(copiedBytes),
				FormatUtils.formatSize(totalBytes)
		);
		// The size line goes out as a raw MSG_WHAT_PATH message on the operation's handler.
		Message message = task.handler.obtainMessage(Operation.MSG_WHAT_PATH);
		message.obj = sizeText;
		message.sendToTarget();
	}


	/**
	 * Returns the bytes copied since the previous call and moves the mark, e.g. 5000 copied after
	 * a mark of 2000 gives 3000.
	 */
	private synchronized long takeDelta() {
		long last = copiedBytes;
		long bytes = last - lastBytes;
		lastBytes = last;
		return bytes;
	}

	@Override
	public final void onItem(VfsPath file, int fileCount, int dirCount, long totalSize) {
		this.currentFile = file;
		// The total count is fileCount plus dirCount, e.g. 3 and 7 give 10.
		totalCount = fileCount + dirCount;
		totalBytes = totalSize;
		updateProgress();
		// Starting the clock here makes the first timed update in onFile wait a full second.
		lastTime = System.currentTimeMillis();
	}

	@Override
	public final void onFile(VfsPath file, int fileIndex, long size) {
		this.currentFile = file;
		this.copiedCount = fileIndex;
		copiedBytes += size;
		long now = System.currentTimeMillis();
		long elapsed = now - lastTime;
		// Updates are throttled to one per second; between them only the counters change.
		if (elapsed >= 1000) {
			lastTime = now;

			updateProgress();

			float interval = elapsed / 1000f;
			// Speed is the byte delta over the elapsed seconds, e.g. 3000000 bytes in 1500 ms
			// gives 2000000 per second.
			long bytesPerSec = (long) (takeDelta() / interval);
			String speedText = FormatUtils.formatSize(bytesPerSec) + "/s";
			task.postCurrentFile(speedText);
			// A zero total posts 0 instead of dividing; otherwise, e.g., 250 of 1000 bytes gives
			// 25.
			task.postProgress(totalBytes == 0 ? 0 : (int) (copiedBytes * 100L / totalBytes));
		}
	}

	@Override
	public final boolean isCancelled() {
		return cancelled;
	}

	@Override
	public final boolean shouldOverwrite(VfsPath file) {
		if (!applyToAll) {
			SettableFuture<OverwriteAnswer> future = new SettableFuture<>();
			BaseApp.getExecutors().mainThread.execute(() -> askOverwrite(file, future));
			try {
				OverwriteAnswer overwriteAnswer = future.get();
				if (overwriteAnswer != null) {
					applyToAll = overwriteAnswer.applyToAll;
					overwrite = overwriteAnswer.overwrite;
				}
			} catch (InterruptedException e) {
				// ignore
			}
		}
		// After an interrupted wait or a null answer the previous answer stands, which is false
		// when none was ever given.
		return overwrite;
	}

}
