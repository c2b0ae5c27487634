/*
 * Holds the browser screen's state and answers taps from the storage, bookmark, mount and
 * clipboard lists. The constructor fills storageItems from local storage paths, then observes
 * remote devices, database readiness and bookmarks forever. Once the database is ready, saved file
 * states are rebuilt into BrowserViewModel entries, and pageIndex together with currentEntry picks
 * the visible one. Most actions read currentEntry and return quietly when it is null. Renames and
 * mode changes run on the background executor and post their results to the main thread, while
 * mounting and unmounting run as submitted tasks whose listeners rebuild mountItems from
 * ArchiveTree.
 */
package mao.filebrowses.ui.browser;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableList;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import bridetro.system.StructStat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mao.common.dialog.TextInputDialog;
import mao.archive.tree.ArchiveTree;
import mao.filebrowses.R;
import mao.filebrowses.db.FileStateRepositoryHolder;
import mao.filebrowses.db.BookmarkRepositoryHolder;
import mao.filebrowses.db.RemoteDeviceRepositoryHolder;
import mao.filebrowses.db.model.Bookmark;
import mao.filebrowses.db.model.FileState;
import mao.filebrowses.db.model.RemoteDevice;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.OperationService;
import mao.filebrowses.operations.TaskListener;
import mao.filebrowses.operations.tasks.CloseArchiveTask;
import mao.filebrowses.operations.tasks.OpenUriTask;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.dialog.ArchiveOptionsDialog;
import mao.filebrowses.ui.dialog.CloudDeviceDialog;
import mao.filebrowses.ui.dialog.IndeterminateProgressDialog;
import mao.filebrowses.ui.items.CloudItem;
import mao.filebrowses.ui.items.FileItem;
import mao.filebrowses.ui.items.MountItem;
import mao.filebrowses.ui.items.PathItem;
import mao.filebrowses.ui.items.StorageItem;
import app.util.AppExecutors;
import app.util.HashUtils;
import app.util.ObservableArrayList;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/**
 * View model for the browser screen: owns the open entries, the storage, bookmark and mount lists,
 * the clipboard paths and the operations in progress.
 */
