/*
 * Builds a zip archive from the source paths at dest in the background. It passes the password,
 * encryption type and level through to the zip code, and polls a CancelFlag that both checks for
 * cancellation and reports progress.
 */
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
	private final String password;
	private final CancelFlag cancelFlag;
	private String encryptionType;
	private int level;

	/**
	 * Stays empty until createZip returns normally, so a run that throws reports no created file;
	 * volatile because it is written on the worker thread and may be read from another.
	 */
	private volatile List<VfsPath> results = Collections.emptyList();

	public ArchiveTask(List<VfsPath> sources, VfsPath dest, String password, String encryptionType, int level) {
		this.sources = sources;
		this.dest = dest;
		this.password = password;
		this.encryptionType = encryptionType;
		this.level = level;
		cancelFlag = new CancelFlag(this);
	}

	@Override
	public final void doInBackground() throws IOException {
		ArchiveUtils.createZip(sources, dest,
				password, encryptionType, level, cancelFlag);
		results = Collections.singletonList(dest);
	}

	@Override
	public final void cancel() {
		cancelFlag.cancelled = true;
	}

	@Override
	public final int getType() {
		return OperationType.ARCHIVE;
	}

	@Override
	public final Collection<VfsPath> getCreatedFiles() {
		return results;
	}
}
