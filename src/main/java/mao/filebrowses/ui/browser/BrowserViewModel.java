/*
 * Backs the file browser screen with the current directory listing, a navigation state stack and
 * the multi-selection. Each navigation call sets the target path on the current DirectoryState and
 * then loads it off the main thread; the result is applied only if that state still points at the
 * same path, so a slow load for a directory the user has already left is dropped. addEntries,
 * addLinkTargets and removeEntries patch the visible list in place without reloading. FileEntry
 * clicks come back through FileEntryListener and either navigate, open a file or change the
 * selection.
 */
package mao.filebrowses.ui.browser;

import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.collection.LruCache;
import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.databinding.ObservableMap;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;

import bridetro.system.Os;
import bridetro.system.StructStat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import mao.filebrowses.openfile.FileOpener;
import mao.filebrowses.db.model.FileState;
import mao.filebrowses.settings.AppSettings;
import mao.filebrowses.ui.BaseApp;
import app.util.AppExecutors;
import mao.util.FormatUtils;
import app.util.ObservableArrayMap;

import org.tallafen.path.VfsPath;

/**
 * Holds the listing and selection for the browser. Disk work runs on diskIO, and list changes are
 * posted through mainThread so they stay on one executor.
 */
public final class BrowserViewModel extends BaseObservable implements FileEntry.FileEntryListener {
	/**
	 * Bound list of visible rows; only code posted to mainThread changes it.
	 */
	public final ObservableList<FileEntry> entries = new ObservableArrayList<>();
  /**
   * Used as a set. Keys follow FileEntry.equals, so two entries for the same path count as one
   * selection.
   */
  public final ObservableMap<FileEntry, FileEntry> selectedEntries = new ObservableArrayMap<>();
  public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
	/**
	 * The state in use when the stack is empty; getSavedState persists only this one.
	 */
	public DirectoryState rootState;
	/**
	 * Its top, when present, is the state every navigation call reads and writes.
	 */
	public final Stack<DirectoryState> stateStack = new Stack<>();

	public boolean selectionMode;
	public boolean empty;
	public DirectoryState poppedState;
	/**
	 * Remembers scroll positions for up to 32 directories; the least recently used one is evicted
	 * first.
	 */
	private final LruCache<VfsPath, ScrollPosition> scrollPositions = new LruCache<>(32);
	public final AppExecutors executors;
	final FileState savedState;

	public BrowserViewModel(FileState savedState) {
		this.savedState = savedState;
		this.executors = BaseApp.getExecutors();

		startNavigation(savedState.homePage, savedState.currentPage);
	}

	/**
	 * Replaces the root state and empties the stack, so getCurrentState returns the new root
	 * before navigateTo writes to it.
	 */
	private void startNavigation(VfsPath root, VfsPath current) {
		this.rootState = new DirectoryState(root, current);
		this.stateStack.clear();
		this.loading.setValue(true);
		this.navigateTo(current);
	}

	/**
	 * Notifies only on a real change, so repeated refreshes of an empty folder do not rebind.
	 */
	private void setEmpty(boolean empty) {
		if (this.empty != empty) {
			this.empty = empty;
			notifyPropertyChanged(60);
		}
	}

	/**
	 * Removes by path equality; paths not in the list are ignored.
	 */
	private void pruneEntries(Collection<VfsPath> collection) {
		Iterator<FileEntry> it = entries.iterator();
		while (it.hasNext()) {
			FileEntry entry = it.next();
			VfsPath file = entry.file;
			if (collection.contains(file)) {
				it.remove();
			}
		}

		setEmpty(entries.isEmpty());
	}

	/**
	 * Skips entries already listed (same path) and appends the rest at the end, unsorted.
	 */
	private void mergeEntries(ArrayList<FileEntry> list) {
		List<FileEntry> current = this.entries;
		for (FileEntry child : list) {
			if (current.indexOf(child) == -1) {
				child.listener = this;
				current.add(child);
			}
		}

		setEmpty(current.isEmpty());
	}

