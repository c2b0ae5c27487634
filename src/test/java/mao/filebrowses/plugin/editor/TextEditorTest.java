/*
 * Drives the text editor end to end under Robolectric: each test writes a file into the storage
 * root, opens it from the main browser and then acts on it through menu clicks, dialog buttons and
 * direct edits of the editor's text. Small helpers reach the active TextDocument through the
 * EditorViewModel, the page fragment whose path matches it, the topmost fragment of a given dialog
 * class, and list rows by their label. After each simulated action the main looper is idled, and
 * where work ends later, such as loading, saving or listing a folder, the test waits on a
 * condition like the document being neither busy nor dirty. Assertions check bytes on disk, the
 * document's encoding, dirty flag and syntax, undo and redo availability, toasts and panel
 * visibility.
 */
package mao.filebrowses.plugin.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.jscintilla.RenrovikNative;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import mao.common.dialog.SingleChoiceDialog;
import mao.common.dialog.TextInputDialog;
import mao.filebrowses.AppTest;
import mao.filebrowses.R;
import mao.filebrowses.binding.ActivityTextEditorBinding;
import mao.filebrowses.plugin.editor.state.EditorViewModel;
import mao.filebrowses.plugin.editor.state.TextDocument;
import mao.filebrowses.plugin.editor.tree.TreeNode;
import mao.filebrowses.plugin.editor.ui.SaveConfirmDialog;
import mao.filebrowses.ui.MainActivity;
import mao.filebrowses.ui.chooser.FileChooserDialog;
import mao.filebrowses.viewmodel.ViewModels;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import renrovik.commons.text.EditText;

public class TextEditorTest extends AppTest {
    /**
     * GBK stores each Chinese character in two bytes, unlike UTF-8, so files written with it test
     * encoding detection and re-encoding.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Every line is Chinese with full-width punctuation, so any wrong decoding changes the text
     * visibly; reopenWithEncoding relies on the character 春 disappearing.
     */
    private static final String CHINESE = "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。\n床前明月光，疑是地上霜。举头望明月，低头思故乡。\n";

    /** Writes the files, starts the app and taps the first, as a user opens it in the editor. */
    private static TextEditorActivity open(String name, byte[] content) throws Exception {
        // The file is written before the main activity starts, so it exists when tap looks for it
        // by name.
        Files.write(new File(storageRoot(), name).toPath(), content);
        MainActivity main = startMain();
        tap(main, name);
        awaitStarted();
        TextEditorActivity editor = startedActivity(main, TextEditorActivity.class);
        // Without this wait the returned editor could still hold a document that is busy or has no
        // encoding yet, and text assertions would race the load.
        awaitLoaded(editor);
        return editor;
    }

    /** Waits until the active document has been read and its encoding detected. */
    private static void awaitLoaded(TextEditorActivity editor) {
        // The null check comes first because activeTab holds no document until the first tab is
        // opened.
        idleUntil(() -> document(editor) != null && !document(editor).busy && document(editor).encoding != null);
    }

