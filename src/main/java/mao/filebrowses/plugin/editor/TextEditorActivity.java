/*
 * Runs a tabbed text editor. An EditorViewModel holds the open documents, a pager shows one
 * TextEditorFragment per tab, and a drawer lists a project tree. Menu items, dialogs and the
 * drawer do not touch text themselves; they post numbered PendingEvents, either to the active
 * document's events or through viewModel.dispatch. The undo, redo and save flags only rebuild the
 * options menu, whose items then read the active document's fields. Saving a virtual document from
 * the menu or the close prompt goes through a save-as chooser first.
 */
package mao.filebrowses.plugin.editor;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mao.common.adapter.BaseFragmentPagerAdapter;
import mao.common.dialog.SingleChoiceDialog;
import mao.common.pager.BasePagerAdapter;
import mao.common.pager.PagerView;
import mao.common.view.AllowChildInterceptTouchEventDrawerLayout;
import mao.filebrowses.R;
import mao.filebrowses.binding.ActivityTextEditorBinding;
import mao.filebrowses.binding.ReplaceOptionsBinding;
import mao.filebrowses.plugin.editor.state.EditorViewModel;
import mao.filebrowses.plugin.editor.state.EditorViewModel.PendingEvent;
import mao.filebrowses.plugin.editor.state.TextDocument;
import mao.filebrowses.plugin.editor.syntax.SyntaxHighlighter;
import mao.filebrowses.plugin.editor.tree.TreeAdapter;
import mao.filebrowses.plugin.editor.ui.SaveConfirmDialog;
import mao.filebrowses.plugin.editor.ui.TextEditorFragment;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.StoragePermissionActivity;
import mao.filebrowses.ui.chooser.FileChooserDialog;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Constants;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

public class TextEditorActivity extends StoragePermissionActivity {

    /**
     * Backs the tab list popup; it is built once in onCreate from the view model.
     */
    private PopupTextAdapter listAdapter;
    private EditorViewModel viewModel;
    private ActivityTextEditorBinding binding;
    /**
     * Each popup field holds the popup currently shown, or null. The dismiss listeners reset these
     * fields, so dismissPopups only acts on popups still present.
     */
    private PopupWindow tabListPopup;
    private PopupWindow searchPopup;

    public DrawerLayout drawerLayout;

    /**
     * Shows the open tabs in a drop-down under the toolbar; with no tabs, nothing opens.
     */
    private void showTabListPopup(View anchor) {
        if (!this.viewModel.tabs.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View content = inflater.inflate(R.layout.popup_recycler_view, null);
            RecyclerView list = content.findViewById(R.id.rv_list);
            list.setAdapter(this.listAdapter);
            PopupWindow popup = new PopupWindow(this, null, R.attr.listPopupWindowStyle);
            popup.setContentView(content);
            popup.setFocusable(true);
            // The popup needs no input method, so the soft keyboard does not resize or cover it.
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            Toolbar toolbar = this.binding.toolbar;
            int width = toolbar.getWidth();
            // The popup is 80% of the toolbar width and offset to centre it. For a 1000 px toolbar
            // it is 800 px wide, placed 500 - 400 = 100 px from the left edge.
            int popupWidth = (int) (width * 0.8D);
            popup.setWidth(popupWidth);
            // The height follows the list.
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.showAsDropDown(toolbar, width / 2 - popupWidth / 2, 0);
            // Clears tabListPopup however the popup gets closed.
            popup.setOnDismissListener(() -> {
                this.onMenuPopupDismissed();
            });
            this.tabListPopup = popup;
        }
    }

    private void onCanSaveChanged(Boolean changed) {
        this.invalidateOptionsMenu();
    }

    /**
     * Handles the answer to the save prompt opened from onBackPressed. A null answer leaves the
     * tab open, true saves, and false closes the tab without saving.
     */
    private void onSaveConfirmed(final TextDocument document, final Boolean save) {
        if (save != null) {
            if (save) {
                // A virtual document first gets a file chooser. Otherwise event 9 with nonzero
                // flags is posted, so the tab closes once the save ends.
                if (!this.promptSaveIfUnnamed(document)) {
                    PendingEvent event = new PendingEvent(9);
                    event.flags = 2;
                    document.events.setValue(event);
                }
            } else {
                this.viewModel.closeTab(document.file);
            }
        }
    }