	/**
	 * Each listed entry whose path is a key is swapped for the entry built from its target. Keys
	 * not in the list and null values change nothing.
	 */
	private void applyLinkTargets(HashMap<VfsPath, FileEntry> map) {
		List<FileEntry> current = this.entries;
		for (int i = 0, size = current.size(); i < size; i++) {
			FileEntry entry = current.get(i);
			VfsPath path = entry.file;
			if (map.containsKey(path)) {
				FileEntry target = map.get(path);
				if (target != null) {
					target.listener = this;
					current.set(i, target);
				}
			}
		}
	}

	/**
	 * Builds the entries here because toFileEntry reads file metadata, then hands them to
	 * mainThread.
	 */
	private void resolveLinks(Map<VfsPath, VfsPath> map) {
		HashMap<VfsPath, FileEntry> pairs = new HashMap<>();

		for (Map.Entry<VfsPath, VfsPath> entry : map.entrySet()) {
			VfsPath source = entry.getKey();
			VfsPath target = entry.getValue();
			pairs.put(source, toFileEntry(target));
		}

		this.executors.mainThread.execute(() -> applyLinkTargets(pairs));
	}

	/**
	 * Maps each shown path to the path it should be displayed as. An empty map schedules nothing.
	 */
	public final void addLinkTargets(Map<VfsPath, VfsPath> map) {
		if (!map.isEmpty()) {
			this.executors.diskIO.execute(() -> resolveLinks(map));
		}
	}

	/**
	 * The summary is the mode string when stat is available, the modification time, the size for
	 * regular files and " ->" plus the link target when there is one, each separated by spaces.
	 */
	private static FileEntry toFileEntry(VfsPath file) {
		FileEntry entry = new FileEntry(file, file.isDirectory());
		StringBuilder sb = new StringBuilder(128);

		StructStat stat = file.getStat();
		if (stat != null) {
			sb.append(Os.getModeStr(stat.st_mode));
			sb.append(" ");
		}

		sb.append(DateFormat.format("yyyy-MM-dd HH:mm ", file.getLastModified()));

		if (file.isFile()) {
			sb.append(FormatUtils.formatSize(file.getLength()));
			sb.append(" ");
		}

		String linkTarget = file.getLinkTarget();
		if (!TextUtils.isEmpty(linkTarget)) {
			sb.append(" ->");
			sb.append(linkTarget);
		}

		String summary = sb.toString();
		if (summary != null && !summary.equals(entry.summary)) {
			entry.summary = summary;
			entry.notifyPropertyChanged(55);
		}

		entry.stat = stat;

		return entry;
	}

	/**
	 * Only direct children of the directory current when this runs are kept, so events for other
	 * folders are dropped.
	 */
	private void appendEntries(Collection<VfsPath> collection) {
		ArrayList<FileEntry> list = new ArrayList<>(collection.size());
		VfsPath current = getCurrentState().current;

		for (VfsPath file : collection) {
			VfsPath parent = file.parent;
			if (current.isSamePath(parent)) {
				list.add(toFileEntry(file));
			}
		}

		this.executors.mainThread.execute(() -> mergeEntries(list));
	}

	public final void addEntries(Collection<VfsPath> pathsToAdd) {
		if (!pathsToAdd.isEmpty()) {
			this.executors.diskIO.execute(() -> appendEntries(pathsToAdd));
		}
	}

	/**
	 * Needs no disk access, so it goes straight to mainThread.
	 */
	public final void removeEntries(Collection<VfsPath> pathsToRemove) {
		if (!pathsToRemove.isEmpty()) {
			this.executors.mainThread.execute(() -> pruneEntries(pathsToRemove));
		}
	}

