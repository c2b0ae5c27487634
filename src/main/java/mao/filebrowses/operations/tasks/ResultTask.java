package mao.filebrowses.operations.tasks;

import java.util.Collection;
import java.util.Collections;

import mao.filebrowses.operations.Operation;
import org.tallafen.path.VfsPath;

/**
 * Base for tasks that report result paths; both lists default to empty rather than null.
 */
public abstract class ResultTask extends Operation<ResultTask> {
	// return the created files
	public Collection<VfsPath> getCreatedFiles() {
		return Collections.emptyList();
	}
	
	// return the files that were removed from their old place
	public Collection<VfsPath> getRemovedFiles() {
		return Collections.emptyList();
	}
}