    /**
     * Stores the chosen encoding on the document, then posts event 9 with no flags set.
     */
    private static void saveWithEncoding(final TextDocument document, String encoding) {
        document.setEncoding(encoding);
        PendingEvent event = new PendingEvent(9);
        document.events.setValue(event);
    }

    /**
     * A null result does nothing. The document is retargeted, and property 39 notified, only when
     * the chosen path differs by isSamePath. The encoding changes only if the payload is a String.
     * Event 9 is posted for every non-null result.
     */
    private static void applyFileChoice(final TextDocument document, FileChooserDialog.ChoiceResult result) {
        if (result != null) {
            VfsPath path = result.path;
            if (!path.isSamePath(document.file)) {
                document.file = path;
                document.notifyPropertyChanged(39);
            }

            if (result.payload instanceof String) {
                document.setEncoding((String) result.payload);
            }

            PendingEvent event = new PendingEvent(9);
            document.events.setValue(event);
        }
    }

    private void showFileChooser(final TextDocument document, VfsPath target) {
        // The save-as chooser starts at target and offers Constants.ENCODINGS, with the document's
        // current encoding passed along.
        FileChooserDialog dialog = FileChooserDialog.newSaveAsInstance(target, Constants.ENCODINGS, document.encoding);
        dialog.results.observe(this, (choice) -> {
            applyFileChoice(document, choice);
        });
        dialog.show(this.getSupportFragmentManager(), null);
    }

    /**
     * Opens the picked file as a tab; a null result is ignored.
     */
    private void openChosenFile(FileChooserDialog.ChoiceResult result) {
        if (result != null) {
            this.viewModel.openPath(result.path);
        }
    }

    /**
     * Adds the picked folder to the drawer's project tree; a null result is ignored.
     */
    private void onProjectFolderChosen(FileChooserDialog.ChoiceResult result) {
        if (result != null) {
            this.viewModel.addProjectFolder(result.path);
        }
    }