	/**
	 * Loads the path into the current state without pushing, so Back does not return to the
	 * previous path.
	 */
	public final void openIfChanged(VfsPath path) {
		if (getCurrentState().current.isSamePath(path)) {
			return;
		}

		this.loading.setValue(true);
		this.navigateTo(path);
	}

	/**
	 * Compares against the root of the current state, not its current path, then pushes a new
	 * state whose root and current are both the path.
	 */
	public final void pushIfChanged(VfsPath path) {
		if (getCurrentState().root.isSamePath(path)) {
			return;
		}

		this.loading.setValue(true);
		this.stateStack.push(new DirectoryState(path, path));
		this.navigateTo(path);
	}

	public final void openRoot(VfsPath path) {
		startNavigation(path, path);
	}

	/**
	 * Clears the stack before pushing, so it never holds more than this one state above rootState.
	 */
	public final void enterDirectory(VfsPath path) {
		this.loading.setValue(true);
		DirectoryState state = new DirectoryState(path, path);
		this.stateStack.clear();
		this.stateStack.push(state);
		this.navigateTo(path);
	}

	public final void refresh() {
		this.loading.setValue(true);
		this.navigateTo(getCurrentState().current);
	}

	/**
	 * Setting current before loading is what lets setListing drop stale results. For example, open
	 * A and then B quickly: A's listing arrives while current is B and is discarded.
	 */
	public final void navigateTo(VfsPath path) {
		this.getCurrentState().current = path;
		this.executors.diskIO.execute(() -> loadDirectory(path));
	}

	/**
	 * Any selection made on the old listing is cleared before the rows are replaced.
	 */
	private void setListing(VfsPath path, ArrayList<FileEntry> listing) {
		if (getCurrentState().current.isSamePath(path)) {
			this.clearSelection();
			this.entries.clear();
			this.entries.addAll(listing);
			this.setEmpty(listing.isEmpty());
			this.loading.setValue(false);
			this.notifyPropertyChanged(12);
		}
	}

	/**
	 * Sorts the list returned by path.list() in place and skips names starting with "." unless
	 * hidden files are shown. The counts are written into the state after each entry, and only
	 * while it still points at this path.
	 */
	private void loadDirectory(VfsPath path) {
		List<VfsPath> files = path.list();
		Collections.sort(files, AppSettings.getSortComparator());
		boolean showHiddenFile = AppSettings.showHiddenFile;
		int dirCount = 0;
		int fileCount = 0;
		ArrayList<FileEntry> listing = new ArrayList<>(files.size());

		for (int i = 0, size = files.size(); i < size; i++) {
			VfsPath file = files.get(i);
			if (!showHiddenFile && file.name.startsWith(".")) {
				continue;
			}

			FileEntry entry = toFileEntry(file);
			listing.add(entry);
			entry.listener = this;

			if (entry.directory) {
				++dirCount;
			} else {
				++fileCount;
			}

			if (this.getCurrentState().current.isSamePath(path)) {
				DirectoryState state = this.getCurrentState();
				state.fileCount = fileCount;
				state.directoryCount = dirCount;
			}
		}

		this.executors.mainThread.execute(() -> setListing(path, listing));
	}

	/**
	 * Falls back to rootState when nothing has been pushed.
	 */
	public final DirectoryState getCurrentState() {
		return !this.stateStack.empty() ? this.stateStack.peek() : this.rootState;
	}

	/**
	 * Each entry's flag is cleared before the map, so bound rows redraw as unselected.
	 */
	public final void clearSelection() {
		Iterator<FileEntry> it = selectedEntries.keySet().iterator();
		while (it.hasNext()) {
			FileEntry entry = it.next();
			entry.setSelected(false);
		}

		selectedEntries.clear();
		setSelectionMode(false);
	}

	public final void toggleSelection(FileEntry entry) {
		entry.toggleSelected();
		updateSelection(entry);
	}