public class ExplorerViewModel extends ViewModel
        implements FileItem.FileItemListener,
                   PathItem.PathItemListener,
                   StorageItem.StorageItemListener,
                   MountItem.MountItemListener {

    /**
     * Runs when any entry fires property 80; if no entry still has the changed directory as its
     * root, that directory is unmounted unless it still has unsaved changes.
     */
    private final Observable.OnPropertyChangedCallback entryChangeListener = new Observable.OnPropertyChangedCallback() {
        // Every entry shares this one listener, so sender tells which entry changed.
        @Override
        public final void onPropertyChanged(Observable sender, int propertyId) {
            // binding property id watched for directory changes
            if (propertyId != 80) {
                return;
            }

            // The root of the sender's poppedState is compared with the root of each entry's
            // current state.
            BrowserViewModel viewModel = (BrowserViewModel) sender;
            VfsPath dir = viewModel.poppedState.root;
            boolean isNotPresent = true;

            // The loop does not stop early; any single match clears isNotPresent, and later items
            // cannot set it back.
            for (BrowserViewModel item : entries) {
                if (dir.isSamePath(item.getCurrentState().root)) {
                    isNotPresent = false;
                }
            }

            if (isNotPresent && !dir.hasUnsavedChanges()) {
                startUnmount(dir);
            }
        }
    };
    /**
     * Starts at -1, before any entry exists. Its callback turns each new value into currentEntry,
     * but it fires only when the value actually changes.
     */
    public final ObservableInt pageIndex = new ObservableInt(-1);
    public final ObservableList<BrowserViewModel> entries = new androidx.databinding.ObservableArrayList<>();
    public final ObservableField<BrowserViewModel> currentEntry = new ObservableField<>();
    public final ObservableList<Operation> operations = new androidx.databinding.ObservableArrayList<>();
    public final ObservableList<PathItem> clipboardItems = new androidx.databinding.ObservableArrayList<>();
    public final ObservableList<StorageItem> storageItems = new ObservableArrayList<>();
    public final ObservableList<FileItem> bookmarks = new ObservableArrayList<>();
    public final ObservableList<MountItem> mountItems = new androidx.databinding.ObservableArrayList<>();
    public final FileStateRepositoryHolder historyStore;
    final BookmarkRepositoryHolder bookmarkStore;
    private final RemoteDeviceRepositoryHolder deviceStore;
    /**
     * Set only at the end of rebuildEntries; findEntry watches it to answer lookups made before
     * the entries existed.
     */
    private final MutableLiveData<List<BrowserViewModel>> entryList = new MutableLiveData<>();
    /**
     * Stored as given by setClipboard and reset to 0 by clearClipboard; this class never reads it.
     */
    public int clipboardAction;

    public ExplorerViewModel(FileStateRepositoryHolder historyStore,
                             BookmarkRepositoryHolder bookmarkStore,
                             RemoteDeviceRepositoryHolder deviceStore) {
        this.historyStore = historyStore;
        this.bookmarkStore = bookmarkStore;
        this.deviceStore = deviceStore;
        pageIndex.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public final void onPropertyChanged(Observable sender, int propertyId) {

                ObservableInt index = (ObservableInt) sender;
                // entries.get throws for an out-of-range value, so set pageIndex through
                // setCurrentIndex, which checks bounds first.
                BrowserViewModel vm = entries.get(index.get());
                currentEntry.set(vm);

            }
        });

        // setup storage list
        storageItems.clear();
        // Local storage comes first, one StorageItem per path, labelled with the VfsPath's name.
        for (String path : HashUtils.getStoragePaths()) {
            VfsPath file = FileEntryFactory.fromPath(path);
            StorageItem item = new StorageItem(file.name, file);
            item.listener = this;
            storageItems.add(item);
        }
        // Remote devices load later and are appended, so they always follow the local storage
        // paths in storageItems.
        deviceStore.repository.getAll().observeForever(list -> addDeviceItems(list));

        // Saved file states are requested only after the database reports readiness; reload
        // ignores the Boolean value it receives.
        BaseApp.getInstance().database.databaseReady.observeForever(b -> reload(b));

        // Each emission of stored bookmarks rebuilds the bookmarks list from scratch through
        // loadBookmarks.
        bookmarkStore.repository.getAll().observeForever(list -> loadBookmarks(list));
    }

    /**
     * Returns the position of the clipboard item with the same path, or -1 when none matches.
     */
    private int indexOfPath(VfsPath path) {
        for (
                int i = 0, size = clipboardItems.size();
                i < size;
                i++) {

            if (clipboardItems.get(i).path.isSamePath(path)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Lets ViewModelProvider build the view model with the three repository holders. create
     * ignores modelClass and always returns an ExplorerViewModel behind an unchecked cast.
     */
    public static final class ExplorerViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final FileStateRepositoryHolder historyStore;
        private final BookmarkRepositoryHolder bookmarkStore;
        private final RemoteDeviceRepositoryHolder deviceStore;

        public ExplorerViewModelFactory(FileStateRepositoryHolder historyStore,
                                       BookmarkRepositoryHolder bookmarkStore,
                                       RemoteDeviceRepositoryHolder deviceStore) {
            this.historyStore = historyStore;
            this.bookmarkStore = bookmarkStore;
            this.deviceStore = deviceStore;
        }

        @Override
        public final <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new ExplorerViewModel(historyStore, bookmarkStore, deviceStore);
        }

    }

    /**
     * Every later emission of saved states rebuilds entries through rebuildEntries.
     */
    private void reload(Boolean b) {
        historyStore.repository.getAll().observeForever(list -> rebuildEntries(list));
    }

    /**
     * Source callback for findEntry. It sets the first entry whose saved entryId equals path. A
     * null list, or one without a match, leaves liveData unset so it can try again on the next
     * emission.
     */
    private static void selectMatchingEntry(String path, MediatorLiveData<BrowserViewModel> liveData, List<BrowserViewModel> list) {
        if (list == null) return;

        for (BrowserViewModel element : list) {
            if (element.savedState.entryId.equals(path)) {
                liveData.setValue(element);
                break;
            }
        }
    }

    /**
     * Each emission appends one CloudItem per device after what is already in storageItems;
     * existing items are not cleared first.
     */
    private void addDeviceItems(List<RemoteDevice> list) {
        if (list == null) return;

        for (RemoteDevice device : list) {
            StorageItem item = new CloudItem(device);
            item.listener = this;
            storageItems.add(item);
        }
    }

    /**
     * Runs on the background executor. A file whose provider accepts the new mode is kept and
     * mapped to itself, which gives applyModeChanges the same shape as a rename map. A refused
     * change or an IOException just leaves that file out.
     */
    private void changeModes(List<VfsPath> files, int mode, AppExecutors executors) {
        Map<VfsPath, VfsPath> map = new ArrayMap<>();

        for (VfsPath file : files) {
            try {
                FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(file);
                if (binding.provider.changeMode(binding.root, file, mode)) {
                    map.put(file, file);
                }
            } catch (IOException e) {
            }
        }

        // The result is applied on the main thread because it changes the current entry's
        // selection and contents.
        executors.mainThread.execute(() -> ExplorerViewModel.this.applyModeChanges(map));
    }

    /**
     * Runs on a background thread and renames each key to its value. The map is pruned in place,
     * then handed to the main thread.
     */
    private void renameAll(Map<VfsPath, VfsPath> map, AppExecutors executors) {
        // keep only the entries whose rename succeeded
        Iterator<Map.Entry<VfsPath, VfsPath>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<VfsPath, VfsPath> entry = iterator.next();
            VfsPath source = entry.getKey();
            VfsPath target = entry.getValue();
            // removed starts true, so both a false result and an IOException drop the pair. For
            // example, {a→b, c→d} where renaming c fails leaves {a→b}.
            boolean removed = true;

            try {
                if (source.renameTo(target)) {
                    removed = false;
                }
            } catch (IOException e) {
            }

            if (removed) {
                iterator.remove();
            }
        }

        executors.mainThread.execute(() -> ExplorerViewModel.this.applyRenames(map));
    }

    /**
     * index is the storage slot to replace, or -1 to append. The insert result is not examined.
     */
    private void insertOrReplaceDeviceItem(RemoteDevice device, int index, Boolean result) {
        StorageItem item = new CloudItem(device);
        item.listener = this;

        if (index != -1) {
            storageItems.set(index, item);
        } else {
            storageItems.add(item);
        }
    }

    /**
     * Called once the repository delete reports back; the item leaves the list whatever the
     * result.
     */
    private void removeBookmark(FileItem item, Boolean result) {
        bookmarks.remove(item);
    }

    /**
     * A null name leaves the bookmark unchanged. Otherwise the title is updated in memory, its
     * binding is notified, and the bookmark is written back to the store.
     */
    private void applyBookmarkName(FileItem item, CharSequence name) {
        if (name == null) return;

        item.entry.title = name.toString();
        // notify the title binding
        item.notifyPropertyChanged(57);
        bookmarkStore.insertBookmark(item.entry);
    }

    private void removeStorageItem(StorageItem item, Boolean result) {
        storageItems.remove(item);
    }

    /**
     * Builds one FileItem per stored bookmark in the order the repository returns them.
     */
    private void loadBookmarks(List<Bookmark> list) {
        if (list == null) return;

        bookmarks.clear();
        for (Bookmark entry : list) {
            FileItem item = new FileItem(entry);
            item.listener = this;
            bookmarks.add(item);
        }

        // update bookmark order indices when items are moved
        bookmarks.addOnListChangedCallback(new BookmarkIndexUpdater(this));
    }

    /**
     * Clears the current entry's selection before handing the map of changed files to
     * addLinkTargets; with no current entry nothing happens.
     */
    private void applyModeChanges(Map<VfsPath, VfsPath> map) {
        BrowserViewModel vm = currentEntry.get();
        if (vm == null) return;

        vm.clearSelection();
        vm.addLinkTargets(map);
    }

    private void addBookmark(FileItem bookmark, Boolean result) {
        bookmarks.add(bookmark);
    }

    @Override
    public final void onEdit(FileItem item) {
        // Only items still in the bookmark list open the rename dialog. The dialog result is
        // observed with the activity as lifecycle owner.
        if (bookmarks.indexOf(item) != -1) {
            BaseActivity activity = BaseActivity.currentActivity;
            TextInputDialog dialog = TextInputDialog.newInstance(item.entry.title,
                BaseApp.getAppResources().getString(R.string.modify_bookmark_hint),
                item.entry.title);

            dialog.result.observe(activity, name -> applyBookmarkName(item, name));
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    public final void onSelect(PathItem item) {
        // Tapping a clipboard item takes it off the clipboard.
        clipboardItems.remove(item);
    }

    @Override
    public final void onEdit(StorageItem item) {
        // The cast requires the edited item to be a CloudItem; a plain StorageItem would throw
        // ClassCastException.
        CloudDeviceDialog dialog = CloudDeviceDialog.newInstance(R.string.edit, new ConnectionInfo((CloudItem) item));
        dialog.show(BaseActivity.currentActivity.getSupportFragmentManager(), null);
    }

    @Override
    public final void onEdit(MountItem item) {
        ArchiveOptionsDialog dialog = ArchiveOptionsDialog.newInstance(item.file);
        dialog.show(BaseActivity.currentActivity.getSupportFragmentManager(), null);
    }

    /**
     * Closes the archive at file as a submitted CloseArchiveTask. On failure a toast is shown and
     * mountItems keeps its old contents. On success the mount list is rebuilt from ArchiveTree.
     */
    private void startUnmount(VfsPath file) {
        CloseArchiveTask task = new CloseArchiveTask(file);

        task.listener = new TaskListener() {
            @Override
            public final void onStart(Operation op) {
                operations.add(op);

                // This tag is also used by mountPath's progress dialog, and dismissFragment in
                // onEnd refers to it by the same tag.
                BaseActivity.showFragment(IndeterminateProgressDialog.newInstance(R.string.umounting), "bottom_indeterminate_progress");
            }

            @Override
            public final void onEnd(Operation operation) {
                operations.remove(operation);

                BaseActivity.dismissFragment("bottom_indeterminate_progress");

                if (operation.getException() != null) {
                    BaseApp.showToast(R.string.umount_error);
                    return;
                }

                ArchiveTree tree = ArchiveTree.getInstance();

                // update mount items
                mountItems.clear();

                for (VfsPath handle : tree.listMountPaths()) {
                    MountItem item = new MountItem(handle);
                    item.listener = ExplorerViewModel.this;

                    mountItems.add(item);
                }
            }
        };

        OperationService.submit(task);
    }

    /**
     * renameAll prunes the caller's map in place on the background thread, so the caller must not
     * read or change the map until the result reaches the main thread.
     */
    public final void renameAsync(Map<VfsPath, VfsPath> map) {
        AppExecutors executors = BaseApp.getExecutors();
        executors.backgroundExecutor.execute(() -> renameAll(map, executors));
    }

    public final void changeModeAsync(List<VfsPath> files, int mode) {
        AppExecutors executors = BaseApp.getExecutors();
        executors.backgroundExecutor.execute(() -> changeModes(files, mode, executors));
    }

    /**
     * Finds a CloudItem whose stored entryId equals id. If one is found, its slot is replaced
     * after the insert. Otherwise a free name is chosen and the new device is appended.
     */
    public final void addFromUri(String id, String name, Uri uri) {
        int i = 0;

        for (; i < storageItems.size(); i++) {
            StorageItem item = storageItems.get(i);

            if (item instanceof CloudItem && ((CloudItem) item).entry.entryId.equals(id)) {
                break;
            }
        }

        // not found
        if (i == storageItems.size()) {
            // -1 tells insertOrReplaceDeviceItem to append.
            i = -1;
            // Only CloudItems take part in this check. For example, with name "nas" while "nas"
            // and "nas1" are taken, the loop tries nas and nas1, then settles on nas2.
            String newName = name;

            int count = 1;
            while (true) {
                boolean isDuplicate = false;

                for (StorageItem item : storageItems) {
                    if ((item instanceof CloudItem) && (item.path.equals(newName))) {
                        isDuplicate = true;
                        break;
                    }
                }

                if (isDuplicate) {
                    newName = name + count;
                    count++;
                } else {
                    name = newName;
                    break;
                }
            }
        }

        RemoteDevice device;

        // An empty or null id builds a device without one; otherwise the given id is passed to the
        // new RemoteDevice.
        if (TextUtils.isEmpty(id)) {
            device = new RemoteDevice(name, uri);
        } else {
            device = new RemoteDevice(id, name, uri);
        }

        // The lambda needs an effectively final copy of the loop index.
        final int index = i;
        deviceStore.repository.insert(device).observeForever(result -> insertOrReplaceDeviceItem(device, index, result));
    }

    /**
     * Opens uri at src with a submitted OpenUriTask. On success it rebuilds mountItems and moves
     * the current entry to the file of the tree node found for the task's file. When there is no
     * such node, or no current entry, it only rebuilds the list.
     */
    public final void mountPath(VfsPath src, Uri uri) {
        OpenUriTask task = new OpenUriTask(src, uri);

        task.listener = new TaskListener() {
            @Override
            public final void onStart(Operation op) {
                operations.add(op);

                BaseActivity.showFragment(IndeterminateProgressDialog.newInstance(R.string.mounting), "bottom_indeterminate_progress");
            }

            @Override
            public final void onEnd(Operation operation) {
                OpenUriTask t = (OpenUriTask) operation;
                operations.remove(t);

                BaseActivity.dismissFragment("bottom_indeterminate_progress");

                if (t.getException() != null) {
                    BaseApp.showToast(R.string.mount_error);
                    return;
                }

                ArchiveTree tree = ArchiveTree.getInstance();
                // The tree root is taken as the starting point for the getNode lookup below.
                ArchiveTree.Node root = tree.root;

                // update mount items
                mountItems.clear();

                for (VfsPath handle : tree.listMountPaths()) {
                    MountItem item = new MountItem(handle);
                    item.listener = ExplorerViewModel.this;

                    mountItems.add(item);
                }

                // open the mounted root in the current entry
                BrowserViewModel vm = currentEntry.get();

                if (vm != null) {
                    VfsPath file = t.file;
                    ArchiveTree.Node node = tree.getNode(root, file);
                    VfsPath current = null;

                    if (node != null) {
                        current = node.file;
                    }

                    if (current != null) {
                        vm.pushIfChanged(current);
                    }
                }
            }
        };

        OperationService.submit(task);
    }

    @SuppressWarnings("unchecked")
    private void rebuildEntries(List<FileState> list) {
        if (list == null) return;

        entries.clear();
        int index = 0;

        for (int i = 0; i < list.size(); i++) {
            FileState state = list.get(i);
            BrowserViewModel vm = new BrowserViewModel(state);
            vm.addOnPropertyChangedCallback(entryChangeListener);
            entries.add(vm);
            // For example, display flags false, true, true give index 2.
            if (state.display) index = i;
        }

        // Must come before entryList.setValue so that currentEntry is set before pending findEntry
        // callers are notified.
        setCurrentIndex(index);
        // Notifies findEntry lookups that were waiting on entryList.
        entryList.setValue(entries);
    }

    public final void setCurrentIndex(int index) {
        // Out-of-range indices are ignored, and so is any call while entries is empty.
        if (index < 0 || index >= entries.size()) return;

        pageIndex.set(index);
        // An unchanged index fires no callback, so a rebuild's new entry is set here.
        currentEntry.set(entries.get(index));
    }

    /**
     * Runs on the main thread with only the successful renames. It clears the selection and passes
     * the old-to-new map to addLinkTargets.
     */
    private void applyRenames(Map<VfsPath, VfsPath> filteredMap) {
        BrowserViewModel vm = currentEntry.get();
        if (vm == null) return;

        vm.clearSelection();
        vm.addLinkTargets(filteredMap);
    }

    /**
     * Answers at once if an entry with this saved entryId already exists. Otherwise the result
     * waits on entryList and is set from a later rebuild that contains the path. As a
     * MediatorLiveData, it follows entryList only while it has an active observer.
     */
    public final LiveData<BrowserViewModel> findEntry(String filePath) {
        MediatorLiveData<BrowserViewModel> liveData = new MediatorLiveData<>();

        for (BrowserViewModel viewModel : entries) {
            if (viewModel.savedState.entryId.equals(filePath)) {
                liveData.setValue(viewModel);

                return liveData;
            }
        }

        liveData.addSource(entryList, list ->
            selectMatchingEntry(filePath, liveData, list));

        return liveData;
    }

    public final void reloadCurrent() {
        BrowserViewModel currentEntry = this.currentEntry.get();
        if (currentEntry == null) return;

        // The refresh is delegated to the current entry; nothing happens when there is none.
        currentEntry.refresh();
    }

    public final void clearClipboard() {
        clipboardAction = 0;
        clipboardItems.clear();
    }

    public final void refreshSelection() {
        BrowserViewModel currentEntry = this.currentEntry.get();

        if (currentEntry == null) {
            return;
        }

        currentEntry.clearSelection();
    }

    /**
     * Copies the current entry's selection into clipboardItems, skips duplicates, then clears the
     * entry's selection.
     */
    public final void setClipboard(int action) {
        BrowserViewModel currentEntry = this.currentEntry.get();

        if (currentEntry == null) {
            return;
        }

        // The action is stored even when every selected path is already on the clipboard.
        clipboardAction = action;
        List<VfsPath> selectedPaths = currentEntry.getSelectedPaths();

        for (VfsPath file : selectedPaths) {
            // Duplicates are matched with isSamePath. For example, with /a on the clipboard,
            // selecting /a and /b adds only /b.
            if (indexOfPath(file) == -1) {
                PathItem item = new PathItem(file);
                item.listener = this;

                clipboardItems.add(item);
            }
        }

        currentEntry.clearSelection();
    }

    public final void addBookmarkForCurrent() {
        BrowserViewModel vm = currentEntry.get();
        if (vm == null) return;

        // The new bookmark points at the current state's current path and uses the list size as
        // its order index, which places it last. It joins bookmarks only after the insert reports
        // back.
        FileItem item = new FileItem(
            new Bookmark(vm.getCurrentState().current, bookmarks.size())
        );
        item.listener = this;
        bookmarkStore.insertBookmark(item.entry).observeForever(r -> addBookmark(item, r));
    }

    @Override
    public final void onOpen(FileItem item) {
        BrowserViewModel viewModel = currentEntry.get();
        if (viewModel == null) return;

        DirectoryState dir = viewModel.getCurrentState();
        VfsPath current = item.entry.path;

        // Paths under the current state's root go through openIfChanged; any other path goes
        // through pushIfChanged.
        if (current.startsWith(dir.root)) {
            viewModel.openIfChanged(current);
        } else {
            viewModel.pushIfChanged(current);
        }
    }

    @Override
    public final void onOpen(StorageItem item) {
        BrowserViewModel viewModel = currentEntry.get();
        if (viewModel == null) return;

        // A cloud path already in the archive tree is pushed directly. Otherwise only http, https
        // and sftp URIs are mounted, and any other or missing scheme does nothing.
        if (item instanceof CloudItem) {
            RemoteDevice info = ((CloudItem) item).entry;
            ArchiveTree tree = ArchiveTree.getInstance();
            VfsPath dir = item.getFile();

            if (tree.contains(dir)) {
                viewModel.pushIfChanged(dir);

                return;
            }

            Uri uri = info.uri;
            String scheme = uri.getScheme();

            if (scheme != null) {
                switch (scheme) {
                    case "http":
                    case "https":
                    case "sftp":
                        mountPath(dir, uri);
                        break;
                }
            }
        } else {
            // Local storage items open their file as a new root of the current entry.
            viewModel.openRoot(item.getFile());
        }
    }

    @Override
    public final void onOpen(MountItem item) {
        BrowserViewModel viewModel = currentEntry.get();
        if (viewModel == null) return;

        // Mount items enter their file within the current entry.
        viewModel.enterDirectory(item.file);
    }

    @Override
    public final void onRemove(FileItem item) {
        String id = item.entry.entryId;

        // The bookmark leaves the list only after the repository delete reports back.
        bookmarkStore
            .repository
            .deleteById(id)
            .observeForever(b -> removeBookmark(item, b));
    }

    @Override
    public final void onRemove(StorageItem item) {
        // The cast requires a CloudItem; removing a local StorageItem would throw
        // ClassCastException.
        RemoteDevice device = ((CloudItem) item).entry;

        deviceStore
            .repository
            .deleteById(device.entryId)
            .observeForever(b -> removeStorageItem(item, b));
    }

    @Override
    public final void onUnmount(MountItem item) {
        startUnmount(item.file);
    }

    public final ArrayList<VfsPath> getSelectedPaths() {
        BrowserViewModel currentEntry = this.currentEntry.get();
        // Returns an empty list, not null, when there is no current entry.
        if (currentEntry == null) return new ArrayList<>(0);

        return currentEntry.getSelectedPaths();
    }

    public final int getCurrentMode() {
        BrowserViewModel currentEntry = this.currentEntry.get();
        int mode = 0;
        if (currentEntry == null || currentEntry.selectedEntries.isEmpty()) return mode;

        // mode of the last selected entry, 0 when its stat is unknown
        Iterator<FileEntry> selected = currentEntry.selectedEntries.keySet().iterator();
        // Each selected entry overwrites mode, so the one visited last by the map's key iterator
        // decides the result.
        while (selected.hasNext()) {
            StructStat stat = selected.next().stat;
            if (stat == null) {
                mode = 0;
                continue;
            }

            mode = stat.st_mode;
        }

        return mode;
    }

    /**
     * Returns a new list in clipboard order, so callers can change it without touching
     * clipboardItems.
     */
    public final List<VfsPath> getClipboardPaths() {
        List<VfsPath> list = new ArrayList<>(clipboardItems.size());
        for (PathItem element : clipboardItems) {
            list.add(element.path);
        }

        return list;
    }

    public final BrowserViewModel getCurrentEntry() {
        return currentEntry.get();
    }
}
