/*
 * Moves sources into target, renaming each in place where possible and copying then deleting the
 * rest. Old paths are reported as removed files and new paths as created files.
 */
package mao.filebrowses.operations.tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mao.filebrowses.operations.FileCopier;
import mao.filebrowses.operations.OperationType;
import org.tallafen.path.VfsPath;

public final class MoveTask extends CopyTask {
	private final List<VfsPath> oldPaths = new ArrayList<>();

	public MoveTask(List<VfsPath> sources, VfsPath target) {
		super(sources, target);
	}

	@Override
	public final void doInBackground() throws IOException {
		Map<VfsPath, VfsPath> results = new HashMap<>();
		List<VfsPath> remains = new ArrayList<>();

		for (VfsPath source : sources) {
			// The destination keeps the source's name, e.g. a/b.txt moved into c gives c/b.txt.
			VfsPath destination = target.resolve(source.name);
			if (source.renameTo(destination)) {
				results.put(source, destination);
			} else {
				remains.add(source);
			}
		}

		// Only sources that copyAll returns are deleted and recorded; any others stay where they
		// were.
		if (!remains.isEmpty()) {
			Map<VfsPath, VfsPath> copied = FileCopier.copyAll(remains, target, copyProgress);
			// Deletion starts only after copyAll has finished, so each source outlives the making
			// of its copy.
			for (VfsPath source : copied.keySet()) {
				FileCopier.delete(source);
			}
			results.putAll(copied);
		}

		// results gets the new locations and oldPaths the old ones, filled from the same entries
		// in the same order.
		this.results = new ArrayList<>();
		for (Map.Entry<VfsPath, VfsPath> entry : results.entrySet()) {
			this.oldPaths.add(entry.getKey());
			this.results.add(entry.getValue());
		}
	}

	@Override
	public final int getType() {
		return OperationType.MOVE;
	}

	@Override
	public final Collection<VfsPath> getRemovedFiles() {
		return oldPaths;
	}
}
