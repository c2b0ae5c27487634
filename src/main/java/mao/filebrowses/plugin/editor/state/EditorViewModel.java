/*
 * Keeps the editor's open tabs and the project file tree as observable lists for data binding.
 * Changing selectedIndex runs selectTab, which marks one tab selected and sets activeTab. A change
 * of activeTab copies that document's undo, redo and dirty fields into the three LiveData menu
 * states and hides the search and replace panels. The tree is one flat list in display order.
 * Expanding a directory node loads its children on the background executor and inserts them right
 * after it, and collapsing it removes every node below it. Context-menu choices on tree nodes come
 * back through the NodeListener methods, which open tabs, drop project folders, or create entries
 * and then reload the parent.
 */
package mao.filebrowses.plugin.editor.state;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.databinding.Observable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableList;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mao.common.dialog.TextInputDialog;
import mao.filebrowses.R;
import mao.filebrowses.plugin.editor.TextEditorActivity;
import mao.filebrowses.plugin.editor.tree.TreeNode;
import mao.filebrowses.settings.AppSettings;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.viewmodel.FileTasks;
import mao.filebrowses.viewmodel.FileTasks.CreateFileResult;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

public class EditorViewModel extends ViewModel
implements TreeNode.NodeListener
    {
    /**
     * Resolved once, when the class loads, from the external storage directory path.
     */
    public static final VfsPath rootDir = FileEntryFactory.fromPath
    (
        Environment.getExternalStorageDirectory().getPath()
    );

    /**
     * A relative path under which tabs without a backing file are placed by openVirtual; isVirtual
     * tests paths against it.
     */
    private VfsPath cacheRoot = FileEntryFactory.fromPath("text-editor-virtual-cache");

    /**
     * List order is tab order, and selectedIndex and indexOfPath use positions in this list.
     */
    public final ObservableList<TextDocument> tabs;
    /**
     * -1 means no tab is selected; every change of the value runs selectTab.
     */
    public final ObservableInt selectedIndex = new ObservableInt(-1);
    public final ObservableField<TextDocument> activeTab = new ObservableField<>();

    /**
     * Flat list with each node followed by its loaded descendants; project roots are appended at
     * the end.
     */
    public final ObservableList<TreeNode> nodes;


    /**
     * Registered on every node that appendNode or addChildren adds, and removed again in
     * removeDescendants.
     */
    private Observable.OnPropertyChangedCallback nodeCallback;

    /**
     * Instance field initializers run before this body, including canUndo, tabCallback and
     * searchVisible declared further down, so the callbacks built here can use them.
     */
    public EditorViewModel ()
        {
        nodeCallback = new Observable.OnPropertyChangedCallback()
            {
            @Override
            public final void onPropertyChanged (Observable observable, int propertyId)
                {
                // The cast holds because this callback is only registered on TreeNode instances.
                TreeNode node = (TreeNode) observable;

                // 36 is the property id notified by TreeNode.setExpanded
                if (node.isFile || propertyId != 36) return;

                if (node.expanded)
                    {
                    // Listing the directory touches storage, so it runs off the main thread;
                    // postValue hands the result back to the main thread, where the observer runs.
                    MutableLiveData<List<TreeNode>> liveList = new MutableLiveData<>();
                    BaseApp.getExecutors().backgroundExecutor.execute
                    (
                        () -> loadChildren(node, liveList)
                    );

                    // addChildren checks expanded again, so if the node is collapsed before the
                    // list arrives, the loaded children are dropped.
                    liveList.observeForever(children -> addChildren(node, children));
                    }
                else
                    {
                    removeDescendants(node);
                    }
                }
            };

        tabs = new ObservableArrayList<>();
        // ObservableInt notifies only when the value changes, so setting the current index again
        // does not re-run selectTab.
        selectedIndex.addOnPropertyChangedCallback
        (
            new Observable.OnPropertyChangedCallback()
                {
                @Override
                public final void onPropertyChanged (Observable observable, int propertyId)
                    {
                    selectTab(((ObservableInt) observable).get());
                    }
                }
        );

        activeTab.addOnPropertyChangedCallback
        (
            new Observable.OnPropertyChangedCallback()
                {
                @Override
                public final void onPropertyChanged (Observable observable, int propertyId)
                    {
                    TextDocument doc = activeTab.get();

                    // The menu states are taken from the document fields canUndo, canRedo and
                    // dirty, and all become false with no active tab.
                    canUndo.setValue(doc != null && doc.canUndo);
                    canRedo.setValue(doc != null && doc.canRedo);
                    canSave.setValue(doc != null && doc.dirty);

                    // Each switch of the active document closes both the search and the replace
                    // panel.
                    hidePanels();
                    }
                }
        );

        nodes = new ObservableArrayList<>();
        }

    public final void hidePanels ()
        {
        searchVisible.set(false);
        replaceVisible.set(false);
        }

    public final boolean isVirtual (VfsPath fileEntry)
        {
        return fileEntry.startsWith(cacheRoot);
        }

    public final void addProjectFolder (VfsPath folder)
        {
        // A folder that is already a project root is not added twice; only root nodes are
        // compared.
        for (TreeNode node: nodes)
            {
            if (node.isRoot() && node.path.isSamePath(folder))
                {
                return;
                }
            }

        MutableLiveData<TreeNode> liveNode = new MutableLiveData<>();

        // createRootNode checks isDirectory off the main thread and posts the node, which
        // appendNode then adds on the main thread.
        BaseApp.getExecutors().backgroundExecutor.execute
        (
            () -> createRootNode(folder, liveNode)
        );

        liveNode.observeForever(n -> appendNode(n));
        }

    public final void openPath (VfsPath file)
        {
        // For example, with tabs A and B open, opening B selects index 1, while opening C adds it
        // at index 2 and selects that.
        int index = indexOfPath(file);

        if (index == -1)
            {
            addTab(file);

            if (nodes.isEmpty())
                {
                // The first file opened while the tree is empty makes its parent folder the
                // project root.
                addProjectFolder(file.parent);
                }

            index = tabs.size() - 1;
            }

        // If index is already selected, nothing is notified and the selection stays as it is.
        selectedIndex.set(index);
        }

    public final TextDocument addTab (VfsPath file)
        {
        TextDocument document = new TextDocument(file);
        // tabCallback forwards this document's undo, redo and dirty changes to the menu states.
        document.addOnPropertyChangedCallback(tabCallback);

        tabs.add(document);
        return document;
        }

    public final void closeTab (VfsPath file)
        {
        int index = indexOfPath(file);

        if (index != -1)
            {
            TextDocument removed = tabs.remove(index);
            // The callback is removed so a closed document no longer updates the menu states.
            removed.removeOnPropertyChangedCallback(tabCallback);

            int selected = selectedIndex.get();
            // Closing a tab before the selected one, or the selected last one, moves the selection
            // one left, so it keeps naming a tab.
            if (index < selected || selected == tabs.size() && selected > 0)
                {
                selectedIndex.set(--selected);
                }

            // When the selected tab is closed, its index usually stays the same and ObservableInt
            // sends no change, so selectTab is called directly. For example, with tabs A, B and C
            // and B selected, closing B keeps index 1 and makes C active. Closing C at index 2
            // instead sets index 1 and selects B through the callback.
            if (index == selected)
                {
                selectTab(index);
                }
            }

        if (tabs.isEmpty())
            {
            // Closing the last tab ends the current activity.
            BaseActivity.currentActivity.finish();
            }
        }

    public final TextDocument openVirtual (String name)
        {
        // For example, with name "notes" and "notes" already open, the loop tries "notes1", then
        // "notes2"; the counter is appended to the original name each time.
        String uniqueName = name;
        int count = 1;

        // append a counter until the name is not open in any tab
        while (indexOfPath(cacheRoot.resolve(uniqueName)) != -1)
            {
            uniqueName = name + count++;
            }

        TextDocument document = addTab(cacheRoot.resolve(uniqueName));

        // The new tab is always last, so selecting tabs.size() - 1 activates it.
        selectedIndex.set(tabs.size() - 1);
        return document;
        }

    public final void openUri (Uri uri)
        {
        // The URI's path becomes the virtual name, so the tab's path is that path resolved under
        // cacheRoot.
        TextDocument document = openVirtual(uri.getPath());

        if (document != null)
            {
            PendingEvent pending = new PendingEvent(PendingEvent.OPEN);
            pending.uri = uri;

            // The OPEN event carries only the uri and is handed to the document through its events
            // LiveData, so it must be set on the main thread.
            document.events.setValue(pending);
            }
        }

    public final void dispatch (PendingEvent pending)
        {
        // Events sent while no tab is active are dropped.
        TextDocument document = activeTab.get();

        if (document != null)
            {
            document.events.setValue(pending);
            }
        }

    @Override
    public final void onRemove (TreeNode node)
        {
        // Descendants are removed first because removeDescendants skips the node itself; the node
        // is then removed on the next line.
        removeDescendants(node);

        nodes.remove(node);
        }

    @Override
    public final void onOpen (TreeNode node)
        {
        // onOpen acts only when isFile is true. It closes the drawer when the host is the
        // editor activity and opens the path as a tab.
        if (node.isFile)
            {
            VfsPath file = node.path;

            BaseActivity activity = BaseActivity.currentActivity;

            if (activity instanceof TextEditorActivity)
                {
                ((TextEditorActivity) activity).drawerLayout.closeDrawers();
                }

            openPath(file);
            }
        }

    @Override
    public final void onCreateFile (TreeNode node)
        {
        // The dialog starts with empty text, and its result is observed for the lifetime of the
        // current activity.
        TextInputDialog dialog = TextInputDialog.newInstance
        (
            BaseApp.getAppResources().getString(R.string.create_file),
            BaseApp.getAppResources().getString(R.string.create_file_input_hint),
            ""
        );

        dialog.result.observe
        (
            BaseActivity.currentActivity,
            name -> createFile(node, name)
        );

        dialog.show(BaseActivity.currentActivity.getSupportFragmentManager(), null);
        }

    @Override
    public final void onCreateFolder (TreeNode node)
        {
        TextInputDialog dialog = TextInputDialog.newInstance
        (
            BaseApp.getAppResources().getString(R.string.create_folder),
            BaseApp.getAppResources().getString(R.string.create_folder_input_hint),
            ""
        );

        dialog.result.observe
        (
            BaseActivity.currentActivity,
            name -> createFolder(node, name)
        );

        dialog.show(BaseActivity.currentActivity.getSupportFragmentManager(), null);
        }

    /**
     * Exactly one tab, the one at index, is marked selected and becomes active. An index outside
     * the range clears selected on all tabs and leaves activeTab unchanged.
     */
    private void selectTab (int index)
        {
        for (int i = 0; i < tabs.size(); ++i)
            {
            TextDocument document = tabs.get(i);

            if (i == index)
                {
                document.setSelected(true);

                // ObservableField notifies only when the document differs, so selecting the
                // already active tab does not reset the menu states or hide the panels.
                activeTab.set(document);
                }
            else
                {
                document.setSelected(false);
                }
            }
        }

    /**
     * Removes every node whose parent chain reaches node, at any depth, and detaches nodeCallback
     * from each one; node itself stays in the list.
     */
    private void removeDescendants (TreeNode node)
        {
        Iterator<TreeNode> iterator = nodes.iterator();

        while (iterator.hasNext())
            {
            TreeNode candidate = iterator.next();
            // node itself is skipped; the walk below then starts from the candidate and moves up
            // through its parents.
            if (!node.equals(candidate))
                {
                boolean descendant = false;

                TreeNode parent = candidate;
                while (parent != null)
                    {
                    // equals compares the path and the parent chain, so an equal node matches here
                    // even when it is a different instance.
                    if (node.equals(parent))
                        {
                        descendant = true;
                        break;
                        }

                    parent = parent.parent;
                    }

                if (descendant)
                    {
                    candidate.removeOnPropertyChangedCallback(nodeCallback);
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the walk.
                    iterator.remove();
                    }
                }
            }
        }

    private void addChildren (TreeNode node, List<TreeNode> children)
        {
        if (children == null || !node.expanded) return;

        for (TreeNode child: children)
            {
            child.addOnPropertyChangedCallback(nodeCallback);
            child.listener = this;
            }

        // The children go directly after their parent. For example, a node at position 3 with two
        // children puts them at 4 and 5 and shifts the later rows down by two.
        int position = nodes.indexOf(node);
        nodes.addAll((position + 1), children);
        }

    private static void loadChildren (TreeNode node, MutableLiveData<List<TreeNode>> liveList)
        {
        // Runs on the background thread; the list is sorted in place with the comparator from the
        // app settings.
        List<VfsPath> children = node.path.list();

        Collections.sort(children, AppSettings.getSortComparator());

        int depth = node.depth;
        List<TreeNode> nodes = new ArrayList<>(children.size());

        for (VfsPath child: children)
            {
            // Each child sits one level deeper than its parent and is marked as a file from its
            // own isFile check.
            nodes.add(new TreeNode(node, (depth + 1), child.isFile(), child));
            }

        liveList.postValue(nodes);
        }

    private void appendNode (TreeNode node)
        {
        if (node == null)
            {
            return;
            }

        node.addOnPropertyChangedCallback(nodeCallback);
        node.listener = this;

        nodes.add(node);
        }

    private static void createRootNode (VfsPath rootPath, MutableLiveData<TreeNode> liveNode)
        {
        // Roots have depth 0 and a null parent; a path that is not a directory becomes a file
        // node.
        liveNode.postValue
        (
            new TreeNode(null, 0, !rootPath.isDirectory(), rootPath)
        );
        }

    /**
     * Collapsing and re-expanding fires property 36 twice, so the children are removed and then
     * loaded again. A collapsed node is skipped because its children load fresh on the next
     * expand.
     */
    private static void reloadNode (TreeNode node)
        {
        if (!node.expanded) return;

        node.setExpanded(false);

        node.setExpanded(true);
        }

    private void createFile (TreeNode node, CharSequence name)
        {
        // An empty or null name from the dialog is ignored.
        if (TextUtils.isEmpty(name))
            {
            return;
            }

        // The first argument is false here and true in createFolder. The result is observed for
        // the current activity's lifetime, and on success the node is reloaded.
        FileTasks
        .create(false, BaseApp.getExecutors().backgroundExecutor, node.path, name.toString())
        .observe
        (
            BaseActivity.currentActivity,
            result -> refreshOnSuccess(node, result)
        );

        }

    private void refreshOnSuccess (TreeNode node, CreateFileResult result)
        {
        if (result.isSuccess())
            {
            reloadNode(node);
            }
        }

    private void createFolder (TreeNode node, CharSequence name)
        {
        if (TextUtils.isEmpty(name))
            {
            return;
            }

        FileTasks
        .create(true, BaseApp.getExecutors().backgroundExecutor, node.path, name.toString())
        .observe
        (
            BaseActivity.currentActivity,
            result -> refreshOnSuccess(node, result)
        );
        }

    /**
     * Linear scan over the tabs; returns the first tab whose path isSamePath matches, or -1 when
     * none does.
     */
    public final int indexOfPath (VfsPath fileEntry)
        {
        for (int i = 0; i < tabs.size(); ++i)
            {
            if (fileEntry.isSamePath(tabs.get(i).file))
                {
                return i;
                }
            }

        return -1;
        }

    /**
     * These hold no value until activeTab first changes or an open tab reports a change.
     */
    public final MutableLiveData<Boolean> canUndo = new MutableLiveData<>();
    public final MutableLiveData<Boolean> canRedo = new MutableLiveData<>();
    public final MutableLiveData<Boolean> canSave = new MutableLiveData<>();

    private final Observable.OnPropertyChangedCallback tabCallback = new Observable.OnPropertyChangedCallback()
        {
        @Override
        public final void onPropertyChanged (Observable observable, int propertyId)
            {
            TextDocument doc = (TextDocument) observable;

            switch (propertyId)
                {
                // Each property id updates only the menu state taken from the matching document
                // field.
                case 15:
                    canUndo.setValue(doc.canUndo);
                    break;
                case 33:
                    canRedo.setValue(doc.canRedo);
                    break;
                case 51:
                    canSave.setValue(doc.dirty);
                    break;
                }
            }
        };

    public final ObservableBoolean searchVisible = new ObservableBoolean(false);
    public final ObservableBoolean replaceVisible = new ObservableBoolean(false);

    /**
     * Holds the search flags bit set, which is changed through setPosix.
     */
    public final EditorState state = new EditorState();


    public CharSequence searchText;
    public CharSequence replaceText;


    /**
     * One request sent to a document through its events LiveData. kind is fixed when the event is
     * created, and the other fields are filled as that kind needs; openUri sets only uri for OPEN.
     */
    public static final class PendingEvent
        {
        public static final int OPEN = 0x0000000A;


        public final int kind;

        public int flags;

        public String replacement;
        public String text;

        public Uri uri;

        public PendingEvent (int kind)
            {
            this.kind = kind;
            }
        }
}
