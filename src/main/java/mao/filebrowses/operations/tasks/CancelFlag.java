/*
 * Lets archive code poll for cancellation while it reports progress through the owning operation.
 */
package mao.filebrowses.operations.tasks;

import mao.filebrowses.operations.ArchiveUtils;
import mao.filebrowses.operations.Operation;

final class CancelFlag implements ArchiveUtils.CancelCheck {
	private final Operation task;
	volatile boolean cancelled;

	CancelFlag(Operation task) {
		this.task = task;
	}

	@Override
	public final boolean isCancelled(int offsetIncrement) {
		// Each poll also posts its increment as progress.
		task.postProgress(offsetIncrement);
		return cancelled;
	}
}
