/*
 * Exercises the app's Room database as a new process would see it. AppDatabase.getInstance opens
 * it, and its private static singleton is cleared by reflection to force a reopen; each test
 * writes through the repositories and then reopens to check what persisted. Repository reads
 * return LiveData that is filled on the executors' background threads, so await observes it and
 * idles Robolectric's main looper until a value arrives. setUp deletes the database file, so every
 * test starts from a first open that seeds tabs and file associations; tearDown closes every
 * instance opened here and puts BaseApp's database back as the singleton. The last test checks
 * that preference writes reach AppSettings' static fields and its sort comparator.
 */
package mao.filebrowses.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mao.filebrowses.AppTest;
import mao.filebrowses.db.dao.AssociationRepository;
import mao.filebrowses.db.dao.BookmarkRepository;
import mao.filebrowses.db.dao.FileStateRepository;
import mao.filebrowses.db.dao.RemoteDeviceRepository;
import mao.filebrowses.db.model.Bookmark;
import mao.filebrowses.db.model.ExtensionMapping;
import mao.filebrowses.db.model.FileState;
import mao.filebrowses.db.model.RemoteDevice;
import mao.filebrowses.plugin.editor.TextEditorActivity;
import mao.filebrowses.plugin.imageviewer.ImageViewerActivity;
import mao.filebrowses.settings.AppSettings;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.MainActivity;

import app.util.AppExecutors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/** The app's Room database opened as BaseApp opens it, through the repositories BaseApp builds over it. */
public class AppDatabaseTest extends AppTest {

