/*
 * Holds the chooser's state across dialog recreation: the folder being shown, its rows, the
 * loading flag, the title, and the name and charset fields. navigateTo sets loading, lists the
 * folder on the disk executor, sorts it with the app's comparator, puts a ".." entry first, and
 * swaps the rows in on the main thread while clearing loading. Row taps come back through
 * onItemClick, which either navigates or, in open mode, emits fileSelectedEvent. Scroll positions
 * are kept per folder in a small LRU cache.
 */
package mao.filebrowses.ui.chooser;

import android.util.LruCache;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.util.AppExecutors;
import mao.filebrowses.settings.AppSettings;
import mao.filebrowses.ui.BaseApp;

import org.tallafen.path.VfsPath;

public class FileChooserViewModel extends ViewModel
        implements FileItem.FileItemListener {
    public final ObservableField<String> title = new ObservableField<>();
    public final ObservableList<FileItem> files = new ObservableArrayList<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final ObservableField<VfsPath> currentPath = new ObservableField<>();
    public final MutableLiveData<VfsPath> fileSelectedEvent = new MutableLiveData<>();

    public final ObservableBoolean showCharset = new ObservableBoolean();
    public final ObservableField<CharSequence> name = new ObservableField<>("");
    public final ObservableField<String> charset = new ObservableField<>();

    /**
     * Holds up to 8 folders, evicting the least recently used.
     */
    private final LruCache<VfsPath, ScrollState> scrollStates = new LruCache<>(8);

    final AppExecutors executors = BaseApp.getExecutors();

    /**
     * Stays 0 until the dialog sets it; only FileChooserDialog.OPEN lets file taps produce a
     * result.
     */
    int type = 0;

    final void saveScroll(int pos, int offset) {
        putScrollState(currentPath.get(), pos, offset);
    }

    final void restoreScroll(LinearLayoutManager lm) {
        ScrollState state = scrollStates.get(currentPath.get());
        if (state != null) {
            lm.scrollToPositionWithOffset(state.position, state.offset);
        }
    }

    /**
     * Adds the given paths to the current rows without relisting the folder; empty input skips the
     * thread hop.
     */
    public final void loadFiles(Collection<VfsPath> files) {
        if (files.isEmpty()) return;
        executors.diskIO.execute(() -> buildItems(files));
    }

    /**
     * loading is set before currentPath so that the dialog's loading observer saves the scroll
     * under the folder being left.
     */
    public final void navigateTo(VfsPath path) {
        loading.setValue(true);
        currentPath.set(path);
        executors.diskIO.execute(() -> loadDirectory(path));
    }

    @Override
    public final void onItemClick(FileItem item) {
        // isParent is true for directories and for "..", so those navigate; other rows emit a
        // result only in open mode.
        if (item.isParent) {
            navigateTo(item.path);
        } else {
            if (type == FileChooserDialog.OPEN) {
                fileSelectedEvent.setValue(item.path);
            }
        }
    }

    /**
     * Runs on the main thread; clear and addAll each fire their own list callbacks to the adapter.
     */
    private void replaceItems(ArrayList<FileItem> items) {
        files.clear();
        files.addAll(items);
        loading.setValue(false);
    }

    /**
     * Runs on the disk executor. ".." is inserted at index 0 after sorting, so it stays first
     * whatever the comparator does; its path is resolved against the listed folder.
     */
    private void loadDirectory(VfsPath path) {
        List<VfsPath> paths = path.list();
        int estimatedCount = paths.size() + 1;
        ArrayList<FileItem> items = new ArrayList<>(estimatedCount);
        Collections.sort(paths, AppSettings.getSortComparator());
        for (VfsPath p : paths) {
            String name = p.name;
            FileItem item = new FileItem(p, name, p.isDirectory());
            item.listener = this;
            items.add(item);
        }
        FileItem parentItem = new FileItem(path.resolve(".."), "..", true);
        parentItem.listener = this;
        items.add(0, parentItem);
        // The swap goes to the main thread because the list is bound to views and setValue must
        // run there.
        executors.mainThread.execute(() -> replaceItems(items));
    }

    private void buildItems(Collection<VfsPath> paths) {
        ArrayList<FileItem> items = new ArrayList<>(paths.size());
        for (VfsPath p : paths) {
            items.add(new FileItem(p, p.name, p.isDirectory()));
        }
        // New rows go to the end of the list, unsorted.
        executors.mainThread.execute(() -> appendItems(items));
    }

    /**
     * A listener is set only on the rows actually appended.
     */
    private void appendItems(ArrayList<FileItem> items) {
        List<FileItem> oldItems = files;
        for (FileItem item : items) {
            if (oldItems.indexOf(item) == -1) {
                item.listener = this;
                oldItems.add(item);
            }
        }
    }

    static final class ScrollState {
        final int position;
        final int offset;

        ScrollState(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }
    }

    private void putScrollState(VfsPath path, int position, int offset) {
        if (path == null) return;
        scrollStates.put(path, new ScrollState(position, offset));
    }
}
