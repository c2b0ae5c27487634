/*
 * Robolectric screen tests that drive the file browser's main activity through its toolbar menu,
 * drawer, tab list, sort popup, bottom bar and dialogs, then check the names listed in the current
 * tab and the real files under root. Each test creates its files and folders before start(), so
 * the first listing already holds them. It then acts only through the inherited helpers and the
 * shared activity, controller and root fields. Tests that call restart() or recreate the activity
 * check what the app saves: tabs, bookmarks, sort mode and drawer groups. The private helpers
 * gather on-screen text, selected names and task rows, and simulate a drawer drag.
 */
package mao.filebrowses.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.ui.browser.BrowserViewModel;

import org.junit.Test;

public class MainScreenTest extends ScreenTest {

    /**
     * Walks the view tree depth first and appends each TextView's text in tree order. A view can
     * pass both checks, since the two tests are independent, so a TextView that is also a
     * ViewGroup adds its own text before its children's. Returning out lets a caller pass a fresh
     * list and use the result inline.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void listsTheStartFolder() throws Exception {
        file("hello.txt", "hi");
        folder("docs");
        start();
        // Reads from the window's decor view, so the toolbar's title and subtitle are collected
        // along with the file rows.
        List<String> shown = texts(activity.getWindow().getDecorView(), new ArrayList<>());
        // The whole collected list is the failure message, so a failed run shows what was on
        // screen.
        assertTrue(shown.toString(), shown.contains("hello.txt"));
        // two tabs, both on external storage: the first rooted at "/", the second at the storage
        assertEquals(2, activity.tabManager.entries.size());
        for (int i = 0; i < 2; i++) {
            // Switching the current index changes which view model tab() returns, so each pass
            // checks a different tab.
            activity.tabManager.setCurrentIndex(i);
            assertTrue(tab().getCurrentState().current.isSamePath(BaseApp.externalStorageRoot));
            // The app's cache folder is absent from listed() here, though the subtitle check below
            // counts it as a folder.
            assertEquals(Arrays.asList("docs", "hello.txt"), listed());
        }
        assertTrue(activity.tabManager.entries.get(0).getCurrentState().root.isSamePath(
                org.tallafen.path.FileEntryFactory.getRootPath()));
        // the subtitle counts folders (with the app's cache folder) and files
        assertTrue(shown.toString(), shown.contains(string(R.string.toolbar_subtitle, 2, 1)));
    }

    @Test
    public void foldersOpenAndBackWalksBackTheChain() throws Exception {
        // Writing a nested path creates dir and dir/sub as well, so dir holds one folder and one
        // file.
        file("dir/sub/deep.txt", "d");
        file("dir/a.txt", "a");
        start();
        tapFile("dir");
        // "sub" comes before "a.txt" although it sorts after it by name, so folders are listed
        // ahead of files.
        assertEquals(Arrays.asList("sub", "a.txt"), listed());
        tapFile("sub");
        assertEquals(Arrays.asList("deep.txt"), listed());

        // the drawer closes first
        openDrawer();
        assertTrue(drawerOpen());
        // onBackPressed is called directly and settleDrawer run after it, so the drawer's closing
        // animation ends before its state is read.
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawerOpen());
        // The listing is unchanged, so the press was used up by closing the drawer and did not
        // leave the folder.
        assertEquals(Arrays.asList("deep.txt"), listed());

        // then the selection is left
        longPress("deep.txt");
        assertTrue(tab().selectionMode);
        back();
        assertFalse(tab().selectionMode);
        assertEquals(Arrays.asList("deep.txt"), listed());

        // then the parent folders, up to the storage
        back();
        assertEquals(Arrays.asList("sub", "a.txt"), listed());
        back();
        assertTrue(tab().getCurrentState().current.isSamePath(BaseApp.externalStorageRoot));
        assertEquals(Arrays.asList("dir"), listed());

        // the first tab is rooted at "/": Back goes on up, and that folder is bookmarked
        back();
        // root is the storage folder the test writes into; its parent lies above the storage,
        // which only the first tab can reach.
        File parent = root.getParentFile();
        assertTrue(tab().getCurrentState().current.isSamePath(
                org.tallafen.path.FileEntryFactory.fromPath(parent.getPath())));
        // The bookmark made here is opened from the second tab below.
        menu(R.id.toolbar_bookmark);

        // in the second tab, rooted at the storage, the bookmark opens a level of its own that Back pops
        tabRow(1).getRoot().performClick();
        idle();
        expand(string(R.string.bookmark));
        // The bookmark row names the parent folder, so the second tab jumps above its own root.
        drawerRow(parent.getName()).performClick();
        listingDone();
        assertTrue(tab().getCurrentState().current.isSamePath(
                org.tallafen.path.FileEntryFactory.fromPath(parent.getPath())));
        assertTrue(listed().contains(root.getName()));
        // The first press closes the drawer, and the following back() pops the bookmark's level to
        // return to the storage root.
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawerOpen());
        back();
        assertTrue(tab().getCurrentState().current.isSamePath(BaseApp.externalStorageRoot));
        assertEquals(Arrays.asList("dir"), listed());

        // at the tab's root Back asks to press again, and a second press within 2 s leaves
        back();
        assertEquals(string(R.string.click_back_exit), latestToast());
        // The toast count is taken now, so the test can show that the later press prompts again.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        // Moving the main looper 2100 ms on puts the next press outside the 2 s window, so it
        // counts as a first press.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse("2 s later it asks again", activity.isFinishing());
        assertEquals(toasts + 1, org.robolectric.shadows.ShadowToast.shownToastCount());
        // This press follows the previous one with no time passing, so it falls inside the window
        // and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshShowsNewFiles() throws Exception {
        file("dir/a.txt", "a");
        start();
        tapFile("dir");
        // The file is written after the folder was listed; the listing stays as it was until the
        // refresh below.
        file("dir/later.txt", "l");
        assertEquals(Arrays.asList("a.txt"), listed());
        menu(R.id.toolbar_refresh);
        assertEquals(Arrays.asList("a.txt", "later.txt"), listed());
    }

    @Test
    public void tabsOpenSwitchAndClose() throws Exception {
        folder("docs");
        file("top.txt", "t");
        start();
        // A new tab is added at index 2 and made current. It opens at the storage root, like the
        // start tabs.
        menu(R.id.toolbar_create_tab);
        assertEquals(3, activity.tabManager.entries.size());
        assertEquals(2, bar().viewPager.getCurrentItem());
        assertEquals(Arrays.asList("docs", "top.txt"), listed());
        tapFile("docs");
        // The reference is kept so that later identity checks can prove this exact tab survives
        // the closes.
        BrowserViewModel third = tab();

        // the title opens the tab list; a row switches to its tab
        assertEquals(3, tabList().getChildCount());
        tabRow(0).getRoot().performClick();
        idle();
        assertEquals(0, bar().viewPager.getCurrentItem());
        // Picking a row dismisses the tab list popup, or the popup was never shown.
        assertFalse(activity.popupWindow != null && activity.popupWindow.isShowing());
        assertEquals(Arrays.asList("docs", "top.txt"), listed());
        tabRow(2).getRoot().performClick();
        idle();
        assertTrue(tab() == third);
        // The third tab is still inside docs, which is empty.
        assertEquals(Arrays.asList(), listed());

        // a row's button closes that tab, and it is not there after a restart
        tabRow(1).actionButton.performClick();
        idle();
        assertEquals(2, activity.tabManager.entries.size());
        assertTrue(activity.tabManager.entries.get(1) == third);
        assertTrue(tab() == third);
        // After restart, the saved state brings back both tabs, the current index 1, and the
        // folder docs.
        restart();
        assertEquals(2, activity.tabManager.entries.size());
        assertEquals(1, bar().viewPager.getCurrentItem());
        assertEquals(Arrays.asList(), listed());

        // closing the current tab shows the one left, which has no close button
        tabRow(1).actionButton.performClick();
        listingDone();
        assertEquals(1, activity.tabManager.entries.size());
        assertTrue(tab() == activity.tabManager.entries.get(0));
        assertEquals(Arrays.asList("docs", "top.txt"), listed());
        // With one tab left its close button is hidden, so the last tab cannot be closed.
        assertEquals(View.GONE, tabRow(0).actionButton.getVisibility());

        // closing the current first tab of three: the app goes on in the tab now shown
        menu(R.id.toolbar_create_tab);
        menu(R.id.toolbar_create_tab);
        tabRow(0).getRoot().performClick();
        idle();
        tapFile("docs");
        BrowserViewModel next = activity.tabManager.entries.get(1);
        // The current first tab is closed. The pager stays at index 0, which now holds the former
        // second tab at the storage root.
        tabRow(0).actionButton.performClick();
        listingDone();
        assertEquals(0, bar().viewPager.getCurrentItem());
        assertTrue(tab() == next);
        menu(R.id.toolbar_create_folder);
        answer("madeAfterClose");
        idle();
        assertTrue(new File(root, "madeAfterClose").isDirectory());
        // The folder is created at the storage root and not in docs, so new actions go to the tab
        // now shown.
        assertFalse(new File(root, "docs/madeAfterClose").exists());
        assertTrue(listed().contains("madeAfterClose"));
    }

    @Test
    public void sortPopupChangesTheOrder() throws Exception {
        // File sizes are 30, 10 and 20 bytes for b, a and c. By name the order is a, b, c; by
        // ascending size it is a (10), c (20), b (30).
        file("b.txt", "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
        file("a.txt", "aaaaaaaaaa");
        file("c.txt", "cccccccccccccccccccc");
        start();
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), listed());
        menu(R.id.toolbar_sort);
        // The popup comes from the shadow application's latest popup window, not from an activity
        // field.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The binding is read back from the popup's content view to reach its radio buttons and
        // check box.
        mao.filebrowses.binding.CheckOptionsBinding sort =
                androidx.databinding.DataBindingUtil.getBinding(popup.getContentView());
        // the size mode, in ascending order
        sort.modeThreeButton.performClick();
        // The box is clicked only when checked, so ascending order holds whatever was saved
        // before.
        if (sort.enableCheckBox.isChecked()) sort.enableCheckBox.performClick();
        popup.dismiss();
        idle();
        assertEquals(Arrays.asList("a.txt", "c.txt", "b.txt"), listed());
        // reopened, it shows the saved mode; the reverse box turns the order round
        menu(R.id.toolbar_sort);
        // A new popup is made on each open, so it is fetched again before use.
        popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort = androidx.databinding.DataBindingUtil.getBinding(popup.getContentView());
        assertTrue(sort.modeThreeButton.isChecked());
        assertFalse(sort.modeOneButton.isChecked());
        // Checking the reverse box turns the size order a, c, b into b, c, a.
        sort.enableCheckBox.performClick();
        popup.dismiss();
        idle();
        assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), listed());
    }

    /**
     * Counts every selected entry, the cache folder included, but returns only the other names in
     * listing order. The count must equal selectedEntries, so the per-entry flag and the set are
     * kept in step. With all five files selected the count is 6 and five names are returned.
     */
    private List<String> selected() {
        List<String> names = new ArrayList<>();
        String cache = activity.getExternalCacheDir().getName();
        int count = 0;
        for (mao.filebrowses.ui.browser.FileEntry e : tab().entries) {
            if (e.selected) count++;
            if (e.selected && !e.path.equals(cache)) names.add(e.path);
        }
        assertEquals(count, tab().selectedEntries.size());
        return names;
    }

