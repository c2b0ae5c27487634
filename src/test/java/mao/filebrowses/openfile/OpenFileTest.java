/*
 * Drives MainActivity's file list the way a user would and checks which activity each action
 * starts and with what intent. Files are written into the storage root before the activity starts.
 * Other apps are faked by registering activities and intent filters with Robolectric's package
 * manager, and started activities are read back from the shadow application rather than launched.
 * A tap opens a file in the app's own viewer, in the only app that handles it, or through a bottom
 * sheet of candidates whose "always" choice is remembered for later taps. The bottom toolbar's
 * open-with and share actions open similar sheets whose app lists load in the background.
 */
package mao.filebrowses.openfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mao.common.view.BottomToolbar;
import mao.common.view.ButtonBottomSheetDialog;
import mao.filebrowses.AppTest;
import mao.filebrowses.R;
import mao.filebrowses.plugin.editor.TextEditorActivity;
import mao.filebrowses.plugin.imageviewer.ImageViewerActivity;
import mao.filebrowses.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OpenFileTest extends AppTest {
    /**
     * The folder the app lists, taken fresh before each test.
     */
    private File root;

    @Before
    public void setUp() {
        root = storageRoot();
    }

    private File write(String name, String text) throws Exception {
        // Overwrites any file of that name, writing the text as UTF-8.
        File file = new File(root, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Registers another app's activity for the action and MIME type, as the host's package manager lists it. */
    private static ComponentName otherApp(String pkg, String label, String action, String mimeType) throws Exception {
        // The activity needs a package, a name and a label for the sheet rows, and it is exported
        // so that another app's intent may start it.
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        info.exported = true;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ComponentName component = new ComponentName(pkg, info.name);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(action);
        // CATEGORY_DEFAULT is added because startActivity resolves implicit intents only against
        // filters that declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches one action and one MIME type; for example, an app registered for
        // audio/ogg never appears for a text file.
        filter.addDataType(mimeType);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    private static Intent nextStarted() {
        // Waits for the next start before reading. getNextStartedActivity removes the intent it
        // returns, so each call yields the following one.
        awaitStarted();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean noneStarted() {
        // peek removes nothing, so this check leaves the queue for a later nextStarted.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;
    }

    /** The sheet with this tag once it lists the app (the list is queried in the background). */
    private static View sheetListing(MainActivity activity, String tag, String label) {
        // Waits until the fragment, its dialog and the label all exist, since the dialog may
        // appear before its app list is filled.
        idleUntil(() -> sheet(activity, tag) != null && sheet(activity, tag).getDialog() != null
                && findText(sheetView(activity, tag), label) != null);
        return sheetView(activity, tag);
    }

    private static DialogFragment sheet(MainActivity activity, String tag) {
        // Null when no fragment has the tag, as after an app opened without asking.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View sheetView(MainActivity activity, String tag) {
        // Needs the dialog to exist, so callers reach it through sheetListing or after the sheet
        // was shown.
        return sheet(activity, tag).getDialog().getWindow().getDecorView();
    }

    private static BottomToolbar bottomToolbar(View view) {
        // Depth-first search of the view tree that returns the first BottomToolbar found, or null
        // if there is none.
        if (view instanceof BottomToolbar) return (BottomToolbar) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                BottomToolbar found = bottomToolbar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Long-presses the file's row (selection mode) and runs the bottom toolbar's action on what is selected. */
    private static void bottomAction(MainActivity activity, int action, String name) {
        // The long press enters selection mode with this row selected; the action then applies to
        // the whole selection.
        row(activity.getWindow().getDecorView(), name).performLongClick();
        idle();
        bottomToolbar(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(action, 0);
        idle();
    }

    @Test
    public void tapOpensTheSavedViewer() throws Exception {
        write("notes.txt", "hello");
        write("photo.png", "png");
        // A zip holding one text file, to check that an archive opens inside the app.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
            zip.putNextEntry(new ZipEntry("inside.txt"));
            zip.write("in".getBytes(StandardCharsets.UTF_8));
        }
        MainActivity activity = startMain();

        // The text file opens in the app's own editor, without a chooser.
        tap(activity, "notes.txt");
        Intent intent = nextStarted();
        assertEquals(TextEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data is a content URI under the mao.filebrowses.files authority followed by the
        // absolute path, with read permission granted and the file also passed as the "file"
        // extra.
        assertEquals(Uri.parse("content://mao.filebrowses.files" + new File(root, "notes.txt").getPath()),
                intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(intent.hasExtra("file"));

        tap(activity, "photo.png");
        assertEquals(ImageViewerActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap(activity, "pack.zip");
        intent = nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the intent is handed to the running activity by
        // hand; its listing then shows the zip's entry.
        activity.onNewIntent(intent);
        idleUntil(() -> findText(activity.getWindow().getDecorView(), "inside.txt") != null);
        // unmounted again, as the drawer's mount item does, so later tests find no mount left
        mao.filebrowses.ui.browser.ExplorerViewModel model = mao.filebrowses.viewmodel.ViewModels.getExplorerViewModel(activity);
        model.onUnmount(model.mountItems.get(0));
        idleUntil(model.mountItems::isEmpty);
    }

    @Test
    public void unknownTypeAsksAndAlwaysIsKept() throws Exception {
        write("page.log", "log");
        write("song.oga", "ogg");
        write("CHANGELOG", "changes");
        // Two fake apps: one takes text/plain and the other takes audio/ogg.
        ComponentName viewer = otherApp("org.other.viewer", "Other Viewer", Intent.ACTION_VIEW, "text/plain");
        ComponentName player = otherApp("org.other.player", "Player", Intent.ACTION_VIEW, "audio/ogg");
        MainActivity activity = startMain();

        // one app takes it: it opens at once
        tap(activity, "song.oga");
        assertEquals(player, nextStarted().getComponent());

        // two apps (the app's own editor and another): the picker; "just once" is not kept
        tap(activity, "page.log");
        // The first tap only selects the app in the sheet, so nothing starts yet.
        row(sheetListing(activity, "file_open_bottom_sheet", "Other Viewer"), "Other Viewer").performClick();
        assertTrue(noneStarted());
        idle();
        ButtonBottomSheetDialog dialog = (ButtonBottomSheetDialog) sheet(activity, "file_open_bottom_sheet").getDialog();
        // Once an app is selected, the negative button is enabled; it starts the viewer without
        // keeping the choice, since the loop below is still asked.
        assertTrue(dialog.negativeButton.isEnabled());
        dialog.negativeButton.performClick();
        idle();
        assertEquals(viewer, nextStarted().getComponent());

        // "always" is kept: the next tap opens it without asking, also for a file without an
        // extension, which is looked up by its name
        for (String name : new String[] {"page.log", "CHANGELOG"}) {
            tap(activity, name);
            row(sheetListing(activity, "file_open_bottom_sheet", "Other Viewer"), "Other Viewer").performClick();
            idle();
            ((ButtonBottomSheetDialog) sheet(activity, "file_open_bottom_sheet").getDialog()).positiveButton.performClick();
            idle();
            assertEquals(viewer, nextStarted().getComponent());
            // The second tap starts the kept app directly, and no sheet is shown.
            tap(activity, name);
            assertEquals(viewer, nextStarted().getComponent());
            assertNull(sheet(activity, "file_open_bottom_sheet"));
        }
    }

    @Test
    public void openWithListsTheAppsThatTakeIt() throws Exception {
        write("notes.txt", "hello");
        ComponentName viewer = otherApp("org.other.viewer", "Other Viewer", Intent.ACTION_VIEW, "text/plain");
        otherApp("org.other.player", "Player", Intent.ACTION_VIEW, "audio/ogg");
        MainActivity activity = startMain();

        // Open with on a text file lists only the apps whose filters take its type, so the viewer
        // appears and the audio player does not.
        bottomAction(activity, R.id.bottom_action_open_with, "notes.txt");
        View sheet = sheetListing(activity, "file_open_bottom_sheet", "Other Viewer");
        assertNull(findText(sheet, "Player"));
        // a tap selects, a second tap on the selected app opens it
        row(sheet, "Other Viewer").performClick();
        idle();
        assertTrue(noneStarted());
        row(sheet, "Other Viewer").performClick();
        idle();
        Intent intent = nextStarted();
        assertEquals(viewer, intent.getComponent());
        assertEquals(Uri.parse("content://mao.filebrowses.files" + new File(root, "notes.txt").getPath()),
                intent.getData());
        // Unlike the app's own editor, another app gets no "file" extra.
        assertTrue(!intent.hasExtra("file"));
    }

    @Test
    public void shareSendsProviderUris() throws Exception {
        write("a.txt", "a");
        write("b.txt", "b");
        write("c.pdf", "c");
        ComponentName one = otherApp("org.other.mail", "Mail", Intent.ACTION_SEND, "text/plain");
        ComponentName many = otherApp("org.other.drive", "Drive", Intent.ACTION_SEND_MULTIPLE, "text/plain");
        MainActivity activity = startMain();

        // Sharing one file lists only ACTION_SEND handlers, so Drive, registered for
        // SEND_MULTIPLE, is absent.
        bottomAction(activity, R.id.bottom_action_share, "a.txt");
        View sheet = sheetListing(activity, "file_shared_bottom_sheet", "Mail");
        assertNull(findText(sheet, "Drive"));
        row(sheet, "Mail").performClick();
        idle();
        Intent intent = nextStarted();
        assertEquals(one, intent.getComponent());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The single URI goes in EXTRA_STREAM, with the file's MIME type as the intent type.
        assertEquals(Uri.parse("content://mao.filebrowses.files" + new File(root, "a.txt").getPath()),
                intent.getParcelableExtra(Intent.EXTRA_STREAM));

        // a.txt stays selected; a tap adds b.txt
        tap(activity, "b.txt");
        // With two text files selected, the share goes out as SEND_MULTIPLE to Drive, which takes
        // it.
        bottomToolbar(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.bottom_action_share, 0);
        idle();
        row(sheetListing(activity, "file_shared_bottom_sheet", "Drive"), "Drive").performClick();
        idle();
        intent = nextStarted();
        assertEquals(many, intent.getComponent());
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The list holds the URIs of a.txt and b.txt, and the type stays text/plain because both
        // files share it.
        assertEquals(2, uris.size());
        assertTrue(uris.contains(Uri.parse("content://mao.filebrowses.files" + new File(root, "b.txt").getPath())));
        assertEquals("text/plain", intent.getType());

        // files of different types are sent as any type
        tap(activity, "b.txt");
        // The tap on b.txt deselects it and c.pdf is added, which leaves a.txt and c.pdf selected.
        tap(activity, "c.pdf");
        bottomToolbar(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.bottom_action_share, 0);
        idle();
        row(sheetListing(activity, "file_shared_bottom_sheet", "Drive"), "Drive").performClick();
        idle();
        assertEquals("*/*", nextStarted().getType());
    }
}
