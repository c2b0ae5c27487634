/*
 * A bindable row for one file or directory in the browser list, carrying its display summary, stat
 * data and selection flag. Taps are forwarded to the listener, and identity is by path, so a
 * rebuilt entry for the same file equals the old one.
 */
package mao.filebrowses.ui.browser;

import bridetro.system.StructStat;

import org.tallafen.path.VfsPath;

public final class FileEntry extends androidx.databinding.BaseObservable {
	public final boolean directory;
	public final VfsPath file;
	public final String path;
	public boolean selected = false;
	public FileEntryListener listener;
	public String summary;
	public StructStat stat;

	public FileEntry(VfsPath file, boolean directory) {
		this.file = file;
		// This holds the file name, not a full path.
		this.path = file.name;
		this.directory = directory;
	}

	public final void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			notifyPropertyChanged(21);
		}
	}

	public final void toggleSelected() {
		setSelected(!selected);
	}

	/**
	 * Two entries match when their files are the same path, whatever their summary or selection;
	 * hashCode uses the file's hash to stay consistent.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		FileEntry that = (FileEntry) o;
		return file.isSamePath(that.file);
	}

	@Override
	public final int hashCode() {
		return file.hashCode();
	}

	/**
	 * Implemented by the owner of the list to handle tap, long-press and range selection.
	 */
	public interface FileEntryListener {
    void onClick(FileEntry item);
    
    void onLongClick(FileEntry item);
    
    void onRangeSelect(FileEntry item);
  }
}