    /**
     * Robolectric's application, whose context owns the database file that is deleted and reopened
     * here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same executors BaseApp uses, so repository work and seeding run where they run in the
     * app.
     */
    private final AppExecutors executors = BaseApp.getExecutors();
    /**
     * Every instance opened by restart; each one is closed on the next restart and in tearDown, so
     * no connection outlives the test.
     */
    private final List<AppDatabase> opened = new ArrayList<>();
    /**
     * Reflection handle to AppDatabase's static singleton; it is set with a null receiver because
     * the field is static.
     */
    private Field instance;
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        // The field is private, so it is opened for writing before restart clears it.
        instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Starts from a wiped file, so first-open seeding runs in every test.
        db = restart(true);
    }

    /** The first query opens the file; the seeding runs after it and then tells the app the database is ready. */
    private void ready() {
        // The read only forces the database open, and its result is discarded.
        await(new RemoteDeviceRepository(db.getRemoteDeviceDao(), executors).getAll());
        assertEquals(Boolean.TRUE, await(db.databaseReady));
    }

    @After
    public void tearDown() throws Exception {
        // Closes only the instances this test opened, then restores BaseApp's database as the
        // singleton for later tests.
        for (AppDatabase d : opened) d.close();
        instance.set(null, BaseApp.getInstance().database);
    }

    /** A new process: the database is opened again, from an empty file when wiped. */
    private AppDatabase restart(boolean wipe) throws Exception {
        // Earlier instances are closed before the file is deleted or opened again, so no old
        // connection is left over.
        for (AppDatabase d : opened) d.close();
        // Clearing the singleton makes getInstance build a new instance instead of returning the
        // cached one.
        instance.set(null, null);
        // A wipe deletes the file by name, so the next open creates and seeds it afresh; without a
        // wipe, the rows written so far are read back.
        if (wipe) app.deleteDatabase("file_pages.db");
        AppDatabase d = AppDatabase.getInstance(app, executors);
        opened.add(d);
        return d;
    }

    private static <T> T await(LiveData<T> live) {
        // One-element arrays let the lambda pass its result out. The separate flag is needed
        // because null is a real result: findByExtension("exe") returns null, and await must
        // return it instead of waiting.
        Object[] value = new Object[1];
        boolean[] set = new boolean[1];
        Observer<T> observer = v -> {
            value[0] = v;
            set[0] = true;
        };
        // observeForever needs no lifecycle owner. If the LiveData already holds a value, it is
        // delivered during this call and the loop below does not run.
        live.observeForever(observer);
        // Gives up after 20 seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 20_000;
        while (!set[0]) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling the main looper runs the posts that deliver a background result to the
            // observer; without it the value never arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removes the observer so it holds no reference after the call returns.
        live.removeObserver(observer);
        @SuppressWarnings("unchecked") T t = (T) value[0];
        return t;
    }

    private List<FileState> tabs() {
        // A new repository on each call, built over the current db, so after a restart it reads
        // the reopened instance.
        return await(new FileStateRepository(db.getFileStateDao(), executors).getAll());
    }

    /** Waits for the disk executor to run what was queued before. */
    private void settle() {
        await(new RemoteDeviceRepository(db.getRemoteDeviceDao(), executors).getAll());
    }

    private static VfsPath path(String p) {
        // Builds the path object that tabs and bookmarks store from a plain string.
        return FileEntryFactory.fromPath(p);
    }

    @Test
    public void firstOpenSeedsTabsAndAssociations() throws Exception {
        // On a wiped database the first query finds no remote devices, because seeding adds none.
        assertTrue(await(new RemoteDeviceRepository(db.getRemoteDeviceDao(), executors).getAll()).isEmpty());
        assertEquals(Boolean.TRUE, await(db.databaseReady));

        // Keyed by home path, with the current path as the value, so the order in which rows come
        // back does not matter.
        Map<String, String> tabs = new HashMap<>();
        for (FileState s : tabs()) tabs.put(s.homePage.getPath(), s.currentPage.getPath());
        String external = BaseApp.externalStorageRoot.getPath();
        Map<String, String> expected = new HashMap<>();
        // Two tabs are seeded: one homed at the file-system root and one at external storage, both
        // currently showing external storage.
        expected.put("/", external);
        expected.put(external, external);
        assertEquals(expected, tabs);

        AssociationRepository associations = new AssociationRepository(db.getAssociationDao(), executors);
        ExtensionMapping txt = await(associations.findByExtension("txt"));
        assertEquals(app.getPackageName(), txt.packageName);
        assertEquals(TextEditorActivity.class.getName(), txt.className);
        assertTrue(txt.isDefault);
        // webp opens in the image viewer and rar in MainActivity itself; an extension with no
        // seeded mapping gives null.
        assertEquals(ImageViewerActivity.class.getName(), await(associations.findByExtension("webp")).className);
        assertEquals(MainActivity.class.getName(), await(associations.findByExtension("rar")).className);
        assertNull(await(associations.findByExtension("exe")));

        // opened again: ready at once, nothing seeded twice
        db = restart(false);
        assertEquals(Boolean.TRUE, await(db.databaseReady));
        assertEquals(2, tabs().size());
    }

    @Test
    public void tabsSurviveAReopen() throws Exception {
        // Waits for seeding, so the two seeded tabs are in place before the writes.
        ready();
        FileStateRepository repository = new FileStateRepository(db.getFileStateDao(), executors);
        List<FileState> seeded = tabs();
        // A new tab homed at /sdcard and showing /sdcard/Music; its display flag is not set here,
        // and it reads back false.
        FileState tab = new FileState(path("/sdcard"), path("/sdcard/Music"));
        tab.displayName = "music";
        repository.insert(tab);
        // the app stores every tab's place and whether it is shown
        for (int i = 0; i < seeded.size(); i++) {
            // With the two seeded tabs, this gives orderIndex 1 and 2, and only the first tab is
            // shown.
            seeded.get(i).orderIndex = i + 1;
            seeded.get(i).display = i == 0;
        }
        // Inserting rows that already exist rewrites them, as the values read back below show.
        repository.insertAll(seeded);
        // Removes the second seeded tab, which leaves the first seeded tab and the music tab.
        repository.deleteById(seeded.get(1).entryId);
        // Lets the queued writes finish before the reopen.
        settle();

        db = restart(false);
        Map<String, FileState> byId = new HashMap<>();
        for (FileState s : tabs()) byId.put(s.entryId, s);
        // Two seeded, one added and one deleted leaves 2 rows.
        assertEquals(2, byId.size());
        FileState music = byId.get(tab.entryId);
        assertEquals("music", music.displayName);
        assertEquals("/sdcard", music.homePage.getPath());
        assertEquals("/sdcard/Music", music.currentPage.getPath());
        assertFalse(music.display);
        FileState first = byId.get(seeded.get(0).entryId);
        assertTrue(first.display);
        assertEquals(1, first.orderIndex);
        assertEquals(seeded.get(0).currentPage.getPath(), first.currentPage.getPath());
    }

    @Test
    public void bookmarksAddRenameReorderRemove() throws Exception {
        ready();
        BookmarkRepository repository = new BookmarkRepository(db.getBookmarkDao(), executors);
        Bookmark music = new Bookmark(path("/sdcard/Music"), 0);
        Bookmark docs = new Bookmark(path("/sdcard/Documents"), 1);
        // insert reports success through a LiveData of Boolean, which await waits for.
        assertTrue(await(repository.insert(music)));
        assertTrue(await(repository.insert(docs)));
        // Titles default to the last path segment, and the list comes back sorted by orderIndex.
        assertEquals(Arrays.asList("Music", "Documents"), titles(await(repository.getAll())));

        music.title = "Songs";
        // Inserting the same bookmark again with a new title renames it instead of adding a row,
        // since the list below still holds two titles.
        assertTrue(await(repository.insert(music)));
        // reordered as the drawer's drag does: every index rewritten at once
        music.orderIndex = 1;
        docs.orderIndex = 0;
        assertTrue(await(repository.insertAll(Arrays.asList(music, docs))));
        // After the swap, Documents sorts first, and the renamed bookmark keeps its path.
        List<Bookmark> all = await(repository.getAll());
        assertEquals(Arrays.asList("Documents", "Songs"), titles(all));
        assertEquals("/sdcard/Music", all.get(1).path.getPath());

        // After the delete and a reopen, only the renamed bookmark is left.
        assertTrue(await(repository.deleteById(docs.entryId)));
        db = restart(false);
        repository = new BookmarkRepository(db.getBookmarkDao(), executors);
        assertEquals(Arrays.asList("Songs"), titles(await(repository.getAll())));
    }

    private static List<String> titles(List<Bookmark> bookmarks) {
        List<String> titles = new ArrayList<>();
        for (Bookmark b : bookmarks) titles.add(b.title);
        return titles;
    }

    @Test
    public void remoteDevicesAddEditRemove() throws Exception {
        ready();
        RemoteDeviceRepository repository = new RemoteDeviceRepository(db.getRemoteDeviceDao(), executors);
        RemoteDevice box = new RemoteDevice("box", Uri.parse("sftp://u@files.example:2222/home?key=1"));
        RemoteDevice dav = new RemoteDevice("dav", Uri.parse("https://dav.example/dav"));
        assertTrue(await(repository.insert(box)));
        assertTrue(await(repository.insert(dav)));

        box.displayName = "box 2";
        box.uri = Uri.parse("sftp://v@files.example:2200/");
        // Inserting the same device again with a new name and URI updates it in place.
        assertTrue(await(repository.insert(box)));
        assertTrue(await(repository.deleteById(dav.entryId)));

        db = restart(false);
        List<RemoteDevice> all = await(new RemoteDeviceRepository(db.getRemoteDeviceDao(), executors).getAll());
        assertEquals(1, all.size());
        // The only row left keeps the id it was first inserted with, along with the edited name
        // and URI.
        assertEquals(box.entryId, all.get(0).entryId);
        assertEquals("box 2", all.get(0).displayName);
        assertEquals(Uri.parse("sftp://v@files.example:2200/"), all.get(0).uri);
    }

    @Test
    public void defaultAppForAnExtension() throws Exception {
        ready();
        AssociationRepository repository = new AssociationRepository(db.getAssociationDao(), executors);
        // A non-default mapping for an extension with nothing seeded; isDefault false is stored as
        // given.
        repository.insert(new ExtensionMapping("log", "com.example.viewer", "com.example.viewer.LogActivity", false));
        // "open always" over a seeded one replaces it
        repository.insert(new ExtensionMapping("txt", "com.example.editor", "com.example.editor.Edit", true));
        // Lets both inserts finish before the reopen.
        settle();

        db = restart(false);
        repository = new AssociationRepository(db.getAssociationDao(), executors);
        ExtensionMapping log = await(repository.findByExtension("log"));
        assertEquals("com.example.viewer", log.packageName);
        assertEquals("com.example.viewer.LogActivity", log.className);
        assertFalse(log.isDefault);
        // The txt lookup now gives the new mapping, not the seeded editor.
        ExtensionMapping txt = await(repository.findByExtension("txt"));
        assertEquals("com.example.editor.Edit", txt.className);
        assertTrue(txt.isDefault);
    }

    @Test
    public void preferencesReachAppSettings() throws Exception {
        // Starts the app first, so AppSettings holds its defaults: hidden files off and last path
        // on.
        startMain();
        assertFalse(AppSettings.showHiddenFile);
        assertTrue(AppSettings.lastPath);
        // Real files under the app's files dir, with a-big at 100 bytes and b-small at 1 byte, so
        // name order and size order disagree.
        java.io.File dir = java.nio.file.Files.createTempDirectory(app.getFilesDir().toPath(), "sort").toFile();
        java.nio.file.Files.write(new java.io.File(dir, "a-big").toPath(), new byte[100]);
        java.nio.file.Files.write(new java.io.File(dir, "b-small").toPath(), new byte[1]);
        VfsPath big = path(dir + "/a-big");
        VfsPath small = path(dir + "/b-small");
        // The default sort is by name, so a-big comes before b-small.
        assertTrue("by name at first", AppSettings.getSortComparator().compare(big, small) < 0);

        SharedPreferences prefs = BaseApp.getInstance().getPreferences();
        // commit writes synchronously, and the static fields read right after it already hold the
        // new values.
        assertTrue(prefs.edit().putBoolean("show_hidden_file", true).putBoolean("last_path", false)
                .putInt("file_sort_type", 4).commit());
        assertTrue(AppSettings.showHiddenFile);
        assertFalse(AppSettings.lastPath);
        // Sort type 4 orders by size, so the 1-byte file comes first.
        assertTrue("by size", AppSettings.getSortComparator().compare(small, big) < 0);

        assertTrue(prefs.edit().putInt("file_sort_type", 5).commit());
        // Sort type 5 reverses that, so the 100-byte file comes first.
        assertTrue("by size, largest first", AppSettings.getSortComparator().compare(big, small) < 0);
    }
}
