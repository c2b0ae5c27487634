/*
 * Drives batch rename through the real dialogs on two files in a temporary folder. The rename
 * helper selects every file of the folder in the current browser tab, fills the form, opens the
 * preview, keeps its text, then applies it and waits until the names on disk change. Each call
 * starts from the names the previous one left, so the cases run in sequence.
 */
package mao.filebrowses.operations.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import mao.filebrowses.AppTest;
import mao.filebrowses.R;
import mao.filebrowses.ui.MainActivity;
import mao.filebrowses.ui.browser.BrowserViewModel;
import mao.filebrowses.ui.browser.FileEntry;
import mao.filebrowses.ui.dialog.BatchRenameDialog;
import mao.filebrowses.viewmodel.ViewModels;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.tallafen.path.FileEntryFactory;

/** Batch rename as the user does it: select the files, fill the form, preview, apply. */
public class BatchRenameTest extends AppTest {

    private MainActivity activity;
    /**
     * The current explorer tab; its listing and selection decide which files the dialog renames.
     */
    private BrowserViewModel tab;
    private File dir;

    @Before
    public void setUp() throws Exception {
        activity = startMain();
        dir = Files.createTempDirectory(RuntimeEnvironment.getApplication().getFilesDir().toPath(), "rename").toFile();
        // Two empty files; in listing order apple comes before banana, which the counter follows.
        for (String name : new String[]{"banana.md", "apple.txt"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        tab = ViewModels.getExplorerViewModel(activity).getCurrentEntry();
    }

    private TreeSet<String> names() {
        return new TreeSet<>(Arrays.asList(dir.list()));
    }

    /** Selects every file of the folder, runs the dialog with this form and returns the preview text. */
    private String rename(String pattern, String search, String replace, boolean regex) {
        // Entering the folder again reloads the listing, so each call sees the names left by the
        // previous rename.
        tab.enterDirectory(FileEntryFactory.fromPath(dir.getAbsolutePath()));
        // Waits for both entries and for loading to be anything but TRUE, so a null value also
        // counts as done.
        waitFor("the listing", () -> tab.entries.size() == 2 && !Boolean.TRUE.equals(tab.loading.getValue()));
        // A long click on each entry selects it.
        for (FileEntry entry : tab.entries) tab.onLongClick(entry);

        BatchRenameDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        idle();
        // The search argument goes into the field with id tl_replace and the replacement into
        // tl_search.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) form.findViewById(R.id.tl_format)).getEditText().setText(pattern);
        ((TextInputLayout) form.findViewById(R.id.tl_replace)).getEditText().setText(search);
        ((TextInputLayout) form.findViewById(R.id.tl_search)).getEditText().setText(replace);
        // The regular-expression switch is the last child of the search panel.
        LinearLayout searchPanel = form.findViewById(R.id.ll_search);
        ((CheckBox) searchPanel.getChildAt(searchPanel.getChildCount() - 1)).setChecked(regex);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The preview counts as shown once the latest dialog is a different one from the form.
        waitFor("the preview", () -> ShadowDialog.getLatestDialog() != form);
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) preview.findViewById(android.R.id.message)).getText().toString();
        // The names are taken before applying so the change can be detected.
        TreeSet<String> before = names();
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the renames", () -> !names().equals(before));
        // Lets the remaining main-thread work finish before the next call re-enters the folder.
        idle();
        return text;
    }

    @Test
    public void previewsThenAppliesTokensPlainAndRegexReplacement() {
        // tokens: a counter in the sort order, the base name and the extension
        String preview = rename("##-%n.%E", "", "", false);
        // ## is a two-digit counter in listing order, %n the base name and %E the extension:
        // apple.txt becomes 01-apple.txt.
        assertEquals("apple.txt -> 01-apple.txt\nbanana.md -> 02-banana.md\n", preview);
        assertEquals(new TreeSet<>(Arrays.asList("01-apple.txt", "02-banana.md")), names());

        // plain search: the dot is only a dot
        rename("%N", ".", "_", false);
        assertEquals(new TreeSet<>(Arrays.asList("01-apple_txt", "02-banana_md")), names());

        // regular expression with groups
        rename("%N", "^(\\d+)-(\\w+)_(\\w+)$", "$3.$2$1", true);
        assertEquals(new TreeSet<>(Arrays.asList("txt.apple01", "md.banana02")), names());
    }
}
