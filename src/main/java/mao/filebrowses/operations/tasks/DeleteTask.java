package mao.filebrowses.operations.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mao.filebrowses.operations.FileCopier;
import mao.filebrowses.operations.OperationType;
import org.tallafen.path.VfsPath;

/**
 * Scans the sources, waits for confirmation, then collects the sources to report as removed.
 */
public final class DeleteTask extends ResultTask {
	private final List<VfsPath> sources;
	private final DeleteProgress deleteProgress;

	private volatile List<VfsPath> results = Collections.emptyList();

	public DeleteTask(List<VfsPath> sources) {
		this.sources = sources;
		deleteProgress = new DeleteProgress(this);
	}

	/**
	 * Releases the waiting onCount; a refusal also sets the cancel flag for the scan.
	 */
	public final void setConfirmed(boolean confirmed) {
		deleteProgress.answer.set(confirmed);
		if (!confirmed) {
			deleteProgress.cancelled = true;
		}
	}

	@Override
	public final void doInBackground() {
		Map<VfsPath, FileCopier.Stats> statsBySource = new HashMap<>();
		// totalStats accumulates totals over all sources, while each sourceStats keeps one
		// source's own items.
		FileCopier.Stats totalStats = new FileCopier.Stats(null);
		for (VfsPath source : sources) {
			FileCopier.Stats sourceStats = new FileCopier.Stats(new ArrayList<>());
			FileCopier.scanTree(source, sourceStats, totalStats, deleteProgress);
			statsBySource.put(source, sourceStats);
		}
		List<VfsPath> results = new ArrayList<>();

		// Continues only after the user confirms the counted totals.
		if (deleteProgress == null || deleteProgress.onCount(totalStats.fileCount, totalStats.dirCount)) {
			int index = 0;
			for (Map.Entry<VfsPath, FileCopier.Stats> entry : statsBySource.entrySet()) {
				VfsPath source = entry.getKey();
				boolean allDeleted = true;
				// A source deleted whole advances the index by all its entries at once; otherwise each
				// item is deleted in turn, and one that fails keeps the source out of the results.
				if (source.delete()) {
					final FileCopier.Stats stats = entry.getValue();
					index += stats.fileCount + stats.dirCount;
					if (deleteProgress != null) {
						deleteProgress.onEntry(source, index);
					}
				} else {
					List<VfsPath> items = entry.getValue().items;
					int length = items.size();
					for (int j = 0; j < length; j++) {
						VfsPath file = items.get(j);
						if (deleteProgress != null) {
							deleteProgress.onEntry(file, ++index);
						}
						allDeleted &= file.delete();
					}
				}
				if (allDeleted) {
					results.add(source);
				}
			}
		}

		// Published in one volatile write, so getRemovedFiles sees either the old list or the
		// complete new one.
		this.results = results;
	}

	@Override
	public final void cancel() {
		deleteProgress.cancelled = true;
	}

	@Override
	public final int getType() {
		return OperationType.DELETE;
	}

	@Override
	public final Collection<VfsPath> getRemovedFiles() {
		return results;
	}
}