    /**
     * Only add_project_folder acts, opening a folder chooser at the storage root. Every item is
     * reported as handled by returning true.
     */
    private boolean onDrawerMenuItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.add_project_folder) {
            FileChooserDialog dialog = FileChooserDialog.newSaveInstance(R.string.add_project_folder, BaseApp.externalStorageRoot);
            dialog.results.observe(this, (choice) -> {
                this.onProjectFolderChosen(choice);
            });
            dialog.show(this.getSupportFragmentManager(), null);
        }

        return true;
    }

    /**
     * Returns true when the document is virtual and a save-as chooser at EditorViewModel.rootDir
     * plus the document name has been shown instead. Callers must then stop, because the chooser's
     * result posts the save later.
     */
    private boolean promptSaveIfUnnamed(TextDocument document) {
        if (this.viewModel.isVirtual(document.file)) {
            VfsPath target = EditorViewModel.rootDir.resolve(document.file.name);
            this.showFileChooser(document, target);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a fresh search options popup on each call, bound to the shared view model through
     * data binding, and drops it below the anchor.
     */
    private void showSearchOptions(View anchor) {
        PopupWindow popup = new PopupWindow(this, null, R.attr.listPopupWindowStyle);
        ReplaceOptionsBinding options = DataBindingUtil.inflate(getLayoutInflater(), R.layout.search_flags_option, null, false);
        options.setModel(this.viewModel);
        options.closeLabel.setOnClickListener(this::onDismissSearchClicked);
        options.replaceEnableLabel.setOnClickListener(this::onReplaceEnableClicked);
        popup.setContentView(options.getRoot());
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.showAsDropDown(anchor);
        popup.setOnDismissListener(this::onSearchPopupDismissed);
        this.searchPopup = popup;
    }

    /**
     * Linear search by equals. A value that is missing or null gives 0, so the dialogs preselect
     * the first encoding. With values {X, Y} and value Y it returns 1.
     */
    private static int indexOfString(String[] values, String value) {
        for (int index = 0; index < values.length; ++index) {
            if (values[index].equals(value)) {
                return index;
            }
        }

        return 0;
    }

    private void onCanUndoChanged(Boolean changed) {
        this.invalidateOptionsMenu();
    }

    /**
     * Wires the binding, drawer, pager, tree and observers in that order, then handles the
     * launching intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_text_editor);
        this.viewModel = ViewModels.getEditorViewModel(this);
        this.binding.setViewModel(this.viewModel);
        Toolbar toolbar = this.binding.toolbar;
        setSupportActionBar(toolbar);

        this.drawerLayout = this.binding.editorDrawer;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                TextDocument document = viewModel.activeTab.get();
                if (document != null) {
                    PendingEvent event = new PendingEvent(11);
                    document.events.setValue(event);
                }

            }
        };
        this.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        this.binding.headerView.findViewById(R.id.action_overflow).setOnClickListener(this::showDrawerActionMenu);

        this.binding.toolbarContent.setOnClickListener(this::showTabListPopup);

        PagerView pager = this.binding.pager;
        // The adapter listens to viewModel.tabs itself, so adding or closing tabs refreshes the
        // pages without further calls here.
        pager.setAdapter(new TextEditorActivity.EditorTabAdapter(this.getSupportFragmentManager(), this.viewModel.tabs));
        // Keeps the view model's selectedIndex equal to the page being shown.
        PagerView.SimplePageChangeListener listener = new PagerView.SimplePageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                viewModel.selectedIndex.set(position);
            }
        };
        // pageChangeListeners may start out null, so the list is created before the listener is
        // added.
        if (pager.pageChangeListeners == null) {
            pager.pageChangeListeners = new ArrayList<>();
        }
        pager.pageChangeListeners.add(listener);
        this.binding.treeList.setAdapter(new TreeAdapter(this.viewModel.nodes));
        ((AllowChildInterceptTouchEventDrawerLayout) this.drawerLayout).setInterceptChildView(this.binding.horizontalScroll);

        this.listAdapter = new PopupTextAdapter(this.viewModel);

        // Each of these observers only rebuilds the options menu.
        this.viewModel.canUndo.observe(this, this::onCanUndoChanged);
        this.viewModel.canRedo.observe(this, this::onCanRedoChanged);
        this.viewModel.canSave.observe(this, this::onCanSaveChanged);
        this.binding.btnSettings.setOnClickListener(this::showSearchOptions);
        // Runs last, so the pager adapter and menu observers are already attached when the intent
        // opens a file.
        this.handleIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and inflated anew on each call, since invalidateOptionsMenu from the
        // observers leads back here. Undo, redo and save are each enabled only when a tab is
        // active and its own flag is set.
        menu.clear();
        this.getMenuInflater().inflate(R.menu.text_editor_action_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.undo);
        if (menuItem != null) {
            TextDocument active = this.viewModel.activeTab.get();
            menuItem.setEnabled(active != null && active.canUndo);
        }

        menuItem = menu.findItem(R.id.redo);
        TextDocument document;
        if (menuItem != null) {
            document = this.viewModel.activeTab.get();
            menuItem.setEnabled(document != null && document.canRedo);
        }

        menuItem = menu.findItem(R.id.save_file);
        if (menuItem != null) {
            document = this.viewModel.activeTab.get();
            menuItem.setEnabled(document != null && document.dirty);
        }

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before handleIntent, because handleIntent reads getIntent.
        this.setIntent(intent);
        this.handleIntent();
    }

    /**
     * Acts only on VIEW or EDIT intents that carry data. A "file" extra wins over the data Uri,
     * and if reading it throws, the message is logged and nothing opens. Otherwise a data path
     * that exists as a local file opens through FileEntryFactory, and any other Uri goes to
     * openUri.
     */
    private void handleIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            String action = intent.getAction();
            Uri data = intent.getData();
            if (action != null && data != null) {
                if (action.equals(Intent.ACTION_VIEW) || action.equals(Intent.ACTION_EDIT)) {
                    String text;
                    if (intent.hasExtra("file")) {
                        try {
                            VfsPath extraPath = intent.getParcelableExtra("file");
                            this.viewModel.openPath(extraPath);
                            return;
                        } catch (Exception e) {
                            text = e.getMessage();
                            Log.e("TextEditor", text);
                            return;
                        }
                    }

                    text = data.getPath();
                    File file = new File(text);
                    if (file.exists()) {
                        VfsPath vfsPath = FileEntryFactory.fromPath(text);
                        this.viewModel.openPath(vfsPath);
                        return;
                    }
                    this.viewModel.openUri(data);
                }

            }
        }
    }

    /**
     * The close label dismisses both popups and then calls hidePanels.
     */
    private void onDismissSearchClicked(View view) {
        this.dismissPopups();
        this.viewModel.hidePanels();
    }

    /**
     * The replace panel is shown only when a tab is active, but the popups are dismissed either
     * way.
     */
    private void onReplaceEnableClicked(View view) {
        if (this.viewModel.activeTab.get() != null) {
            this.viewModel.replaceVisible.set(true);
        }
        this.dismissPopups();
    }

    /**
     * Posts event 8 with the encoding picked in the reopen dialog to the active document.
     */
    private void reopenWithEncoding(final String text) {
        if (this.viewModel.activeTab.get() != null) {
            PendingEvent event = new PendingEvent(8);
            event.text = text;
            this.viewModel.activeTab.get().events.setValue(event);
        }
    }

    /**
     * Posts event 12 with the syntax name picked in the syntax dialog through the view model;
     * empty or null text is ignored.
     */
    private void applySyntax(String text) {
        if (!TextUtils.isEmpty(text)) {
            PendingEvent event = new PendingEvent(12);
            event.text = text;
            this.viewModel.dispatch(event);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        TextDocument document;
        // Every branch ends by returning true, including actions skipped for lack of an active
        // tab.
        switch (itemId) {
            case R.id.new_file:
                // The new document is virtual, so a later save goes through promptSaveIfUnnamed
                // and a chooser.
                this.viewModel.openVirtual(this.getString(R.string.untitled));
                break;
            case R.id.open_file:
                FileChooserDialog openDialog = FileChooserDialog.newOpenInstance(R.string.editor_open_file, FileEntryFactory.fromPath(Environment.getExternalStorageDirectory().getPath()));
                openDialog.results.observe(this, (choice) -> {
                    this.openChosenFile(choice);
                });
                openDialog.show(this.getSupportFragmentManager(), null);
                break;
            case R.id.syntax:
                document = this.viewModel.activeTab.get();
                if (document != null) {
                    List<String> names = SyntaxHighlighter.getFilePatternNames(this.getApplicationContext());
                    // Names are sorted case-insensitively before the dialog is built, so the
                    // preselected index refers to the sorted list.
                    Collections.sort(names, String::compareToIgnoreCase);
                    // If the document's syntax is not in the list, indexOf gives -1, so no entry is
                    // preselected.
                    SingleChoiceDialog syntaxDialog = SingleChoiceDialog.newInstanceFromList(names, names.indexOf(document.syntax));
                    syntaxDialog.selectedItem.observe(this, (selected) -> {
                        this.applySyntax(selected);
                    });
                    syntaxDialog.show(this.getSupportFragmentManager(), null);
                }
                break;
            case R.id.redo:
                // Redo here and undo below go through dispatch rather than a document's events,
                // and they are sent even when no tab is active.
                this.viewModel.dispatch(new PendingEvent(2));
                break;
            case R.id.reopen_file_with_encoding:
                document = this.viewModel.activeTab.get();
                if (document != null) {
                    // A virtual document gets the save-as chooser instead, and a dirty one is
                    // refused with a toast. Reopening is therefore requested only for a named
                    // document with no unsaved changes.
                    if (this.promptSaveIfUnnamed(document)) {
                        break;
                    }

                    if (document.dirty) {
                        BaseApp.showToast(R.string.document_changes);
                        break;
                    }

                    // The current encoding is preselected, or the first entry when it is not in
                    // Constants.ENCODINGS.
                    int checked = indexOfString(Constants.ENCODINGS, document.encoding);
                    SingleChoiceDialog reopenDialog = SingleChoiceDialog.newInstance(R.string.reopen_with_encoding, Constants.ENCODINGS, checked);
                    reopenDialog.selectedItem.observe(this, (selected) -> {
                        this.reopenWithEncoding(selected);
                    });
                    reopenDialog.show(this.getSupportFragmentManager(), null);
                }
                break;
            case R.id.save_as:
                document = this.viewModel.activeTab.get();
                if (document != null) {
                    VfsPath destination = document.file;
                    // A virtual document is offered rootDir plus its name as the target, while a
                    // real file is offered its own path.
                    if (this.viewModel.isVirtual(destination)) {
                        destination = EditorViewModel.rootDir.resolve(destination.name);
                    }

                    this.showFileChooser(document, destination);
                }
                break;
            case R.id.save_file:
                document = this.viewModel.activeTab.get();
                if (document != null) {
                    if (this.promptSaveIfUnnamed(document)) {
                        break;
                    }

                    document = this.viewModel.activeTab.get();
                    if (document != null) {
                        // A named document's save is event 9 posted straight to its own events,
                        // with no flags.
                        PendingEvent saveEvent = new PendingEvent(9);
                        document.events.setValue(saveEvent);
                    }
                }
                break;
            case R.id.save_file_with_encoding:
                document = this.viewModel.activeTab.get();
                if (document != null) {
                    if (this.promptSaveIfUnnamed(document)) {
                        break;
                    }
                    // Captured in a final local for the lambda, so the chosen encoding goes to the
                    // tab that was active when the dialog opened, even if the active tab changes
                    // meanwhile.
                    final TextDocument target = document;
                    int checked = indexOfString(Constants.ENCODINGS, document.encoding);
                    SingleChoiceDialog saveDialog = SingleChoiceDialog.newInstance(R.string.save_with_encoding, Constants.ENCODINGS, checked);
                    saveDialog.selectedItem.observe(this, (selected) -> {
                        saveWithEncoding(target, selected);
                    });
                    saveDialog.show(this.getSupportFragmentManager(), null);
                }
                break;
            case R.id.search:
                if (this.viewModel.activeTab.get() != null) {
                    // The search panel is shown only when a tab is active.
                    this.viewModel.searchVisible.set(true);
                }
                break;
            case R.id.settings:
                this.startActivity(new Intent(this, TextEditorSettingsActivity.class));
                break;
            case R.id.undo:
                this.viewModel.dispatch(new PendingEvent(1));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The tab list's width and offset were computed from the toolbar width when it opened, so
        // both popups are closed on a configuration change.
        this.dismissPopups();
    }

    private void showDrawerActionMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor, Gravity.END);
        menu.inflate(R.menu.text_editor_drawer_action_menu);
        menu.setOnMenuItemClickListener(menuItem -> onDrawerMenuItemSelected(menuItem));
        menu.show();
    }

    private void onSearchPopupDismissed() {
        this.searchPopup = null;
    }

    private void onMenuPopupDismissed() {
        this.tabListPopup = null;
    }

    /**
     * Dismisses whichever popups are showing. Dismissal fires their listeners, which set the
     * fields back to null.
     */
    public final void dismissPopups() {
        PopupWindow popup = this.tabListPopup;
        if (popup != null && popup.isShowing()) {
            this.tabListPopup.dismiss();
        }

        popup = this.searchPopup;
        if (popup != null && popup.isShowing()) {
            this.searchPopup.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawers();
        } else {
            if (this.viewModel.searchVisible.get() || this.viewModel.replaceVisible.get()) {
                this.viewModel.hidePanels();
                return;
            }

            if (!this.viewModel.tabs.isEmpty()) {
                boolean dialogShown = false;
                TextDocument document = this.viewModel.activeTab.get();
                if (document != null) {
                    // A dirty tab asks first, and the answer goes to onSaveConfirmed. A clean tab
                    // closes at once.
                    if (document.dirty) {
                        dialogShown = true;
                        SaveConfirmDialog dialog = SaveConfirmDialog.newInstance(document.file);
                        dialog.result.observe(this, (result) -> {
                            onSaveConfirmed(document, result);
                        });
                        dialog.show(this.getSupportFragmentManager(), null);
                    }

                    if (!dialogShown) {
                        this.viewModel.closeTab(document.file);
                    }
                }
            } else {
                super.onBackPressed();
            }
        }

    }

    private void onCanRedoChanged(Boolean changed) {
        this.invalidateOptionsMenu();
    }

    /**
     * Pager adapter giving one TextEditorFragment per document, kept in step with the tab list
     * through a list-change callback.
     */
    static final class EditorTabAdapter extends BaseFragmentPagerAdapter {
        private List<TextDocument> tabs;
        ObservableList.OnListChangedCallback<ObservableList<TextDocument>> listener;

        EditorTabAdapter(FragmentManager fragmentManager, List<TextDocument> list) {
            super(fragmentManager);
            // tabs is still null in the constructor, so any non-null list is attached and
            // observed. A null list leaves the adapter empty, since getCount treats null as zero.
            List<TextDocument> oldList = this.tabs;
            if (oldList != list) {
                if (oldList instanceof ObservableList) {
                    ((ObservableList) oldList).removeOnListChangedCallback(this.listener);
                }

                this.tabs = list;
                if (this.tabs instanceof ObservableList) {
                    if (this.listener == null) {
                        // The callback holds the adapter only through a weak reference, so the
                        // list does not keep the adapter reachable.
                        this.listener = new WeakChangeListener(this);
                    }

                    ((ObservableList) this.tabs).addOnListChangedCallback(this.listener);
                }

                this.notifyDataSetChanged();
            }
        }

        @Override
        public final int getItemPosition(Object object) {
            // A fragment keeps its page while some tab still has a file with the same path by
            // isSamePath. Otherwise POSITION_NONE is returned, which in the pager-adapter contract
            // drops that page.
            VfsPath path = ((TextEditorFragment) object).filePath;
            boolean found = false;
            Iterator<TextDocument> iterator = this.tabs.iterator();

            while (iterator.hasNext()) {
                if (iterator.next().file.isSamePath(path)) {
                    found = true;
                    break;
                }
            }

            return found ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public final Fragment getItem(int position) {
            VfsPath path = tabs.get(position).file;
            // Fragments are built from the file path alone, which is also what getItemPosition
            // matches on.
            return TextEditorFragment.newInstance(path);
        }

        @Override
        public final int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        /**
         * Turns every kind of list change into one full notifyDataSetChanged on the adapter, as
         * long as the adapter still exists.
         */
        static final class WeakChangeListener extends ObservableList.OnListChangedCallback<ObservableList<TextDocument>> {
            private final WeakReference<BasePagerAdapter> owner;

            WeakChangeListener(BasePagerAdapter adapter) {
                this.owner = new WeakReference<>(adapter);
            }

            @Override
            public final void onChanged(ObservableList<TextDocument> sender) {
                BasePagerAdapter adapter = this.owner.get();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void onItemRangeChanged(ObservableList<TextDocument> sender, int start, int count) {
                this.onChanged(sender);
            }

            @Override
            public final void onItemRangeMoved(ObservableList<TextDocument> sender, int from, int to, int count) {
                this.onChanged(sender);
            }

            @Override
            public final void onItemRangeInserted(ObservableList<TextDocument> sender, int start, int count) {
                this.onChanged(sender);
            }

            @Override
            public final void onItemRangeRemoved(ObservableList<TextDocument> sender, int start, int count) {
                this.onChanged(sender);
            }
        }
    }

}
