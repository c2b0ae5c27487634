package mao.filebrowses.operations.tasks;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mao.filebrowses.operations.ArchiveUtils;
import mao.filebrowses.operations.OperationType;
import org.tallafen.path.VfsPath;

public final class ArchiveTask extends ResultTask {
	private final List<VfsPath> sources;
	private final VfsPath dest;
	private final String prefix;
	private final CancelFlag listener2;
	private String suffix;
	private int level;

	/**
	 * Volatile so a reader on another thread sees the list written by doInBackground.
	 */
	private volatile List<VfsPath> results = Collections.emptyList();

	public ArchiveTask(List<VfsPath> sources, VfsPath dest, String prefix, String suffix, int level) {
		this.sources = sources;
		this.dest = dest;
		this.prefix = prefix;
		this.suffix = suffix;
		this.level = level;
		listener2 = new CancelFlag(this);
	}

	@Override
	public final void doInBackground() throws IOException {
		ArchiveUtils.createZip(sources, dest,
				prefix, suffix, level, listener2);
		// Set only after createZip returns; if it throws, results stay empty.
		results = Collections.singletonList(dest);
	}

	@Override
	public final void onFinished() {
		// Stops the zip writer at its next cancel check.
		listener2.cancelled = true;
	}

	@Override
	public final int getTotalCount() {
		return OperationType.ARCHIVE;
	}

	@Override
	public final Collection<VfsPath> nextSerial() {
		return results;
	}
}
