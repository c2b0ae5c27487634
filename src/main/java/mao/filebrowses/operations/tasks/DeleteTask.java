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
	private final DeleteProgress progress3;

	private volatile List<VfsPath> results = Collections.emptyList();

	public DeleteTask(List<VfsPath> sources) {
		this.sources = sources;
		progress3 = new DeleteProgress(this);
	}

	/**
	 * Releases the waiting onCount; a refusal also sets the cancel flag for the scan.
	 */
	public final void setConfirmed(boolean confirmed) {
		final DeleteProgress deleteProgress = this.progress3;
		deleteProgress.answer.set(confirmed);
		if (!confirmed) {
			deleteProgress.cancelled = true;
		}
	}

	@Override
	public final void doInBackground() {
		Collection<VfsPath> sources = this.sources;
		DeleteProgress progress3 = this.progress3;
		Map<VfsPath, FileCopier.Stats> map = new HashMap<>();
		// stats accumulates totals over all sources, while each stats2 keeps one source's own
		// items.
		FileCopier.Stats stats = new FileCopier.Stats(null);
		for (VfsPath source : sources) {
			FileCopier.Stats stats2 = new FileCopier.Stats(new ArrayList<>());
			FileCopier.scanTree(source, stats2, stats, progress3);
			map.put(source, stats2);
		}
		List<VfsPath> results = new ArrayList<>();

		// Continues only after the user confirms the counted totals.
		if (progress3 == null || progress3.onCount(stats.fileCount, stats.dirCount)) {
			int index = 0;
			for (Map.Entry<VfsPath, FileCopier.Stats> entry : map.entrySet()) {
				VfsPath dir = entry.getKey();
				boolean canDelete = true;
				// A source deleted whole advances the index by all its entries at once; otherwise each
				// item is deleted in turn, and one that fails keeps the source out of the results.
				if (dir.delete()) {
					final FileCopier.Stats value = entry.getValue();
					index += value.fileCount + value.dirCount;
					if (progress3 != null) {
						progress3.onEntry(dir, index);
					}
				} else {
					List<VfsPath> items = entry.getValue().items;
					int length = items.size();
					for (int j = 0; j < length; j++) {
						VfsPath file = items.get(j);
						if (progress3 != null) {
							progress3.onEntry(file, ++index);
						}
						canDelete &= file.delete();
					}
				}
				if (canDelete) {
					results.add(dir);
				}
			}
		}

		// Published in one volatile write, so getOutputFiles sees either the old list or the
		// complete new one.
		this.results = results;
	}

	@Override
	public final void onFinished() {
		progress3.cancelled = true;
	}

	@Override
	public final int getTotalCount() {
		return OperationType.DELETE;
	}

	@Override
	public final Collection<VfsPath> getOutputFiles() {
		return results;
	}
}
