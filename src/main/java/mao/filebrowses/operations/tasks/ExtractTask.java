package mao.filebrowses.operations.tasks;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mao.archive.unrar.RarEntry;
import mao.archive.unrar.RarFile;
import mao.filebrowses.operations.ArchiveUtils;
import mao.filebrowses.operations.ExtractEntryFilter;
import mao.filebrowses.operations.ExtractPasswordCallback;
import mao.filebrowses.operations.OperationType;
import org.tallafen.path.VfsPath;

/**
 * Extracts a .zip or .rar archive, chosen by lower-cased name, into the destination; any other
 * name does nothing.
 */
public final class ExtractTask extends ResultTask {
	private final VfsPath archive;
	private final VfsPath destination;
	private final String encoding;
	private volatile boolean cancelled;
	private List<VfsPath> extracted;

	public ExtractTask(VfsPath archive, VfsPath destination, String encoding) {
		this.archive = archive;
		this.destination = destination;
		this.encoding = encoding;
	}

	@Override
	public final void doInBackground() throws IOException {
		ArchiveUtils.ExtractProgress extractProgress = new ArchiveUtils.ExtractProgress() {
			// One prompt for the whole extraction, so a remembered password is reused for every
			// entry.
			private final PasswordPrompt prompt = new PasswordPrompt();
			private long done;
			private long total;

			@Override
			public String needPassword() {
				return prompt.getPassword();
			}

			@Override
			public void onTotalSize(long size) {
				total = size;
			}

			@Override
			public boolean shouldExtract(long size) {
				// Progress is cumulative bytes over the total, e.g. 40 of 160 bytes gives 25; a zero
				// total (only empty entries) gives 0.
				done += size;
				postProgress(total == 0 ? 0 : (int) (done * 100 / total));
				// Returning false stops extraction once cancel() sets cancelled.
				return !cancelled;
			}
		};
		String name = archive.name.toLowerCase(Locale.ENGLISH);
		if (name.endsWith(".zip")) {
			// The destination is reported only if extractZip returned true.
			if (ArchiveUtils.extractZip(archive,
					destination, extractProgress, encoding)) {
				this.extracted = Collections.singletonList(destination);
			}
		} else if (name.endsWith(".rar")) {
			RarFile rarFile = new RarFile(archive.toFile());

			ExtractEntryFilter filter = new ExtractEntryFilter(extractProgress);
			ExtractPasswordCallback rarCallback = new ExtractPasswordCallback(extractProgress);
			// The rar total is summed over all entries first, listed with the password callback
			// (the filter would count progress while merely listing), so percentages are
			// available during extraction.
			long totalSize = 0;
			for (RarEntry entry : rarFile.getEntries(rarCallback)) {
				totalSize += entry.getSize();
			}
			extractProgress.onTotalSize(totalSize);

			rarFile.extractBatch(destination.buildPath(), filter, rarCallback);

			this.extracted = Collections.singletonList(destination);
		}
	}

	@Override
	public final void cancel() {
		cancelled = true;
	}

	@Override
	public final int getType() {
		return OperationType.EXTRACT;
	}

	@Override
	public final Collection<VfsPath> getCreatedFiles() {
		return extracted == null ? Collections.emptyList() : extracted;
	}
}
