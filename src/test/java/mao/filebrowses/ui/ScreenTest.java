package mao.filebrowses.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mao.common.dialog.TextInputDialog;
import mao.filebrowses.AppTest;
import mao.filebrowses.R;
import mao.filebrowses.binding.AppBarMainBinding;
import mao.filebrowses.ui.browser.BrowserViewModel;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen driven as a user drives it: rows, toolbar menus, dialogs, drawer and popups. */
public abstract class ScreenTest extends AppTest {

    protected File root;
    protected MainActivity activity;

    @Before
    public void emptyStorage() {
        root = storageRoot();
        // The singletons are dropped before the database is fetched, or getInstance could hand
        // back the one the previous test's app opened.
        freshInstall();
        BaseApp app = BaseApp.getInstance();
        app.database = mao.filebrowses.db.AppDatabase.getInstance(app, BaseApp.getExecutors());
    }

    @org.junit.After
    public void leaveNoDatabase() {
        // Dropped again after the test, so the next test, of this class or another, does not find
        // this test's database.
        freshInstall();
    }

    /**
     * The database and its repositories are process-wide singletons, kept from test to test while
     * each test has an app of its own: they are dropped, so the app opens its database as on a
     * fresh install (the default tabs, no bookmarks or storages).
     */
    private static void freshInstall() {
        // Each class must have a static field named instance; one without it fails the test with
        // an AssertionError instead of being passed over.
        for (Class<?> c : new Class<?>[] {mao.filebrowses.db.AppDatabase.class, mao.filebrowses.db.FileStateRepositoryHolder.class,
                mao.filebrowses.db.BookmarkRepositoryHolder.class, mao.filebrowses.db.AssociationRepositoryHolder.class,
                mao.filebrowses.db.RemoteDeviceRepositoryHolder.class}) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                // The field is static, so the receiver is null.
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected org.robolectric.android.controller.ActivityController<MainActivity> controller;

    protected MainActivity start() {
        controller = startMainController();
        activity = controller.get();
        listingDone();
        return activity;
    }

    /** Waits until the current tab has listed its folder. */
    protected void listingDone() {
        idle();
        // A loading value of null counts as done, as does false; only TRUE keeps the wait going.
        idleUntil(() -> tab() != null && !Boolean.TRUE.equals(tab().loading.getValue()));
    }

    /** The Back key, then the wait for what it opens. */
    protected void back() {
        activity.onBackPressed();
        listingDone();
    }

    /** Leaves the app (pause, stop, destroy) and starts it again. */
    protected MainActivity restart() {
        // start() builds a new controller and activity, and both fields then point at the new
        // ones.
        controller.pause().stop().destroy();
        idle();
        return start();
    }

    protected File file(String path, String text) throws IOException {
        File f = new File(root, path);
        // Parent folders are made as needed, and an existing file is overwritten.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    protected File folder(String path) {
        File f = new File(root, path);
        f.mkdirs();
        return f;
    }

    protected AppBarMainBinding bar() {
        return androidx.databinding.DataBindingUtil.getBinding(activity.findViewById(R.id.app_bar_main));
    }

    protected BrowserViewModel tab() {
        return activity.tabManager.getCurrentEntry();
    }

    /** The names the current tab's list shows, in order (but for the app's own cache folder). */
    protected List<String> listed() {
        List<String> names = new ArrayList<>();
        String cache = RuntimeEnvironment.getApplication().getExternalCacheDir().getName();
        for (mao.filebrowses.ui.browser.FileEntry entry : tab().entries) {
            // Only the cache folder's name is compared, so an entry of the listed folder with that
            // same name is left out too.
            if (!entry.path.equals(cache)) names.add(entry.path);
        }
        return names;
    }

    /** The file list of the page that shows the current tab. */
    protected RecyclerView fileList() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof mao.filebrowses.ui.dialog.FileListFragment) || f.getView() == null) continue;
            mao.filebrowses.binding.FileListBinding b = androidx.databinding.DataBindingUtil.getBinding(f.getView());
            try {
                // Several FileListFragment pages can be alive at once. The binding's private
                // fileItem field is read to find the page bound to the current tab, compared by
                // identity.
                java.lang.reflect.Field page = mao.filebrowses.binding.FileListBinding.class.getDeclaredField("fileItem");
                page.setAccessible(true);
                if (page.get(b) == tab()) return b.fileList;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no page shows the current tab");
    }

    /** The row of the shown file list that shows this name. */
    protected View fileRow(String name) {
        RecyclerView list = fileList();
        // Laid out first, since a RecyclerView has no row views until it is measured and laid out.
        layout(list);
        return row(list, name);
    }

    protected void tapFile(String name) {
        fileRow(name).performClick();
        listingDone();
    }

    protected void longPress(String name) {
        fileRow(name).performLongClick();
        idle();
    }

    /** A toolbar menu item, as the action bar hands it to the activity. */
    protected void menu(int id) {
        bar().toolbar.getMenu().performIdentifierAction(id, 0);
        listingDone();
    }

    /** An item of the bottom toolbar shown while entries are selected or the clipboard is full. */
    protected void bottom(int id) {
        // Checked first, because performIdentifierAction on an id the menu lacks returns false and
        // does nothing, which would let the test go on silently.
        assertNotNull("no bottom item " + activity.getResources().getResourceEntryName(id),
                bar().bottomToolbar.getMenu().findItem(id));
        bar().bottomToolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** Opens the drawer with the navigation button and lays its list out. */
    protected RecyclerView openDrawer() {
        navigationButton().performClick();
        settleDrawer();
        RecyclerView list = activity.findViewById(R.id.expand_menu);
        layout(list);
        return list;
    }

    protected View navigationButton() {
        for (int i = 0; i < bar().toolbar.getChildCount(); i++) {
            View child = bar().toolbar.getChildAt(i);
            if (child instanceof android.widget.ImageButton) return child;
        }
        throw new AssertionError("no navigation button");
    }

    protected void settleDrawer() {
        // This makes twenty steps of 50 ms, one second of main looper time in all. computeScroll
        // after each step advances the drawer's settling.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer().computeScroll();
        }
        idle();
    }

    /** Lays a view out tall enough for all its rows to be there. */
    protected static void layout(View view) {
        // The view is made exactly 480 wide and 4000 high. Rows beyond 4000 pixels of content are
        // still not laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    protected boolean drawerOpen() {
        return drawer().isDrawerOpen(GravityCompat.START);
    }

    /** The showing dialog of this type, waiting for it to come up. */
    protected <T extends DialogFragment> T dialog(Class<T> type) {
        // An array slot is used because the lambda can't assign a local. It keeps the dialog found
        // on the poll that ended the wait.
        Object[] found = new Object[1];
        idleUntil(() -> (found[0] = showing(type)) != null);
        return type.cast(found[0]);
    }

    protected <T extends DialogFragment> T showing(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment whose dialog is not made yet, or not showing, is passed over. Null comes
            // back when none matches.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected static void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    /** Types into the showing text input dialog and presses OK. */
    protected void answer(String typed) {
        TextInputDialog d = dialog(TextInputDialog.class);
        // The first EditText found depth first in the dialog's window is the one typed into.
        EditText input = editText(d.getDialog().getWindow().getDecorView());
        input.setText(typed);
        click(d, DialogInterface.BUTTON_POSITIVE);
    }

    protected static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        // The search is depth first, children in order, and gives null when the tree has no
        // EditText.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the entry showing this text in the popup (menu or list) shown last. */
    protected static void tapInPopup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        layout(content);
        View view = findText(content, text);
        if (view == null) throw new AssertionError("popup shows no \"" + text + "\"");
        // Climbs from whatever nested view holds the text to the view that is a direct row of the
        // list.
        while (!(view.getParent() instanceof AdapterView) && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        // An AdapterView row is clicked through the list, since only performItemClick reaches its
        // item listener. A RecyclerView row is clicked directly.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    protected static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    /** Opens the tab list from the title area. */
    protected RecyclerView tabList() {
        bar().contentContainer.performClick();
        idle();
        // The tab list is the popup the activity keeps in its popupWindow field, opened by the
        // click above.
        RecyclerView list = activity.popupWindow.getContentView().findViewById(R.id.rv_list);
        layout(list);
        return list;
    }

    /** Row i of the tab list (the list is opened for it). */
    protected mao.filebrowses.binding.PopupFileListItemBinding tabRow(int i) {
        // The list is opened anew on each call. Child i is row i because the tall layout puts
        // every row in view from the top.
        return androidx.databinding.DataBindingUtil.getBinding(tabList().getChildAt(i));
    }

    /** Opens the drawer and taps the header of a collapsed group, which expands it. */
    protected void expand(String group) {
        // An open drawer is reused, not pressed again through the navigation button.
        RecyclerView list = drawerOpen() ? activity.findViewById(R.id.expand_menu) : openDrawer();
        row(list, group).performClick();
        idle();
    }

    /** The drawer row showing this text. */
    protected View drawerRow(String text) {
        // This does not open the drawer; it only lays out the drawer list as it stands.
        RecyclerView list = activity.findViewById(R.id.expand_menu);
        layout(list);
        return row(list, text);
    }
}