    /**
     * Clicks the row's icon view rather than the row itself, which is the path range selection
     * takes.
     */
    private void tapIcon(String name) {
        mao.filebrowses.binding.ItemBindingBase row = androidx.databinding.DataBindingUtil.getBinding(fileRow(name));
        row.icon.performClick();
        idle();
    }

    @Test
    public void selectAllFlipLongPressAndRange() throws Exception {
        for (String name : new String[] {"a", "b", "c", "d", "e"}) file(name, name);
        start();
        menu(R.id.toolbar_select_all);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), selected());
        assertTrue(tab().selectionMode);
        // with the app's cache folder
        assertEquals(string(R.string.toolbar_selected_title, 6), bar().toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, bar().bottomToolbar.getVisibility());

        // Flipping inverts every entry. From everything selected it leaves nothing, and selection
        // mode ends with nothing selected.
        menu(R.id.selection_flip);
        assertEquals(Arrays.asList(), selected());
        assertFalse(tab().selectionMode);

        // a long press starts selecting; taps then toggle rows instead of opening them
        longPress("b");
        // With selection mode on, tapping d toggles it; a second tap below clears it again.
        tapFile("d");
        assertEquals(Arrays.asList("b", "d"), selected());
        tapFile("d");
        assertEquals(Arrays.asList("b"), selected());
        menu(R.id.selection_flip);
        assertEquals(Arrays.asList("a", "c", "d", "e"), selected());
        // Flipping {b} selects a, c, d, e and the cache folder, so the set holds 5 though
        // selected() returns 4 names.
        assertEquals(5, tab().selectedEntries.size());

        // the icon selects the range from the nearest selected row
        navigationButton().performClick();
        idle();
        assertEquals(Arrays.asList(), selected());
        longPress("b");
        // With only b selected, the icon on e selects b through e. The icon on c, inside that
        // range, then changes nothing.
        tapIcon("e");
        assertEquals(Arrays.asList("b", "c", "d", "e"), selected());
        tapIcon("c");
        assertEquals(Arrays.asList("b", "c", "d", "e"), selected());
        // No activity was started, so none of the taps opened a file.
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newFileAndFolder() throws Exception {
        file("taken.txt", "t");
        start();
        menu(R.id.toolbar_create_folder);
        answer("made");
        idle();
        assertTrue(new File(root, "made").isDirectory());
        assertEquals(string(R.string.created), latestToast());
        assertTrue(listed().contains("made"));

        menu(R.id.toolbar_create_file);
        answer("note.txt");
        idle();
        assertTrue(new File(root, "note.txt").isFile());
        assertTrue(listed().contains("note.txt"));

        // an empty name makes nothing; a taken one says so
        String[] before = root.list();
        menu(R.id.toolbar_create_file);
        answer("");
        idle();
        assertEquals(before.length, root.list().length);
        menu(R.id.toolbar_create_folder);
        // A folder with a file's name shows file_exists_err, and the file and its content "t" stay
        // as they were.
        answer("taken.txt");
        idle();
        assertEquals(string(R.string.file_exists_err), latestToast());
        assertTrue(new File(root, "taken.txt").isFile());
        assertEquals("t", text(new File(root, "taken.txt")));

        // a folder that cannot be made (inside a file) is not reported as made
        List<String> shown = listed();
        menu(R.id.toolbar_create_folder);
        // taken.txt is a file, so a folder inside it cannot be made; neither the "created" toast
        // nor a new row appears.
        answer("taken.txt/inner");
        idle();
        assertFalse(string(R.string.created).equals(latestToast()));
        assertEquals(shown, listed());
    }

    @Test
    public void renameOneEntry() throws Exception {
        file("old.txt", "o");
        file("other.txt", "x");
        start();
        longPress("old.txt");
        bottom(R.id.bottom_action_rename);
        // The rename dialog opens with the current name already in its text field.
        assertEquals("old.txt", editText(dialog(mao.common.dialog.TextInputDialog.class).getDialog()
                .getWindow().getDecorView()).getText().toString());
        answer("new.txt");
        idle();
        assertFalse(new File(root, "old.txt").exists());
        assertEquals("o", text(new File(root, "new.txt")));
        assertEquals(string(R.string.rename_success), latestToast());
        assertEquals(Arrays.asList("new.txt", "other.txt"), listed());
        assertFalse(tab().selectionMode);

        // onto a taken name nothing changes
        longPress("new.txt");
        bottom(R.id.bottom_action_rename);
        answer("other.txt");
        idle();
        // Renaming onto a taken name shows file_exists, not the file_exists_err toast used when
        // creating.
        assertEquals(string(R.string.file_exists), latestToast());
        assertEquals("o", text(new File(root, "new.txt")));
        assertEquals("x", text(new File(root, "other.txt")));

        // tapped once the only selected entry is let go again (the bar still sliding away): nothing to rename
        longPress("other.txt");
        // The long press selects other.txt and the tap lets it go, so no entry is selected and no
        // dialog is shown.
        tapFile("other.txt");
        bottom(R.id.bottom_action_rename);
        assertNull(showing(mao.common.dialog.TextInputDialog.class));
    }

    /**
     * Gives the drawer row's binding, so a test can reach that row's action button.
     */
    private mao.filebrowses.binding.ActionItemBinding bookmarkRow(String title) {
        return androidx.databinding.DataBindingUtil.getBinding(drawerRow(title));
    }

    /**
     * Reads titles from the tab manager's bookmark list in its stored order, not from the drawer's
     * rows.
     */
    private List<String> bookmarkTitles() {
        List<String> titles = new ArrayList<>();
        for (mao.filebrowses.ui.items.FileItem item : activity.tabManager.bookmarks) titles.add(item.entry.title);
        return titles;
    }

    /** Drags one drawer row onto another as the drawer's ItemTouchHelper reports it. */
    private void drag(View from, View to) throws Exception {
        // The ItemTouchHelper is found among the list's item decorations, since it is attached as
        // one; the last match wins.
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.expand_menu);
        androidx.recyclerview.widget.ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.ItemTouchHelper) {
                helper = (androidx.recyclerview.widget.ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        // The callback sits in a private field, so reflection reads it.
        java.lang.reflect.Field f = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        androidx.recyclerview.widget.ItemTouchHelper.Callback callback = (androidx.recyclerview.widget.ItemTouchHelper.Callback) f.get(helper);
        androidx.recyclerview.widget.RecyclerView.ViewHolder a = list.getChildViewHolder(from);
        androidx.recyclerview.widget.RecyclerView.ViewHolder b = list.getChildViewHolder(to);
        // Non-zero movement flags show the row can be dragged, and onMove returning true shows the
        // move was accepted.
        assertTrue(callback.getMovementFlags(list, a) != 0);
        assertTrue(callback.onMove(list, a, b));
        idle();
    }

    @Test
    public void bookmarksOpenRenameReorderAndRemove() throws Exception {
        folder("docs/inner");
        start();
        tapFile("docs");
        menu(R.id.toolbar_bookmark);
        tapFile("inner");
        menu(R.id.toolbar_bookmark);
        // Two Back presses leave docs/inner and return to the storage root. Bookmarks keep the
        // order they were added.
        activity.onBackPressed();
        back();
        assertEquals(Arrays.asList("docs", "inner"), bookmarkTitles());

        expand(string(R.string.bookmark));
        drawerRow("inner").performClick();
        idle();
        assertTrue(tab().getCurrentState().current.isSamePath(
                org.tallafen.path.FileEntryFactory.fromPath(new File(root, "docs/inner").getPath())));

        bookmarkRow("docs").actionButton.performClick();
        tapInPopup(string(R.string.edit));
        // The new title changes only the label: opening "Papers" later still lists docs.
        answer("Papers");
        idle();
        assertNotNull(drawerRow("Papers"));
        // Dropping inner onto Papers swaps their order in the stored list.
        drag(drawerRow("inner"), drawerRow("Papers"));
        assertEquals(Arrays.asList("inner", "Papers"), bookmarkTitles());

        // After restart, the renamed title and the new order still hold, so both were saved.
        restart();
        assertEquals(Arrays.asList("inner", "Papers"), bookmarkTitles());
        expand(string(R.string.bookmark));
        bookmarkRow("inner").actionButton.performClick();
        tapInPopup(string(R.string.remove));
        idle();
        assertEquals(Arrays.asList("Papers"), bookmarkTitles());
        // The removed bookmark is gone from the drawer's list view as well as from the stored
        // list.
        assertNull(findText(activity.findViewById(R.id.expand_menu), "inner"));
        restart();
        assertEquals(Arrays.asList("Papers"), bookmarkTitles());
        drawerRowAfterExpand(string(R.string.bookmark), "Papers").performClick();
        idle();
        // "Papers" still opens docs, whose only entry is the folder inner.
        assertEquals(Arrays.asList("inner"), listed());
    }

    private View drawerRowAfterExpand(String group, String text) {
        expand(group);
        return drawerRow(text);
    }

    @Test
    public void drawerGroupsExpandAndKeepTheirState() throws Exception {
        start();
        expand(string(R.string.storage));
        // the storage listed besides "/" (Robolectric's external storage of this test)
        org.tallafen.path.VfsPath external = activity.tabManager.storageItems.get(1).getFile();
        String storage = external.name;
        assertNotNull(findText(activity.findViewById(R.id.expand_menu), storage));
        // collapsed again by a second tap
        drawerRow(string(R.string.storage)).performClick();
        idle();
        // The list is laid out again so the collapsed rows are gone before the text is searched.
        layout(activity.findViewById(R.id.expand_menu));
        assertNull(findText(activity.findViewById(R.id.expand_menu), storage));
        // The group is expanded again before recreating, so the expanded state is what must
        // survive.
        drawerRow(string(R.string.storage)).performClick();
        idle();

        // recreate builds a new activity instance, so the activity field must be taken from the
        // controller again.
        controller.recreate();
        activity = controller.get();
        idle();
        openDrawer();
        // Only the drawer is opened, not the group, so this shows the storage group was restored
        // expanded.
        assertNotNull(findText(activity.findViewById(R.id.expand_menu), storage));
        // a storage row opens it as the tab's root
        drawerRow(storage).performClick();
        listingDone();
        assertTrue(tab().getCurrentState().root.isSamePath(external));
    }

    @Test
    public void clipboardAndTaskRows() throws Exception {
        file("a.txt", "a");
        file("b.txt", "b");
        start();
        // The long press selects a.txt and the tap adds b.txt, so copy puts two items on the
        // clipboard.
        longPress("a.txt");
        tapFile("b.txt");
        bottom(R.id.bottom_action_copy);
        assertEquals(2, activity.tabManager.clipboardItems.size());
        // A non-empty clipboard adds a paste action to the bottom toolbar.
        assertNotNull(bar().bottomToolbar.getMenu().findItem(R.id.bottom_action_paste));

        // a clipboard row taken off by its button
        expand(string(R.string.clipboard));
        ((mao.filebrowses.binding.BaseFileItemBinding) androidx.databinding.DataBindingUtil.getBinding(
                drawerRow("a.txt"))).actionButton.performClick();
        idle();
        assertEquals(1, activity.tabManager.clipboardItems.size());
        assertEquals("b.txt", activity.tabManager.clipboardItems.get(0).path.name);
        layout(activity.findViewById(R.id.expand_menu));
        assertNull(findText(activity.findViewById(R.id.expand_menu), "a.txt"));
        // The drawer is closed before the next long press on the listing.
        activity.onBackPressed();
        settleDrawer();

        // a delete waiting for its confirmation is a task row until it is answered
        longPress("a.txt");
        bottom(R.id.bottom_action_delete);
        mao.filebrowses.ui.dialog.DeleteConfirmDialog confirm = dialog(mao.filebrowses.ui.dialog.DeleteConfirmDialog.class);
        // The delete is registered as an operation while its confirmation dialog waits.
        assertEquals(1, activity.tabManager.operations.size());
        expand(string(R.string.task));
        assertEquals(1, taskRows());
        click(confirm, android.content.DialogInterface.BUTTON_NEGATIVE);
        // The negative button cancels the delete. The test waits until the operation list is
        // empty, and a.txt is kept.
        idleUntil(() -> activity.tabManager.operations.isEmpty());
        assertEquals(0, taskRows());
        assertTrue(new File(root, "a.txt").exists());
    }

    /**
     * Lays the drawer list out first, then counts child rows bound to an operation item. Only rows
     * that exist as child views are counted.
     */
    private int taskRows() {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.expand_menu);
        layout(list);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (androidx.databinding.DataBindingUtil.getBinding(list.getChildAt(i))
                    instanceof mao.filebrowses.binding.BaseOperationItemBinding) rows++;
        }
        return rows;
    }

    @Test
    public void tabsComeBackAfterARestartWhenLastPathIsOn() throws Exception {
        folder("docs");
        folder("music");
        start();
        // The second tab is made current and moved into docs; the first tab stays at the storage
        // root.
        tabRow(1).getRoot().performClick();
        idle();
        tapFile("docs");
        restart();
        // After restart, the current index and each tab's folder are restored from the saved
        // state.
        assertEquals(1, bar().viewPager.getCurrentItem());
        assertTrue(tab().getCurrentState().current.isSamePath(
                org.tallafen.path.FileEntryFactory.fromPath(new File(root, "docs").getPath())));
        assertTrue(activity.tabManager.entries.get(0).getCurrentState().current.isSamePath(BaseApp.externalStorageRoot));

        // with "last path" off the tabs are not saved
        BaseApp.getInstance().getPreferences().edit().putBoolean("last_path", false).commit();
        back();
        tapFile("music");
        restart();
        // The tab comes back in docs from the earlier save, not in music, where it was when the
        // app stopped.
        assertTrue(tab().getCurrentState().current.isSamePath(
                org.tallafen.path.FileEntryFactory.fromPath(new File(root, "docs").getPath())));
    }
}
