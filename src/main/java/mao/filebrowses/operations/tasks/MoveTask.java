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
	private final List<VfsPath> results2 = new ArrayList<>();

	public MoveTask(List<VfsPath> sources, VfsPath target) {
		super(sources, target);
	}

	@Override
	public final void doInBackground() throws IOException {
		Collection<VfsPath> sources = this.sources;
		VfsPath target = this.target;
		CopyProgress progress2 = this.progress2;
		Map<VfsPath, VfsPath> results = new HashMap<>();
		List<VfsPath> remains = new ArrayList<>();

		// A rename into the target is tried first; sources that can't be renamed are copied and
		// then deleted.
		for (VfsPath source : sources) {
			VfsPath name = target.resolve(source.name);
			if (source.renameTo(name)) {
				results.put(source, name);
			} else {
				remains.add(source);
			}
		}

		if (!remains.isEmpty()) {
			Map<VfsPath, VfsPath> results2 = FileCopier.copyAll(remains, target, progress2);
			// Only sources returned by copyAll are deleted.
			for (VfsPath key : results2.keySet()) {
				FileCopier.delete(key);
			}
			results.putAll(results2);
		}

		// results gets the new locations and results2 the old ones, filled from the same entries
		// in the same order.
		this.results = new ArrayList<>();
		for (Map.Entry<VfsPath, VfsPath> entry : results.entrySet()) {
			this.results2.add(entry.getKey());
			this.results.add(entry.getValue());
		}
	}

	@Override
	public final int getTotalCount() {
		return OperationType.MOVE;
	}

	@Override
	public final Collection<VfsPath> getOutputFiles() {
		return results2;
	}
}