    /**
     * Several TextEditorFragment pages, one per tab, can be attached at once, so the page is
     * matched by path against the active document instead of taking the first; if none matches,
     * the AssertionError names the file.
     */
    private static EditText editText(TextEditorActivity activity) {
        TextDocument active = model(activity).activeTab.get();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof mao.filebrowses.plugin.editor.ui.TextEditorFragment
                    && ((mao.filebrowses.plugin.editor.ui.TextEditorFragment) page).filePath.isSamePath(active.file)) {
                return page.getView().findViewById(R.id.edit_text);
            }
        }
        throw new AssertionError("no page for " + active.file);
    }

    private static EditorViewModel model(TextEditorActivity activity) {
        return ViewModels.getEditorViewModel(activity);
    }

    private static TextDocument document(TextEditorActivity activity) {
        return model(activity).activeTab.get();
    }

    private static ActivityTextEditorBinding binding(TextEditorActivity activity) {
        // DataBindingUtil.findBinding returns the binding of the given view or of the nearest
        // parent that has one, so starting from the toolbar yields the activity's layout binding.
        return DataBindingUtil.findBinding(activity.findViewById(R.id.toolbar));
    }

    private static void menu(TextEditorActivity activity, int id) {
        // clickMenuItem dispatches the item to the activity's options-menu handling; the idle then
        // runs whatever that handling posted.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walking from the end makes the most recently added fragment of the class win, which is
        // the dialog on top; null when none is shown, which reopenWithEncoding asserts.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) return (T) fragments.get(i);
        }
        return null;
    }

    /** Taps the item of the shown list dialog. */
    private static void choose(FragmentActivity activity, String item) {
        // Assumes a SingleChoiceDialog is shown; the adapter's item must equal the label exactly
        // for a row to match.
        ListView list = ((AlertDialog) shown(activity, SingleChoiceDialog.class).getDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                // Position and id are both i, and a fresh row view is built for the click, as the
                // list itself would pass on a tap.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /**
     * Clicks one of the AlertDialog's own buttons, so the dialog's listener runs as on a real tap,
     * then idles.
     */
    private static void button(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        idle();
    }

    private static void type(EditText editor, int at, String text) {
        // Inserting straight into the Editable bypasses the keyboard; in editUndoRedo each call
        // becomes one undo step.
        editor.getText().insert(at, text);
        idle();
    }

    private static void waitSaved(TextDocument document) {
        // A save counts as finished once the document's dirty flag clears.
        idleUntil(() -> !document.dirty);
    }

    @Test
    public void opensUtf8AndGbk() throws Exception {
        // Accented Latin letters plus Chinese are valid only as UTF-8 here, so the detector must
        // report UTF-8.
        String text = "héllo wörld\n第二行\n";
        TextEditorActivity editor = open("u.txt", text.getBytes(StandardCharsets.UTF_8));
        assertEquals(text, editText(editor).getText().toString());
        assertEquals("UTF-8", document(editor).encoding);
        // With no changes the info text is the bare file name; editUndoRedo shows it gains a
        // trailing asterisk once dirty.
        assertEquals("u.txt", ((android.widget.TextView) binding(editor).infoText).getText().toString());
        assertFalse(document(editor).dirty);

        Files.write(new File(storageRoot(), "g.txt").toPath(), CHINESE.getBytes(GBK));
        MainActivity main = startMain();
        tap(main, "g.txt");
        awaitStarted();
        editor = startedActivity(main, TextEditorActivity.class);
        awaitLoaded(editor);
        assertEquals(CHINESE, editText(editor).getText().toString());
        // The detector may report a wider charset than GBK; contains accepts any that covers GBK,
        // and the message shows the detected name on failure.
        assertTrue(document(editor).encoding, Charset.forName(document(editor).encoding).contains(GBK));
    }

    @Test
    public void editUndoRedo() throws Exception {
        TextEditorActivity editor = open("e.txt", "one\ntwo\n".getBytes(StandardCharsets.UTF_8));
        EditText text = editText(editor);
        // "one\ntwo\n" becomes "one more\ntwo\n" here, then ">one more\ntwo\n" on the next line;
        // the first undo removes ">", the second removes " more".
        type(text, 3, " more");
        type(text, 0, ">");
        assertTrue(document(editor).dirty);
        assertEquals("e.txt*", binding(editor).infoText.getText().toString());
        assertTrue(model(editor).canUndo.getValue());
        menu(editor, R.id.undo);
        assertEquals("one more\ntwo\n", text.getText().toString());
        menu(editor, R.id.undo);
        assertEquals("one\ntwo\n", text.getText().toString());
        assertFalse(model(editor).canUndo.getValue());
        assertTrue(model(editor).canRedo.getValue());
        menu(editor, R.id.redo);
        menu(editor, R.id.redo);
        assertEquals(">one more\ntwo\n", text.getText().toString());
        assertFalse(model(editor).canRedo.getValue());
        // a new edit after an undo drops what could be redone
        menu(editor, R.id.undo);
        // The undo left "one more\ntwo\n", so this typing is a fresh edit made after an undo.
        type(text, 0, "#");
        assertFalse(model(editor).canRedo.getValue());
    }

    @Test
    public void saveAndSaveAsWithEncoding() throws Exception {
        File file = new File(storageRoot(), "s.txt");
        TextEditorActivity editor = open("s.txt", "abc\n".getBytes(StandardCharsets.UTF_8));
        // Inserting after "abc" gives "abc 汉字\n"; the Chinese characters make the saved bytes show
        // which encoding was kept.
        type(editText(editor), 3, " 汉字");
        menu(editor, R.id.save_file);
        waitSaved(document(editor));
        assertEquals("abc 汉字\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The expected toast is built from the same string resource with the file name.
        assertEquals(editor.getString(R.string.text_saved, "s.txt"), ShadowToast.getTextOfLatestToast());

        // save as another file in GBK
        type(editText(editor), 0, "!");
        menu(editor, R.id.save_as);
        FileChooserDialog chooser = shown(editor, FileChooserDialog.class);
        View chooserView = chooser.getDialog().getWindow().getDecorView();
        // The first EditText found depth-first in the chooser is taken as its name field.
        android.widget.EditText name = findEditText(chooserView);
        name.setText("copy.txt");
        // Tapping the label showing the current encoding opens the encoding list that choose then
        // reads.
        findText(chooserView, "UTF-8").performClick();
        idle();
        choose(editor, "GBK");
        button(chooser, DialogInterface.BUTTON_POSITIVE);
        waitSaved(document(editor));
        File copy = new File(file.getParentFile(), "copy.txt");
        // "!abc 汉字\n" in GBK is five ASCII bytes, four bytes for the two characters and one for
        // the newline, ten in all.
        assertArrayEquals("!abc 汉字\n".getBytes(GBK), Files.readAllBytes(copy.toPath()));
        assertEquals("GBK", document(editor).encoding);
        assertEquals("copy.txt", document(editor).file.name);
        // The original file keeps the earlier UTF-8 content without "!", because save as wrote
        // only the copy.
        assertEquals("abc 汉字\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // save with encoding rewrites the same file
        menu(editor, R.id.save_file_with_encoding);
        choose(editor, "UTF-16LE");
        // The copy already exists with its ten GBK bytes, so the wait is on its length: eight
        // UTF-16 code units with no byte order mark give sixteen bytes.
        idleUntil(() -> copy.length() == "!abc 汉字\n".getBytes(StandardCharsets.UTF_16LE).length);
        assertArrayEquals("!abc 汉字\n".getBytes(StandardCharsets.UTF_16LE), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void failedSaveKeepsChanges() throws Exception {
        TextEditorActivity editor = open("k.txt", "keep\n".getBytes(StandardCharsets.UTF_8));
        File folder = new File(storageRoot(), "sub");
        // A folder named sub makes the name typed into the chooser point at a directory.
        folder.mkdir();
        type(editText(editor), 0, "1");
        // "save as" onto the name of a folder cannot write
        menu(editor, R.id.save_as);
        FileChooserDialog chooser = shown(editor, FileChooserDialog.class);
        findEditText(chooser.getDialog().getWindow().getDecorView()).setText("sub");
        button(chooser, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> !document(editor).busy);
        // The extra idle lets any toast posted after the failed write appear before the checks.
        idle();
        // Still dirty means the edit was not dropped when the write failed.
        assertTrue(document(editor).dirty);
        assertFalse(editor.getString(R.string.text_saved, "sub").equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first search in child order; returns the first EditText, or null if the tree holds
     * none.
     */
    private static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void reopenWithEncoding() throws Exception {
        TextEditorActivity editor = open("r.txt", CHINESE.getBytes(GBK));
        EditText text = editText(editor);
        type(text, 0, "x");
        menu(editor, R.id.reopen_file_with_encoding);
        // While the text has unsaved changes, reopening is refused with this toast and no encoding
        // list is shown.
        assertEquals(editor.getString(R.string.document_changes), ShadowToast.getTextOfLatestToast());
        assertNull(shown(editor, SingleChoiceDialog.class));

        // Undo removes the "x", and saving then clears the dirty flag, the state in which
        // reopening is allowed.
        menu(editor, R.id.undo);
        menu(editor, R.id.save_file);
        waitSaved(document(editor));
        menu(editor, R.id.reopen_file_with_encoding);
        choose(editor, "ISO-8859-1");
        // Both conditions are waited on because the encoding field and the shown text need not
        // change at the same moment.
        idleUntil(() -> "ISO-8859-1".equals(document(editor).encoding) && !text.getText().toString().contains("春"));
        // ISO-8859-1 maps each byte to one character, so every two-byte GBK character becomes two
        // Latin-1 characters; reopening leaves the document clean with an empty undo history.
        assertEquals(new String(CHINESE.getBytes(GBK), StandardCharsets.ISO_8859_1), text.getText().toString());
        assertFalse(document(editor).dirty);
        assertFalse(model(editor).canUndo.getValue());
    }

    @Test
    public void findAndReplace() throws Exception {
        TextEditorActivity editor = open("f.txt",
                "cat concat Cat\ndog cat\n".getBytes(StandardCharsets.UTF_8));
        EditText text = editText(editor);
        ActivityTextEditorBinding b = binding(editor);
        menu(editor, R.id.search);
        // the search row holds the query box
        assertEquals(View.VISIBLE, b.searchPanel.getVisibility());
        assertEquals(View.GONE, b.replacePanel.getVisibility());
        b.findInput.setText("cat");

        // btnUp moves to the next match: first 0–3, then 7 inside "concat"; btnDown then goes back
        // to 0.
        b.btnUp.performClick();
        idle();
        assertEquals(0, text.getSelectionStart());
        assertEquals(3, text.getSelectionEnd());
        b.btnUp.performClick();
        idle();
        assertEquals(7, text.getSelectionStart());
        b.btnDown.performClick();
        idle();
        assertEquals(0, text.getSelectionStart());

        // options: match case and whole word
        b.btnSettings.performClick();
        idle();
        View options = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
        ((CheckBox) findText(options, editor.getString(R.string.match_case))).performClick();
        ((CheckBox) findText(options, editor.getString(R.string.whole_word))).performClick();
        // "replace" opens the replace row
        findText(options, editor.getString(R.string.replace)).performClick();
        idle();
        assertEquals(View.VISIBLE, b.replacePanel.getVisibility());
        b.replaceInput.setText("dog");
        // With match case and whole word on, only "cat" at 0 and at 19 match, so two presses
        // replace both, skipping "concat" and "Cat".
        b.btnReplace.performClick();
        idle();
        b.btnReplace.performClick();
        idle();
        assertEquals("dog concat Cat\ndog dog\n", text.getText().toString());

        // replace all is one undo step; regular expression with a group
        b.btnSettings.performClick();
        idle();
        options = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
        ((CheckBox) findText(options, editor.getString(R.string.regular_expression))).performClick();
        idle();
        // without the POSIX box, groups are written \( \)
        b.findInput.setText("\\([a-z]+\\)og");
        b.replaceInput.setText("<\\1>");
        // Each "dog" matches with group "d", so all three become "<d>"; "concat" has no "og" and
        // is left alone.
        b.btnReplaceAll.performClick();
        idle();
        assertEquals("<d> concat Cat\n<d> <d>\n", text.getText().toString());
        assertEquals(editor.getString(R.string.replacement_count, 3), ShadowToast.getTextOfLatestToast());
        // A single undo restores all three, proving replace all is one step.
        menu(editor, R.id.undo);
        assertEquals("dog concat Cat\ndog dog\n", text.getText().toString());

        b.findInput.setText("bird");
        b.btnUp.performClick();
        idle();
        // A query with no match leaves a not-found toast.
        assertEquals(editor.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeAsksSaveDiscardCancel() throws Exception {
        File file = new File(storageRoot(), "c.txt");
        TextEditorActivity editor = open("c.txt", "keep\n".getBytes(StandardCharsets.UTF_8));
        type(editText(editor), 0, "1");

        editor.onBackPressed();
        idle();
        // The neutral button cancels: the tab stays open and nothing is written.
        button(shown(editor, SaveConfirmDialog.class), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, model(editor).tabs.size());

        editor.onBackPressed();
        idle();
        button(shown(editor, SaveConfirmDialog.class), DialogInterface.BUTTON_POSITIVE);
        // Saving runs before the tab closes, so the wait is on the tab list emptying; afterwards
        // the file holds the edit and the activity is finishing.
        idleUntil(() -> model(editor).tabs.isEmpty());
        assertEquals("1keep\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(editor.isFinishing());

        // Opening rewrites c.txt back to "keep\n", so the discard below can be checked against
        // that content.
        TextEditorActivity again = open("c.txt", "keep\n".getBytes(StandardCharsets.UTF_8));
        type(editText(again), 0, "2");
        again.onBackPressed();
        idle();
        button(shown(again, SaveConfirmDialog.class), DialogInterface.BUTTON_NEGATIVE);
        // Discard closes the tab at once with no write, so no wait is needed and the file keeps
        // "keep\n".
        assertTrue(model(again).tabs.isEmpty());
        assertEquals("keep\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void newUntitledTab() throws Exception {
        TextEditorActivity editor = open("n.txt", "n\n".getBytes(StandardCharsets.UTF_8));
        // Two new tabs join n.txt, giving three tabs.
        menu(editor, R.id.new_file);
        menu(editor, R.id.new_file);
        assertEquals(3, model(editor).tabs.size());
        // The second new tab is active and named with the suffix 1; the first is found below by
        // the bare untitled name.
        assertEquals(editor.getString(R.string.untitled) + "1", document(editor).file.name);
        assertTrue(model(editor).isVirtual(document(editor).file));
        type(editText(editor), 0, "fresh");
        // saving an untitled tab asks where to
        menu(editor, R.id.save_file);
        FileChooserDialog chooser = shown(editor, FileChooserDialog.class);
        assertNotNull(chooser);
        View chooserView = chooser.getDialog().getWindow().getDecorView();
        findEditText(chooserView).setText("fresh.txt");
        button(chooser, DialogInterface.BUTTON_POSITIVE);
        // An untitled tab has no folder, and its file is saved under EditorViewModel.rootDir.
        File saved = new File(EditorViewModel.rootDir.getPath(), "fresh.txt");
        idleUntil(saved::exists);
        // "fresh" is five ASCII bytes in UTF-8; the file can exist before its content is written,
        // so its length is awaited too.
        idleUntil(() -> saved.length() == 5);
        assertEquals("fresh", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // in the tab list: choose the middle tab, close the first, then choose the last
        tabList(editor, editor.getString(R.string.untitled), false);
        tabList(editor, "n.txt", true);
        tabList(editor, "fresh.txt", false);
        assertEquals("fresh.txt", document(editor).file.name);
    }

    /** Shows the tab list and taps the row of the tab, or its close button. */
    private static void tabList(TextEditorActivity editor, String name, boolean close) {
        editor.findViewById(R.id.toolbar_content).performClick();
        idle();
        View row = row(shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView(), name);
        (close ? ((android.view.ViewGroup) row).getChildAt(1) : row).performClick();
        idle();
    }

    @Test
    public void projectTree() throws Exception {
        TextEditorActivity editor = open("t.txt", "t\n".getBytes(StandardCharsets.UTF_8));
        File root = storageRoot();
        new File(root, "proj/src").mkdirs();
        Files.write(new File(root, "proj/src/Main.java").toPath(), "class Main {}\n".getBytes(StandardCharsets.UTF_8));
        // the opened file's folder is the first project folder
        idleUntil(() -> !model(editor).nodes.isEmpty());
        // Only the opened file's folder is expected as the first node, before any folder is added.
        assertTrue(model(editor).nodes.get(0).path.isSamePath(document(editor).file.parent));

        // add a project folder through the drawer's menu
        editor.findViewById(R.id.action_overflow).performClick();
        // The popup's listener is called directly with the item found by id, as a tap on that
        // entry would.
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        popup.getOnMenuItemClickListener().onMenuItemClick(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.add_project_folder));
        idle();
        FileChooserDialog chooser = shown(editor, FileChooserDialog.class);
        tapIn(chooser.getDialog().getWindow().getDecorView(), "proj");
        button(chooser, DialogInterface.BUTTON_POSITIVE);
        // A second node means the chosen folder was added as a project root.
        idleUntil(() -> model(editor).nodes.size() == 2);
        View tree = binding(editor).treeList;
        tapIn(tree, "proj");
        // Expanding a folder lists its children later, so each level is awaited before tapping
        // into it.
        idleUntil(() -> findText(binding(editor).treeList, "src") != null);
        tapIn(tree, "src");
        idleUntil(() -> findText(binding(editor).treeList, "Main.java") != null);
        // a file in the tree opens as a tab
        tapIn(tree, "Main.java");
        assertEquals("Main.java", document(editor).file.name);

        // a new file in a folder of the tree
        row(tree, "src").performLongClick();
        ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.new_file));
        idle();
        TextInputDialog input = shown(editor, TextInputDialog.class);
        findEditText(input.getDialog().getWindow().getDecorView()).setText("Util.java");
        button(input, DialogInterface.BUTTON_POSITIVE);
        File created = new File(root, "proj/src/Util.java");
        idleUntil(created::exists);
        // The new file must exist on disk and also show in the tree under src.
        idleUntil(() -> findText(binding(editor).treeList, "Util.java") != null);
    }

    private static void tapIn(View root, String text) {
        row(root, text).performClick();
        idle();
    }

    @Test
    public void syntaxFromNameAndList() throws Exception {
        TextEditorActivity editor = open("Hello.java", "class Hello {}\n".getBytes(StandardCharsets.UTF_8));
        // The syntax follows the .java extension, and the status text shows the same name.
        assertEquals("java", document(editor).syntax);
        assertEquals("java", binding(editor).syntaxText.getText().toString());
        menu(editor, R.id.syntax);
        choose(editor, "lua");
        assertEquals("lua", document(editor).syntax);

        menu(editor, R.id.new_file);
        // A new untitled tab has no extension, so it gets the plain text syntax.
        assertEquals("text", document(editor).syntax);
    }

    @Test
    public void settingsTakeEffect() throws Exception {
        TextEditorActivity editor = open("w.txt", "\tline\n".getBytes(StandardCharsets.UTF_8));
        EditText text = editText(editor);
        // Defaults: no wrapping, so the text scrolls sideways, a tab width of 4, and line numbers
        // shown.
        assertTrue(text.isHorizontallyScrollable());
        assertEquals(4, RenrovikNative.getTabWidth(text.getNativeHandle()));
        int padding = text.getPaddingLeft();
        // the first line is drawn at the top, beside the number 1
        float[] one = {-1};
        // The canvas records the y at which the line number "1" is drawn, to compare with the
        // first line's baseline.
        text.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100,
                android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String drawn, float x, float y, android.graphics.Paint paint) {
                if (drawn.equals("1")) one[0] = y;
                super.drawText(drawn, x, y, paint);
            }
        });
        // Drawing lays out the line-number gutter, so the left padding grows beyond its earlier
        // value.
        assertTrue(text.getPaddingLeft() > padding);
        assertEquals(text.getPaddingTop(), text.getTotalPaddingTop());
        // No extra top padding is added, and the number 1 sits on the first line's baseline within
        // half a pixel.
        assertEquals(text.getTotalPaddingTop() + text.getLayout().getLineBaseline(0), one[0], 0.5f);

        menu(editor, R.id.settings);
        TextEditorSettingsActivity settings = startedActivity(editor, TextEditorSettingsActivity.class);
        View list = settings.findViewById(android.R.id.content);
        tapIn(list, settings.getString(R.string.edit_wrap_mode));
        // Index 1 of the wrap-mode list turns wrapping on, which the later check against
        // horizontal scrolling relies on.
        chooseInPreferenceDialog(settings, 1);
        tapIn(list, settings.getString(R.string.edit_tab_width));
        chooseInPreferenceDialog(settings, "8");
        ((androidx.preference.PreferenceFragmentCompat) shown(settings, androidx.preference.PreferenceFragmentCompat.class))
                .scrollToPreference("edit_line_numbers");
        // Scrolling brings the line-number row into the list so tapIn can find it; the tap turns
        // numbers off.
        idle();
        tapIn(list, settings.getString(R.string.edit_line_numbers));

        assertFalse(text.isHorizontallyScrollable());
        assertEquals(8, RenrovikNative.getTabWidth(text.getNativeHandle()));
        text.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100,
                android.graphics.Bitmap.Config.ARGB_8888)));
        // With line numbers off, drawing gives back the left padding measured before the first
        // draw.
        assertEquals(padding, text.getPaddingLeft());

        // a rotation keeps one settings list
        TextEditorSettingsActivity rotated = org.robolectric.Robolectric
                .buildActivity(TextEditorSettingsActivity.class).setup().recreate().get();
        // After recreation exactly one fragment is present, so recreating does not add a second
        // settings list.
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().size());
    }

    private static void chooseInPreferenceDialog(FragmentActivity activity, Object item) {
        DialogFragment dialog = shown(activity, androidx.preference.ListPreferenceDialogFragmentCompat.class);
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // An Integer is used as the row index; any other value is matched against each row's text,
        // the loop stopping at the first match, and a label not in the list leaves the index at
        // -1.
        int index = item instanceof Integer ? (Integer) item : -1;
        for (int i = 0; index < 0 && i < list.getAdapter().getCount(); i++) {
            if (item.toString().equals(list.getAdapter().getItem(i).toString())) index = i;
        }
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }
}
