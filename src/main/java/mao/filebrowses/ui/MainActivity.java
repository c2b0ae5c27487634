/*
 * The main browsing screen: it connects one shared ExplorerViewModel (tabManager) to a tabbed
 * ViewPager, a navigation drawer holding a draggable expandable list, the top toolbar menu and a
 * bottom action toolbar. Actions on selected paths either open dialogs or build Copy, Move or
 * Delete tasks that go to OperationService, while create and rename run through FileTasks on the
 * tab's background executor and report back through LiveData observed with this activity's
 * lifecycle. Back presses unwind selection, then parent directories, then pushed states, and only
 * a second quick press exits. Tab states are written to the history store on pause, and drawer
 * expansion survives recreation through the saved bundle.
 */
package mao.filebrowses.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.PopupWindowCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bridetro.RootShell;
import mao.common.dialog.ListDialogFragment;
import mao.common.dialog.TextInputDialog;
import mao.common.view.BottomToolbar;
import mao.common.view.ScrollTabLayout;
import mao.filebrowses.R;
import mao.filebrowses.binding.AppBarMainBinding;
import mao.filebrowses.db.model.FileState;
import mao.filebrowses.openfile.FileOpener;
import mao.filebrowses.openfile.OpenWithDialog;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.OperationService;
import mao.filebrowses.operations.tasks.CopyTask;
import mao.filebrowses.operations.tasks.DeleteTask;
import mao.filebrowses.operations.tasks.MoveTask;
import mao.filebrowses.plugin.term.FloatingTermActivity;
import mao.filebrowses.providers.VirtualFileProvider;
import mao.filebrowses.settings.AppSettings;
import mao.filebrowses.ui.browser.BrowserViewModel;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.ui.browser.ConnectionInfo;
import mao.filebrowses.ui.browser.CopyOperationListener;
import mao.filebrowses.ui.browser.DeleteOperationListener;
import mao.filebrowses.ui.browser.DirectoryState;
import mao.filebrowses.ui.browser.FileEntry;
import mao.filebrowses.ui.dialog.BatchRenameDialog;
import mao.filebrowses.ui.dialog.CloudDeviceDialog;
import mao.filebrowses.ui.dialog.CreateArchiveDialog;
import mao.filebrowses.ui.dialog.FileListFragment;
import mao.filebrowses.ui.dialog.PermissionsDialog;
import mao.filebrowses.ui.dialog.PropertiesDialog;
import mao.filebrowses.ui.dialog.UnarchiveDialogFragment;
import mao.filebrowses.ui.expandable.ExpandableAdapter;
import mao.filebrowses.viewmodel.FileTasks;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Constants;
import app.util.FileTypes;
import app.util.HashUtils;

import org.tallafen.path.VfsPath;

public class MainActivity extends StoragePermissionActivity
{
    public static final String CLASS_NAME = "mao.filebrowses.ui.MainActivity";

    /**
     * Binding of the included app bar layout; it is bound in onCreate and read by the toolbar,
     * pager and divider code below.
     */
    private AppBarMainBinding binding;

    /**
     * Package-private so TabPageListener can push the selected page index into it.
     */
    ExplorerViewModel tabManager;
    private PopupListAdapter popupAdapter;
    /**
     * Set while the tab-list popup is showing; onPopupDismissed resets it to null.
     */
    public PopupWindow popupWindow;//弹窗

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, so a lambda with
     * no other reference could be collected and stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private DrawerLayout drawerLayout;
    /**
     * Also read in onSaveInstanceState to save which drawer groups are expanded.
     */
    private ExpandableAdapter navigationAdapter;

    /**
     * Kept so onDestroy can dismiss the sort popup if it is still attached.
     */
    private SortMenuPopup sortPopup;

    /**
     * Set by the first Back press that has nothing to unwind and cleared 2000 ms later by a posted
     * callback.
     */
    private volatile boolean backExitPending;

