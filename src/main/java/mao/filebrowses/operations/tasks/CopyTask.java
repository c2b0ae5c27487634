/*
 * Copies the sources into target through FileCopier, reporting through a CopyProgress and
 * returning the copied paths as created files.
 */
package mao.filebrowses.operations.tasks;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mao.filebrowses.operations.FileCopier;
import mao.filebrowses.operations.OperationType;
import org.tallafen.path.VfsPath;

public class CopyTask extends ResultTask {
	final List<VfsPath> sources;
	final VfsPath target;

	final CopyProgress copyProgress;

	Collection<VfsPath> results;

	public CopyTask(List<VfsPath> sources, VfsPath target) {
		this.sources = sources;
		this.target = target;
		copyProgress = new CopyProgress(this);
	}

	@Override
	public void doInBackground() throws IOException {
		// Only the values of the returned map are kept, and they are set only when copyAll
		// returns.
		results = FileCopier.copyAll(sources, target, copyProgress).values();
	}

	@Override
	public final void cancel() {
		copyProgress.cancelled = true;
	}

	@Override
	public int getType() {
		return OperationType.COPY;
	}

	@Override
	public final Collection<VfsPath> getCreatedFiles() {
		// The field is read once into a local so the null check and the return see the same
		// reference; it is null until a copy finishes.
		Collection<VfsPath> results = this.results;
		return results == null ? Collections.emptyList() : results;
	}
}