	/**
	 * Keeps the map in step with entry.selected and leaves selection mode once nothing is
	 * selected.
	 */
	public final void updateSelection(FileEntry entry) {
		if (entry.selected) {
			selectedEntries.put(entry, entry);
		} else {
			selectedEntries.remove(entry);
		}

		if (selectedEntries.isEmpty()) {
			setSelectionMode(false);
		}
	}

	/**
	 * The first id is notified only when the mode flips. Disabling always notifies the second id,
	 * even if the mode was already off.
	 */
	public final void setSelectionMode(boolean enable) {
		if (this.selectionMode != enable) {
			this.selectionMode = enable;
			notifyPropertyChanged(21);
		}

		if (!enable) {
			notifyPropertyChanged(12);
		}
	}

	/**
	 * In selection mode a tap toggles the entry; otherwise directories are loaded in place and
	 * files are handed to FileOpener.
	 */
	@Override
	public final void onClick(FileEntry entry) {
		if (selectionMode) {
			toggleSelection(entry);
			return;
		}

		if (entry.directory) {
			loading.setValue(true);
			navigateTo(entry.file);
		} else {
			FileOpener.openFile(entry.file, false);
		}
	}

	@Override
	public final void onLongClick(FileEntry entry) {
		setSelectionMode(true);
		toggleSelection(entry);
	}

	/**
	 * Extends the selection from the nearest selected entry on each side. For example, with rows 0
	 * to 5, row 1 selected and row 4 range-selected, the forward pass selects 1 to 3 and the
	 * backward pass finds nothing, leaving rows 1 to 4 selected.
	 */
	@Override
	public final void onRangeSelect(FileEntry entry) {
		if (entry.selected) {
			return;
		}

		setSelectionMode(true);
		entry.setSelected(true);
		updateSelection(entry);

		List<FileEntry> currentEntries = this.entries;
		int index = currentEntries.indexOf(entry);
		// The entry is not in the current listing, so there is no range to fill.
		if (index == -1) {
			return;
		}

		boolean continued = false;
		for (int i = 0; i < index; i++) {
			FileEntry file = currentEntries.get(i);
			continued = continued || file.selected;
			if (continued) {
				file.setSelected(true);
				updateSelection(file);
			}
		}

		continued = false;
		for (int i = currentEntries.size() - 1; i > index; i--) {
			FileEntry file = currentEntries.get(i);
			continued = continued || file.selected;
			if (continued) {
				file.setSelected(true);
				updateSelection(file);
			}
		}
	}

	/**
	 * Keyed by the current directory path, so each folder restores its own position.
	 */
	public final void saveScroll(int position, int offset) {
		VfsPath path = getCurrentState().current;
		this.scrollPositions.put(path, new ScrollPosition(position, offset));
	}

	/**
	 * Does nothing if the directory has no saved position or it was evicted.
	 */
	public final void restoreScroll(LinearLayoutManager manager) {
		VfsPath path = this.getCurrentState().current;
		ScrollPosition position = this.scrollPositions.get(path);
		if (position != null) {
			manager.scrollToPositionWithOffset(position.position, position.offset);
		}
	}

	/**
	 * The order follows map iteration, not list order.
	 */
	public final ArrayList<VfsPath> getSelectedPaths() {
		ArrayList<VfsPath> paths = new ArrayList<VfsPath>();
		for (Map.Entry<FileEntry, FileEntry> selected : selectedEntries.entrySet()) {
			FileEntry entry = selected.getKey();
			paths.add(entry.file);
		}

		return paths;
	}

	/**
	 * States pushed on the stack are not written back.
	 */
	public final FileState getSavedState() {
		savedState.homePage = this.rootState.root;
		savedState.currentPage = this.rootState.current;
		return savedState;
	}

	/**
	 * Holds a RecyclerView adapter position and the pixel offset of that item's top.
	 */
	static final class ScrollPosition {
    final int position;
		final int offset;

    ScrollPosition(int position, int offset) {
      this.position = position;
      this.offset = offset;
    }
  }
}