    /**
     * Handles bottom toolbar actions on the current tab; with no current tab nothing runs. Every
     * branch returns false, and write actions are gated by ensureWritable on the directory the tab
     * shows now.
     */
    private final Toolbar.OnMenuItemClickListener bottomMenuListener = item ->
    {
        BrowserViewModel browser = tabManager.getCurrentEntry();
        if (browser == null) return false;

        VfsPath dir = browser.getCurrentState().current;
        switch (item.getItemId())
        {
            case R.id.bottom_action_new_folder:
                if (ensureWritable(dir)) showCreateDialog(browser, false);
                return false;
            case R.id.bottom_action_copy:
                // 1: copy, 2: cut
                tabManager.setClipboard(1);
                return false;
            case R.id.bottom_action_cut:
                // Cut is gated by ensureWritable on the current directory; copy is not gated here.
                if (ensureWritable(dir)) tabManager.setClipboard(2);
                return false;
            case R.id.bottom_action_paste:
                if (ensureWritable(dir))
                {
                    // The destination is read from the current entry at paste time, so paths go
                    // into whatever directory that tab shows when Paste is pressed.
                    BrowserViewModel target = tabManager.currentEntry.get();
                    if (target != null)
                    {
                        // The same CopyOperationListener type is attached whether the operation is
                        // a copy or a move.
                        CopyOperationListener pasteListener = new CopyOperationListener(tabManager);
                        VfsPath destination = target.getCurrentState().current;
                        Operation operation = null;
                        // Any clipboard action other than 1 or 2 leaves the operation null, so
                        // nothing is submitted, but the clipboard is still cleared.
                        if (tabManager.clipboardAction == 1)
                        {
                            operation = new CopyTask(tabManager.getClipboardPaths(), destination);
                        }
                        else if (tabManager.clipboardAction == 2)
                        {
                            operation = new MoveTask(tabManager.getClipboardPaths(), destination);
                        }
                        if (operation != null)
                        {
                            operation.listener = pasteListener;
                            OperationService.submit(operation);
                        }
                        // The clipboard is cleared right after submitting, whether or not an
                        // operation was built, so a second paste finds no pending paths.
                        tabManager.clearClipboard();
                    }
                }
                return false;
            case R.id.bottom_action_cancel:
                tabManager.clearClipboard();
                return false;
            case R.id.bottom_action_rename:
                if (ensureWritable(dir))
                {
                    final List<VfsPath> list = tabManager.getSelectedPaths();
                    // Renaming one entry needs exactly one selected path; with none selected
                    // nothing is renamed.
                    if (list.size() == 1)
                    {
                        final VfsPath path = list.get(0);
                        TextInputDialog dialog = TextInputDialog.newInstance(getString(R.string.rename_title),
                                getString(R.string.rename_hint), path.name);
                        // The rename starts only when the dialog posts a result, and the observer
                        // is tied to this activity's lifecycle.
                        dialog.result.observe(this, input -> renameEntry(browser, path, input));
                        dialog.show(getSupportFragmentManager(), null);
                    }
                    else if (!list.isEmpty())
                    {
                        // Two or more selected paths open the batch dialog, which receives no
                        // paths through newInstance here.
                        BatchRenameDialog.newInstance().show(getSupportFragmentManager(), null);
                    }
                }
                return false;
            case R.id.bottom_action_unarchive:
                ArrayList<VfsPath> list = tabManager.getSelectedPaths();
                // Exactly one selected path is required; with none or several, nothing opens.
                if (list.size() == 1)
                {
                    UnarchiveDialogFragment.newInstance(list.get(0)).show(getSupportFragmentManager(), null);
                }
                return false;
            case R.id.bottom_action_archive:
                if (ensureWritable(dir))
                {
                    CreateArchiveDialog.newInstance().show(getSupportFragmentManager(), null);
                }
                return false;
            case R.id.bottom_action_properties:
                PropertiesDialog.newInstance().show(getSupportFragmentManager(), null);
                return false;
            case R.id.bottom_action_open_with:
            {
                List<VfsPath> paths = tabManager.getSelectedPaths();
                // Only a single selected path is opened; with none or several, nothing happens.
                if (paths.size() == 1) FileOpener.openFile(paths.get(0), true);
                return false;
            }
            case R.id.bottom_action_permissions:
                if (ensureWritable(dir)) PermissionsDialog.newInstance(
                        tabManager.getCurrentMode()).show(getSupportFragmentManager(), null);
                return false;
            case R.id.bottom_action_share:
                List<VfsPath> paths = tabManager.getSelectedPaths();
                Intent shareIntent;
                if (paths.size() == 1)
                {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    VfsPath path = paths.get(0);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, VirtualFileProvider.buildUri("mao.filebrowses.files", path));
                    shareIntent.setType(FileTypes.getMimeType(path.name));
                }
                else
                {
                    shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    String type = "*/*";
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (VfsPath fs : paths)
                    {
                        uris.add(VirtualFileProvider.buildUri("mao.filebrowses.files", fs));
                        // Files of different types share the wildcard type.
                        type = uris.size() == 1 || type.equals(FileTypes.getMimeType(fs.name)) ? FileTypes.getMimeType(fs.name) : "*/*";
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    shareIntent.setType(type);
                }
                OpenWithDialog dialog = OpenWithDialog.newInstance(shareIntent);
                // The sheet is shown through BaseActivity.currentActivity rather than this
                // activity's own fragment manager.
                dialog.show(BaseActivity.currentActivity.getSupportFragmentManager(), "file_shared_bottom_sheet");
                return false;
            case R.id.bottom_action_delete:
                if (ensureWritable(dir))
                {
                    // The selection is read before refreshSelection runs; that is the same call
                    // onNavigationClicked uses to leave selection mode.
                    ArrayList<VfsPath> selectedPaths = tabManager.getSelectedPaths();
                    Operation operation = new DeleteTask(selectedPaths);
                    operation.listener = new DeleteOperationListener(tabManager);
                    OperationService.submit(operation);
                    tabManager.refreshSelection();
                }
                return false;
        }
        return false;
    };


