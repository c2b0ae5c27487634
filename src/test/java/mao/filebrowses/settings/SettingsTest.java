/*
 * Robolectric tests that open the settings screen from the main screen's overflow menu, toggle
 * preferences by tapping their rows, and then check both the static AppSettings fields and what
 * the main screen shows. The checks cover hidden files, sort order, keeping the last folder, and
 * the licences dialog. Small helpers walk the view tree depth-first to find lists, buttons and web
 * views. The main list and tabs are reloaded in the background, so assertions poll with idleUntil;
 * on time-out they repeat the check with assertEquals so the failure shows the expected and actual
 * values. AppSettings is static and shared between tests, so lastPathKept ends by leaving the top
 * folder as the kept path.
 */
package mao.filebrowses.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mao.common.view.CheckableImageButton;
import mao.filebrowses.AppTest;
import mao.filebrowses.R;
import mao.filebrowses.ui.MainActivity;
import mao.filebrowses.ui.MainSettingsActivity;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.viewmodel.ViewModels;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;

public class SettingsTest extends AppTest {

    /** Opens the settings from the main screen's overflow menu. */
    private static MainSettingsActivity openSettings(MainActivity main) {
        // The overflow button opens a popup whose content holds a ListView of menu items. The loop
        // clicks every item whose id is R.id.settings, and each idle lets the popup, the click and
        // the started activity's setup run before the next step. The activity main started is then
        // taken as the settings screen.
        main.findViewById(R.id.action_overflow).performClick();
        idle();
        ListView menu = findListView(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.settings) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        idle();
        MainSettingsActivity settings = startedActivity(main, MainSettingsActivity.class);
        idle();
        return settings;
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when there is none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a preference of the settings screen, scrolled into sight as the user would. */
    private static void tapPreference(MainSettingsActivity settings, String key, int title) {
        // Only preferences near the visible part of the list have rows, so each preference
        // fragment scrolls to the key first. Without this, row could miss a title further down.
        // The row is then found by its title text, so key and title must name the same preference.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                ((PreferenceFragmentCompat) fragment).scrollToPreference(key);
            }
        }
        idle();
        row(settings.getWindow().getDecorView(), settings.getString(title)).performClick();
        idle();
    }

    /** The names the main screen lists, top to bottom. */
    private static List<String> listed(MainActivity main, String... names) {
        // For each row of the visible list, in order, this adds every given name the row contains.
        // Names not passed in are ignored. For example, rows b.txt, c.txt, a.txt with names a, b,
        // c give [b.txt, c.txt, a.txt], and a row scrolled out of view is not counted.
        List<String> shown = new ArrayList<>();
        RecyclerView list = findList(main.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String name : names) {
                if (findText(list.getChildAt(i), name) != null) shown.add(name);
            }
        }
        return shown;
    }

    /** Waits for the list to show the names in this order (it is read again in the background). */
    private static void assertListed(MainActivity main, String... names) {
        // idleUntil signals time-out with an AssertionError. Catching it and asserting again turns
        // a bare time-out into a failure that shows both lists.
        List<String> expected = java.util.Arrays.asList(names);
        try {
            idleUntil(() -> expected.equals(listed(main, names)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, listed(main, names));
        }
    }

    private static RecyclerView findList(View view) {
        // Only a RecyclerView with id rv_file_page that is actually shown matches, so a hidden
        // list with the same id is passed over.
        if (view instanceof RecyclerView && view.getId() == R.id.rv_file_page && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Pull to refresh, as the user makes the list read the folder again. */
    private static void refresh(MainActivity main) {
        // This calls the view model's reloadCurrent directly instead of making a swipe gesture,
        // then idles so the reload is started.
        ViewModels.getExplorerViewModel(main).reloadCurrent();
        idle();
    }

    @Test
    public void eachPreferenceChangesAppSettings() {
        // The first four asserts fix the defaults: hidden files off, network thumbnails off, APK
        // icons off, last path on. Each tap must flip exactly its own field, and a second tap on
        // show_hidden_file must turn it off again.
        MainActivity main = startMain();
        MainSettingsActivity settings = openSettings(main);
        assertFalse(AppSettings.showHiddenFile);
        assertFalse(AppSettings.thumbnailsFromNetwork);
        assertFalse(AppSettings.loadApkIcon);
        assertTrue(AppSettings.lastPath);
        tapPreference(settings, "show_hidden_file", R.string.show_hidden_file);
        tapPreference(settings, "thumbnails_from_network", R.string.thumbnails_from_network);
        tapPreference(settings, "load_apk_icon", R.string.load_apk_icon);
        tapPreference(settings, "last_path", R.string.last_path);
        assertTrue(AppSettings.showHiddenFile);
        assertTrue(AppSettings.thumbnailsFromNetwork);
        assertTrue(AppSettings.loadApkIcon);
        assertFalse(AppSettings.lastPath);
        tapPreference(settings, "show_hidden_file", R.string.show_hidden_file);
        assertFalse(AppSettings.showHiddenFile);
    }

    @Test
    public void hiddenFilesShownOrHidden() throws Exception {
        File root = storageRoot();
        // The leading dot makes .secret the entry under test, and plain.txt stays visible
        // throughout as the control.
        new File(root, ".secret").createNewFile();
        new File(root, "plain.txt").createNewFile();
        MainActivity main = startMain();
        // Waiting for plain.txt first means the null check on .secret runs against a loaded list
        // and not an empty one.
        idleUntil(() -> findText(main.getWindow().getDecorView(), "plain.txt") != null);
        assertNull(findText(main.getWindow().getDecorView(), ".secret"));

        MainSettingsActivity settings = openSettings(main);
        tapPreference(settings, "show_hidden_file", R.string.show_hidden_file);
        // The settings are left and the list is reloaded so the main screen reads the folder again
        // under the changed setting.
        settings.onBackPressed();
        refresh(main);
        idleUntil(() -> findText(main.getWindow().getDecorView(), ".secret") != null);

        settings = openSettings(main);
        tapPreference(settings, "show_hidden_file", R.string.show_hidden_file);
        settings.onBackPressed();
        refresh(main);
        idleUntil(() -> findText(main.getWindow().getDecorView(), ".secret") == null);
        assertNotNull(findText(main.getWindow().getDecorView(), "plain.txt"));
    }

    @Test
    public void sortOrderFollowsTheSortMenu() throws Exception {
        File root = storageRoot();
        // The sizes 3, 1 and 2 bytes make size order (b, c, a) differ from name order (a, b, c),
        // and size order reversed becomes a, c, b.
        Files.write(new File(root, "a.txt").toPath(), new byte[3]);
        Files.write(new File(root, "b.txt").toPath(), new byte[1]);
        Files.write(new File(root, "c.txt").toPath(), new byte[2]);
        MainActivity main = startMain();
        assertListed(main, "a.txt", "b.txt", "c.txt");

        // the sort menu: the third mode is by size
        shadowOf(main).clickMenuItem(R.id.toolbar_sort);
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertFalse(((CheckBox) findText(popup, main.getString(R.string.sort_reverse))).isChecked());
        // Index 2 is the third CheckableImageButton in depth-first order in the popup, which the
        // test takes to be the size mode. Reordering the popup's buttons changes which mode is
        // picked.
        buttons(popup, new ArrayList<>()).get(2).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().dismiss();
        idle();
        assertListed(main, "b.txt", "c.txt", "a.txt");

        shadowOf(main).clickMenuItem(R.id.toolbar_sort);
        popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // The size button is still checked when the popup reopens, so the chosen mode was kept.
        assertTrue(((CheckableImageButton) buttons(popup, new ArrayList<>()).get(2)).isChecked());
        ((CheckBox) findText(popup, main.getString(R.string.sort_reverse))).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().dismiss();
        idle();
        assertListed(main, "a.txt", "c.txt", "b.txt");
    }

    /**
     * Collects every CheckableImageButton under the view into out in depth-first order and returns
     * out. The order gives the indices the sort test relies on.
     */
    private static List<View> buttons(View view, List<View> out) {
        if (view instanceof CheckableImageButton) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void lastPathKept() throws Exception {
        File root = storageRoot();
        new File(root, "kept").mkdir();
        new File(root, "other").mkdir();
        MainActivity main = startMain();
        assertShows(main, root.getName());

        // with the setting off, where the user went is not kept
        MainSettingsActivity settings = openSettings(main);
        // last_path defaults to on, so this first tap turns it off.
        tapPreference(settings, "last_path", R.string.last_path);
        settings.onBackPressed();
        tap(main, "other");
        assertShows(main, "other");
        // leave pauses the activity, and startMain then builds a new main screen. That screen
        // should open at the root because the visit to "other" was not kept.
        leave(main);
        main = startMain();
        assertShows(main, root.getName());

        settings = openSettings(main);
        tapPreference(settings, "last_path", R.string.last_path);
        settings.onBackPressed();
        // With the setting back on, the folder entered before leaving is expected to be restored
        // on the next start.
        tap(main, "kept");
        leave(main);
        main = startMain();
        assertShows(main, "kept");
        // and back up to the top, which is kept as well (for the tests after this one)
        main.onBackPressed();
        idle();
        leave(main);
        assertShows(startMain(), root.getName());
    }

    /** The user leaves the app: the activity is paused. */
    private static void leave(MainActivity main) {
        // Only onPause is called. The activity is not stopped or destroyed, and each test starts a
        // new MainActivity afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        idle();
    }

    /** Waits for the main screen to show the folder (tabs are restored in the background). */
    private static void assertShows(MainActivity main, String name) {
        try {
            // Same pattern as assertListed: poll, then on time-out assert once more so the failure
            // names the folder actually shown.
            idleUntil(() -> name.equals(current(main)));
        } catch (AssertionError timedOut) {
            assertEquals(name, current(main));
        }
    }

    private static String current(MainActivity main) {
        // Gives the name of the folder the current tab shows, or null while no tab has been
        // restored yet.
        ExplorerViewModel model = ViewModels.getExplorerViewModel(main);
        return model.getCurrentEntry() == null ? null : model.getCurrentEntry().getCurrentState().current.name;
    }

    @Test
    public void versionAndLicences() {
        MainSettingsActivity settings = openSettings(startMain());
        // "1.0" must appear as text somewhere on the settings screen.
        assertNotNull(findText(settings.getWindow().getDecorView(), "1.0"));
        tapPreference(settings, "open_source_licenses", R.string.open_source_licenses);
        DialogFragment licences = null;
        // Takes the last DialogFragment the manager holds as the licences dialog.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) licences = (DialogFragment) fragment;
        }
        WebView web = findWeb(licences.getDialog().getWindow().getDecorView());
        // The page may have been loaded with loadData or with loadDataWithBaseURL, so whichever
        // call was made supplies the HTML.
        String html = shadowOf(web).getLastLoadData() != null ? shadowOf(web).getLastLoadData().data
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Glide"));
        assertTrue(html.contains("hocon"));
        assertTrue(html.contains("Renrovik and SciTE"));
        assertTrue(html.contains("Permission to use, copy, modify, and distribute this software"));
        assertTrue(html.contains("Apache License"));

        // turned (recreated), the screen keeps its one list
        settings = org.robolectric.Robolectric.buildActivity(MainSettingsActivity.class).setup().recreate().get();
        int lists = 0;
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) lists++;
        }
        assertEquals(1, lists);
    }

    /**
     * Depth-first search that returns the first WebView under the view, or null.
     */
    private static WebView findWeb(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWeb(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