    /**
     * Results are checked in order: null is ignored, then an existing target, then an error, then
     * success. An error with no exception shows nothing. On success the new path is passed to the
     * browser's addEntries.
     */
    private static void showCreateResult(@NonNull BrowserViewModel browser,
                                         FileTasks.CreateFileResult result)
    {
        if (result == null) return;
        if (result.targetExists())
        {
            // For a create, an existing target is reported as "file exists".
            BaseApp.showToast(R.string.file_exists_err);
        }
        else if (result.isError())
        {
            if (result.error == null) return;
            BaseApp.showToast(result.error.getMessage());
        }
        else
        {
            browser.addEntries(Collections.singleton((VfsPath) result.data));
            BaseApp.showToast(R.string.created);
        }
    }

    /**
     * Follows the same order as showCreateResult, but an existing target shows a different
     * message, and success maps the old path to the new one through addLinkTargets.
     */
    private static void showRenameResult(@NonNull BrowserViewModel browser,
                                         @NonNull VfsPath old,
                                         FileTasks.CreateFileResult result)
    {
        if (result == null) return;
        if (result.targetExists())
        {
            BaseApp.showToast(R.string.file_exists);
        }
        else if (result.isError())
        {
            if (result.error == null) return;
            BaseApp.showToast(result.error.getMessage());
        }
        else
        {
            browser.addLinkTargets(Collections.singletonMap(old, (VfsPath) result.data));
            BaseApp.showToast(R.string.rename_success);
        }
    }


    /**
     * Does nothing when there are no tabs. The popup shares the single popupAdapter built in
     * onCreate, and it is stored in the popupWindow field until dismissed.
     */
    private void showTabListPopup(View v)
    {
        if (tabManager.entries.isEmpty()) return;
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(this).inflate(R.layout.popup_recycler_view, null);
        RecyclerView listView = view.findViewById(R.id.rv_list);
        listView.setAdapter(popupAdapter);

        PopupWindow popupWindow = new PopupWindow(this, null, R.attr.listPopupWindowStyle);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);

        popupWindow.showAsDropDown(v);
        // The dismiss listener clears the popupWindow field, so a non-null field means the popup
        // is still showing.
        popupWindow.setOnDismissListener(this::onPopupDismissed);
        this.popupWindow = popupWindow;
    }

    /**
     * Null or empty input is dropped without a message. createFolder passes true and createFile
     * passes false as the first argument of FileTasks.create; the two methods are otherwise the
     * same.
     */
    private void createFolder(BrowserViewModel browser, androidx.lifecycle.Observer<FileTasks.CreateFileResult> observer,
                              @Nullable CharSequence input)
    {
        if (TextUtils.isEmpty(input)) return;
        String name = input.toString();
        VfsPath dir = browser.getCurrentState().current;
        // The directory is read when the name is entered, not when the dialog opened, so it
        // follows any navigation done in between.
        FileTasks.create(true, browser.executors.backgroundExecutor, dir, name).observe(this, observer);
    }

    private void createFile(BrowserViewModel browser, androidx.lifecycle.Observer<FileTasks.CreateFileResult> observer,
                            @Nullable CharSequence input)
    {
        if (TextUtils.isEmpty(input)) return;
        String name = input.toString();
        VfsPath dir = browser.getCurrentState().current;
        FileTasks.create(false, browser.executors.backgroundExecutor, dir, name).observe(this, observer);
    }

    /**
     * Null input is ignored, but an empty string is still submitted. The selection is cleared
     * before the task starts, and the observer reports against the old path captured here.
     */
    private void renameEntry(final @NonNull BrowserViewModel browser,
                             final @NonNull VfsPath old,
                             final @Nullable CharSequence input)
    {
        if (input == null) return;
        String newName = input.toString();
        browser.clearSelection();
        FileTasks.rename(browser.executors.backgroundExecutor, old, newName)
                .observe(this, result -> showRenameResult(browser, old, result));
    }

    /**
     * create true builds the file dialog and routes input to createFile; false builds the folder
     * dialog and routes to createFolder. Both share one result observer.
     */
    @SuppressWarnings("unchecked")
    private void showCreateDialog(BrowserViewModel browser, boolean create)
    {
        androidx.lifecycle.Observer<FileTasks.CreateFileResult> observer = result -> showCreateResult(browser, result);
        TextInputDialog dialog;
        if (create) dialog = TextInputDialog.newInstance(getString(R.string.create_file),
                getString(R.string.create_file_input_hint), "");
        else dialog = TextInputDialog.newInstance(getString(R.string.create_folder),
                getString(R.string.create_folder_input_hint), "");
        dialog.result.observe(this, create ?
                input -> createFile(browser, observer, input) :
                input -> createFolder(browser, observer, input));
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Paths on a read-only file system are refused. Every action that writes first passes through here
     * and shows a message instead.
     */
    private boolean ensureWritable(VfsPath dir)
    {
        if (dir.isReadOnly())
        {
            Constants.showMessage(MainActivity.this,
                    getString(R.string.readonly_file_system));
            return false;
        }
        return true;
    }

    /**
     * AppSettings is updated first, so the switch reads the new enableRoot value. Only the two
     * keys below trigger extra work; other keys only update AppSettings.
     */
    private void handlePreferenceChange(SharedPreferences sp, String key)
    {
        AppSettings.onPreferenceChanged(key);
        switch (key)
        {
            case "enable_root":
                if (AppSettings.enableRoot)
                {
                    // Enabling root starts the shell in the background.
                    RootShell.getInstance(BaseApp.getInstance()).startInBackground();
                }
                else
                {
                    // Disabling root gets the instance first, then stops the daemon through the
                    // static call.
                    RootShell.getInstance(BaseApp.getInstance());
                    RootShell.stopDaemon();
                }
                break;
            case "file_sort_type":
                tabManager.reloadCurrent();
                break;
        }
    }

    /**
     * In selection mode the navigation button leaves selection through refreshSelection instead of
     * opening the drawer.
     */
    private void onNavigationClicked(View v)
    {
        BrowserViewModel vm = tabManager.getCurrentEntry();
        if (vm != null && vm.selectionMode)
        {
            tabManager.refreshSelection();
            return;
        }
        this.drawerLayout.openDrawer(GravityCompat.START);
    }


    private void showOverflowMenu(View v)
    {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.drawer_action_menu, popup.getMenu());
        // Every overflow item reports as handled, because handleOverflowMenuItem always returns
        // true.
        popup.setOnMenuItemClickListener(item ->
        {
            return handleOverflowMenuItem(item);
        });
        popup.show();
    }

    private boolean handleOverflowMenuItem(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.settings:
                startActivity(new Intent(this, MainSettingsActivity.class));
                break;
            case R.id.app_exit:
                finish();
                break;
            case R.id.add_cloud_storage:
                // The two labels are matched case-insensitively in addCloudStorage, so "SFTP" and
                // "WebDav" reach the two branches there.
                ListDialogFragment dialog = ListDialogFragment.newInstance(R.string.add_storage, new String[]{"SFTP", "WebDav"});
                dialog.selectedItem.observe(MainActivity.this, this::addCloudStorage);
                dialog.show(getSupportFragmentManager(), null);
                break;
        }
        return true;
    }

    private void addCloudStorage(@NonNull String type)
    {
        if ("sftp".equalsIgnoreCase(type))
        {
            ConnectionInfo info = new ConnectionInfo(true);
            info.setUrl("sftp://");
            CloudDeviceDialog.newInstance(R.string.new_sftp, info).show(getSupportFragmentManager(), null);
        }
        else if ("webdav".equalsIgnoreCase(type))
        {
            CloudDeviceDialog.newInstance(R.string.new_webdav, new ConnectionInfo(false)).show(getSupportFragmentManager(), null);
        }
    }


    private void onPopupDismissed()
    {
        this.popupWindow = null;
    }


    private void clearBackExitFlag()
    {
        this.backExitPending = false;
    }

    /**
     * Each press does one step: close the drawer, else clear a selection, else go to the parent
     * directory, else pop a pushed state. Only when no step applies does the exit check run.
     */
    @Override
    public void onBackPressed()
    {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // leave selection first, then go to the parent directory, then back through the history
        boolean back;
        // With no current tab, back stays false and the press goes straight to the exit check.
        BrowserViewModel current = tabManager.currentEntry.get();
        if (current != null)
        {
            if (!current.selectedEntries.isEmpty())
            {
                current.clearSelection();
                back = true;
            }
            else
            {
                DirectoryState state = current.getCurrentState();
                // At the root of this level (the tab's home or a pushed mount) Back does not go to
                // the parent, so it falls through to the pushed levels.
                VfsPath parent = state.current.isSamePath(state.root) ? null : state.current.parent;
                if (parent != null)
                {
                    // The loading flag is set before the directory loads, as for every navigation.
                    current.loading.setValue(Boolean.TRUE);
                    current.navigateTo(parent);
                    back = true;
                }
                else
                {
                    DirectoryState previous = null;
                    // An empty stack leaves previous null, so back becomes false and the exit
                    // check runs.
                    if (!current.stateStack.empty())
                    {
                        current.loading.setValue(Boolean.TRUE);
                        previous = current.stateStack.pop();
                        // After popping, the directory reloaded is the current state, not the
                        // popped one. The popped state is kept below as poppedState.
                        current.navigateTo(current.getCurrentState().current);
                    }
                    // The identity check skips the notification when the same state is already
                    // recorded as popped.
                    if (previous != null && current.poppedState != previous)
                    {
                        current.poppedState = previous;
                        // 80 is the binding property id raised after poppedState changes.
                        current.notifyPropertyChanged(80);
                    }
                    back = previous != null;
                }
            }
        }
        else
        {
            back = false;
        }

        // Example: a press that unwinds nothing sets the flag and shows a toast; a second such
        // press within 2000 ms finishes through super, while one after that shows the toast again.
        if (!back)
        {
            if (backExitPending)
            {
                super.onBackPressed();
            }
            else
            {
                backExitPending = true;
                Toast.makeText(this, R.string.click_back_exit, Toast.LENGTH_SHORT).show();
                BaseApp.getInstance().mainHandler.postDelayed(this::clearBackExitFlag, 2000);
            }
        }
    }


    /**
     * Order matters: the binding and tabManager must exist before the adapters, listeners and
     * pager that read them are created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The whole activity layout is inflated first; the include with id app_bar_main is then
        // bound separately to obtain AppBarMainBinding.
        DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding = DataBindingUtil.bind(findViewById(R.id.app_bar_main));

        tabManager = ViewModels.getExplorerViewModel(this);
        binding.setMainViewModel(tabManager);

        ImageButton dropdownBtn = findViewById(R.id.action_overflow);
        dropdownBtn.setOnClickListener(this::showOverflowMenu);

        Toolbar toolbar = binding.toolbar;
        setSupportActionBar(toolbar);

        popupAdapter = new PopupListAdapter(tabManager);
        // Tapping the content container opens the tab-list popup.
        binding.contentContainer.setOnClickListener(this::showTabListPopup);

        drawerLayout = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        com.balysv.materialmenu.MaterialMenuDrawable icon = new com.balysv.materialmenu.MaterialMenuDrawable(this,
                android.graphics.Color.WHITE, com.balysv.materialmenu.MaterialMenuDrawable.Stroke.THIN);
        // The icon and click listener are set after the toggle is built, so they replace the
        // toggle's own, and navigation clicks go to onNavigationClicked.
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        binding.tabLayout.setListener(new ScrollTabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(@NonNull ScrollTabLayout.Tab tab)
            {
                BrowserViewModel vm = tabManager.getCurrentEntry();
                // Each tab's tag is treated as a VfsPath, and the current browser opens it only if
                // it differs from what is shown.
                if (vm != null) vm.openIfChanged((VfsPath) tab.tag);
            }
        });

        preferenceListener = (sp, key) -> handlePreferenceChange(sp, key);
        SharedPreferences sp = BaseApp.getInstance().getPreferences();
        sp.registerOnSharedPreferenceChangeListener(preferenceListener);

        BottomToolbar bottomToolbar = binding.bottomToolbar;
        bottomToolbar.setOnMenuItemClickListener(bottomMenuListener);
        // The divider is hidden while the bottom toolbar shows and visible again when it hides.
        bottomToolbar.setStateChangedListener(new BottomToolbar.StateChangedListener()
        {
            @Override
            public void onShow()
            {
                MainActivity.this.binding.divider.setVisibility(View.GONE);
            }

            @Override
            public void onHide()
            {
                MainActivity.this.binding.divider.setVisibility(View.VISIBLE);
            }
        });

        ViewPager pager = binding.viewPager;
        // The adapter gets the same entries list as tabManager, so tab additions and removals
        // reach the pager through its list callback.
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabManager.entries));
        pager.addOnPageChangeListener(new TabPageListener(this));

        RecyclerView expandMenu = findViewById(R.id.expand_menu);
        navigationAdapter = new ExpandableAdapter(tabManager);
        // Dragging in the drawer list is handled by the adapter's inner DragCallback.
        ExpandableAdapter.DragCallback callback = navigationAdapter.new DragCallback();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(expandMenu);
        // Expansion state is restored before setAdapter, under the same key onSaveInstanceState
        // writes.
        if (savedInstanceState != null)
        {
            navigationAdapter.onRestoreInstanceState(savedInstanceState.getParcelable(
                    "key_navigation_expandable_state"), getClassLoader());
        }
        expandMenu.setAdapter(navigationAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 77 reloads the current tab; other codes are handled by super alone.
        if (requestCode == 77)
        {
            if (tabManager != null) tabManager.reloadCurrent();
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        String action = intent.getAction();
        Uri uri = intent.getData();
        // An intent needs both an action and data; otherwise nothing happens.
        if (action == null || uri == null) return;

        VfsPath path = null;
        // A "file" extra takes priority; only without it is the path derived from the data URI.
        if (intent.hasExtra("file"))
        {
            path = intent.getParcelableExtra("file");
        }
        // Only ACTION_VIEW is acted on.
        if (!Intent.ACTION_VIEW.equals(action)) return;

        if (path == null) path = HashUtils.fromUri(intent.getData());
        String type = intent.getType();
        // Zip and rar types are mounted with a URI built from the matching scheme plus the file
        // path; every other type is ignored.
        if ("application/zip".equals(type))
        {
            Uri mountUri = Uri.parse("zip://" + path.getPath());
            tabManager.mountPath(path, mountUri);
        }
        else if ("application/rar".equals(type))
        {
            Uri mountUri = Uri.parse("rar://" + path.getPath());
            tabManager.mountPath(path, mountUri);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Each drawer group's expanded flag is stored in a SparseArray keyed by group id, under
        // "states" in a nested bundle that onCreate reads back.
        Bundle state = new Bundle();
        List<com.thoughtbot.expandablerecyclerview.models.ExpandableGroup> groups = navigationAdapter.expandableList.groups;
        int size = groups.size();
        SparseArray<com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter.GroupState> states = new SparseArray<>(size);
        for (int i = 0; i < size; i++)
        {
            com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group = groups.get(i);
            int id = group.id;
            boolean expanded = group.expanded;
            states.append(id, new com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter.GroupState(id, expanded));
        }
        state.putSparseParcelableArray("states", states);
        outState.putParcelable("key_navigation_expandable_state", state);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Tab states are saved only when the lastPath setting is on.
        if (AppSettings.lastPath)
        {
            ArrayList<FileState> states = new ArrayList<>();
            for (int i = 0; i < tabManager.entries.size(); i++)
            {
                FileState state = tabManager.entries.get(i).getSavedState();
                // The tab at pageIndex is flagged as displayed; with three tabs and pageIndex 1,
                // only the second state gets display true.
                state.display = tabManager.pageIndex.get() == i;
                states.add(state);
            }
            // All states are written in one insertAll call.
            tabManager.historyStore.repository.insertAll(states);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Only the sort popup is dismissed here; the tab-list popup is not touched.
        if (sortPopup != null)
        {
            sortPopup.popupWindow.dismiss();
            sortPopup = null;
        }

        SharedPreferences sp = BaseApp.getInstance().getPreferences();
        // Unregisters the same listener instance registered in onCreate.
        sp.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is rebuilt from scratch, so the toolbar shows either the selection menu or the
        // normal menu, never both.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        BrowserViewModel vm = tabManager.currentEntry.get();
        boolean selectionMode = vm != null && vm.selectionMode;
        inflater.inflate(selectionMode ? R.menu.toolbar_action_menu_selection : R.menu.toolbar_action_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Create file and create folder read the current tab, check that its directory is
            // writable, then open the matching dialog; with no tab they return false.
            case R.id.toolbar_create_file:
            {
                BrowserViewModel browser = tabManager.getCurrentEntry();
                if (browser == null) return false;

                VfsPath dir = browser.getCurrentState().current;
                if (ensureWritable(dir)) showCreateDialog(browser, true);
                break;
            }

            case R.id.toolbar_create_folder:
                BrowserViewModel browser = tabManager.getCurrentEntry();
                if (browser == null) return false;

                VfsPath dir = browser.getCurrentState().current;
                if (ensureWritable(dir)) showCreateDialog(browser, false);
                break;

            case R.id.toolbar_create_tab:
                // A new tab starts at the external storage root as both root and current path; it
                // is stored in the history store before being added.
                VfsPath home = BaseApp.externalStorageRoot;
                FileState state = new FileState(home, home);
                tabManager.historyStore.repository.insert(state);
                BrowserViewModel tab = new BrowserViewModel(state);
                tabManager.entries.add(tab);
                // Selects the new last tab; with two tabs open the new one is index 2.
                tabManager.setCurrentIndex(tabManager.entries.size() - 1);
                break;

            case R.id.toolbar_open_terminal:
                BrowserViewModel currentEntry = tabManager.currentEntry.get();
                if (currentEntry != null)
                {
                    // The terminal starts in the tab's rootState directory, not in the directory
                    // from getCurrentState.
                    String path = currentEntry.rootState.current.getPath();
                    Intent terminalIntent = new Intent(this, FloatingTermActivity.class);
                    terminalIntent.putExtra("pwd", path);
                    startActivity(terminalIntent);
                }
                break;

            case R.id.toolbar_refresh:
                tabManager.reloadCurrent();
                break;

            case R.id.toolbar_select_all:
            case R.id.selection_select_all:
            {
                BrowserViewModel vm = tabManager.currentEntry.get();
                if (vm != null)
                {
                    // Selection mode is turned on before marking entries, and each entry is passed
                    // to updateSelection after setSelected.
                    vm.setSelectionMode(true);
                    for (FileEntry entry : vm.entries)
                    {
                        entry.setSelected(true);
                        vm.updateSelection(entry);
                    }
                }
                break;
            }

            case R.id.selection_flip:
                BrowserViewModel vm = tabManager.currentEntry.get();
                if (vm != null)
                {
                    // Each entry's selection is toggled, so selected entries become unselected and
                    // the rest become selected.
                    vm.setSelectionMode(true);
                    for (FileEntry entry : vm.entries)
                    {
                        vm.toggleSelection(entry);
                    }
                }
                break;

            case R.id.toolbar_sort:
                // A new popup is built on each press, replacing the reference kept in sortPopup.
                sortPopup = new SortMenuPopup(this);
                //整个Toolbar右下角对齐，而不是两端
                Toolbar toolbar = binding.toolbar;
                // Aligns the popup to the bottom end of the whole toolbar.
                PopupWindowCompat.showAsDropDown(sortPopup.popupWindow, toolbar, 0, 0, Gravity.BOTTOM | Gravity.END);
                break;
            case R.id.toolbar_bookmark:
                // Adds a bookmark through tabManager.
                tabManager.addBookmarkForCurrent();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Pager adapter over the tab list; each page is a FileListFragment created from a tab's saved
     * entry id, and list changes rebuild every page.
     */
    static final class TabPagerAdapter extends FragmentStatePagerAdapter
    {
        private List<BrowserViewModel> items;
        androidx.databinding.ObservableList.OnListChangedCallback<androidx.databinding.ObservableList<BrowserViewModel>> itemsObserver;

        TabPagerAdapter(final @NonNull androidx.fragment.app.FragmentManager fm, final @Nullable List<BrowserViewModel> list)
        {
            super(fm);
            // In a new adapter items is still null, so the removal branch does nothing; a null
            // list leaves the adapter empty, and getCount returns 0.
            if (this.items != list)
            {
                if (this.items instanceof androidx.databinding.ObservableList)
                {
                    androidx.databinding.ObservableList oldItem = (androidx.databinding.ObservableList) this.items;
                    oldItem.removeOnListChangedCallback(itemsObserver);
                }
                this.items = list;
                if (this.items instanceof androidx.databinding.ObservableList)
                {
                    if (itemsObserver == null)
                    {
                        // The callback holds the adapter weakly, so the tab list does not keep the
                        // adapter alive.
                        itemsObserver = new AdapterRefreshCallback(this);
                    }
                    androidx.databinding.ObservableList newItem = (androidx.databinding.ObservableList) this.items;
                    newItem.addOnListChangedCallback(itemsObserver);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position)
        {
            // Creates a new fragment for the tab at this position from its saved state's entryId.
            return FileListFragment.newInstance(this.items.get(position).getSavedState().entryId);
        }

        @Override
        public int getCount()
        {
            return this.items == null ? 0 : this.items.size();
        }

        // pages are always recreated when the tab list changes
        @Override
        public int getItemPosition(@NonNull Object object)
        {
            // POSITION_NONE tells ViewPager that no page keeps its position, so every change to the tab list
            // rebuilds all pages.
            return POSITION_NONE;
        }

        /**
         * Every kind of list change is forwarded to onChanged, which refreshes the whole pager
         * once the adapter is reachable.
         */
        static final class AdapterRefreshCallback extends androidx.databinding.ObservableList.OnListChangedCallback<androidx.databinding.ObservableList<BrowserViewModel>>
        {
            private final WeakReference<androidx.viewpager.widget.PagerAdapter> adapterRef;

            AdapterRefreshCallback(androidx.viewpager.widget.PagerAdapter adapter)
            {
                this.adapterRef = new WeakReference<>(adapter);
            }

            @Override
            public void onChanged(androidx.databinding.ObservableList<BrowserViewModel> sender)
            {
                // If the adapter has already been collected, the change is ignored.
                androidx.viewpager.widget.PagerAdapter adapter = this.adapterRef.get();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onItemRangeChanged(androidx.databinding.ObservableList<BrowserViewModel> sender, int positionStart, int itemCount)
            {
                this.onChanged(sender);
            }

            @Override
            public void onItemRangeMoved(androidx.databinding.ObservableList<BrowserViewModel> sender, int fromPosition, int toPosition, int itemCount)
            {
                this.onChanged(sender);
            }

            @Override
            public void onItemRangeInserted(androidx.databinding.ObservableList<BrowserViewModel> sender, int positionStart, int itemCount)
            {
                this.onChanged(sender);
            }

            @Override
            public void onItemRangeRemoved(androidx.databinding.ObservableList<BrowserViewModel> sender, int positionStart, int itemCount)
            {
                this.onChanged(sender);
            }

        }
    }
}
