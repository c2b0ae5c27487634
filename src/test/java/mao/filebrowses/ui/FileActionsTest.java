/*
 * Robolectric tests of the file jobs a user starts from the bottom toolbar and the drawer. They
 * cover copy, cut and paste with overwrite questions, delete, properties and checksums,
 * permissions, batch rename, creating and extracting zips, mounting a zip, and cloud storages
 * against a local SFTP server. Each test writes files under root, starts the screen, drives it
 * through ScreenTest's helpers, and then checks both the disk and the listed names. Jobs run as
 * entries of the tab manager's operations, so settle waits for that list to empty before reading
 * results. The zip helpers use zip4j directly to build inputs and read outputs, independently of
 * the app's own archive code.
 */
package mao.filebrowses.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.util.Arrays;

import mao.filebrowses.R;
import mao.filebrowses.ui.dialog.CopyProgressDialog;
import mao.filebrowses.ui.dialog.DeleteConfirmDialog;
import mao.filebrowses.ui.dialog.FileOverwriteDialog;

import org.junit.Test;

/** The file jobs of the bottom toolbar and the drawer, as a user starts them, seen on disk. */
public class FileActionsTest extends ScreenTest {

    /**
     * Sorts in place and returns the same list. It is used where entries are added in whatever
     * order the job finishes them, so only the set of names is compared.
     */
    private static java.util.List<String> sorted(java.util.List<String> names) {
        java.util.Collections.sort(names);
        return names;
    }

    /** Waits until no operation of the app runs. */
    private void settle() {
        // Polls until the tab manager holds no operations. The extra idle then runs what the
        // finished jobs posted to the main thread, such as list updates and dismissed dialogs.
        idleUntil(() -> activity.tabManager.operations.isEmpty());
        idle();
    }

    @Test
    public void copyAndPasteIntoAnotherFolder() throws Exception {
        file("a.txt", "a");
        file("tree/in.txt", "in");
        folder("dest");
        start();
        longPress("a.txt");
        tapFile("tree");
        bottom(R.id.bottom_action_copy);
        assertFalse(tab().selectionMode);
        tapFile("dest");
        bottom(R.id.bottom_action_paste);
        settle();
        // The folder is copied recursively with its content, and the source a.txt stays where it
        // was.
        assertEquals("a", text(new File(root, "dest/a.txt")));
        assertEquals("in", text(new File(root, "dest/tree/in.txt")));
        assertEquals("a", text(new File(root, "a.txt")));
        // the pasted entries are added to the list as they come
        assertEquals(Arrays.asList("a.txt", "tree"), sorted(listed()));
        // After paste the clipboard is expected to be empty and the progress dialog closed.
        assertTrue(activity.tabManager.clipboardItems.isEmpty());
        assertNull(showing(CopyProgressDialog.class));

        // pasted into its own folder, a copy takes a free name beside it
        back();
        // The copy is pasted into the folder it came from, where a.txt already exists.
        longPress("a.txt");
        bottom(R.id.bottom_action_copy);
        bottom(R.id.bottom_action_paste);
        settle();
        // The counter goes before the extension, so a.txt becomes "a (1).txt", and the original is
        // untouched.
        assertEquals("a", text(new File(root, "a (1).txt")));
        assertEquals("a", text(new File(root, "a.txt")));
    }

    @Test
    public void cutAndPasteMoves() throws Exception {
        file("a.txt", "a");
        file("tree/in.txt", "in");
        folder("dest");
        start();
        longPress("a.txt");
        tapFile("tree");
        bottom(R.id.bottom_action_cut);
        tapFile("dest");
        bottom(R.id.bottom_action_paste);
        settle();
        assertEquals("a", text(new File(root, "dest/a.txt")));
        assertEquals("in", text(new File(root, "dest/tree/in.txt")));
        assertFalse(new File(root, "a.txt").exists());
        assertFalse(new File(root, "tree").exists());
        assertEquals(Arrays.asList("a.txt", "tree"), sorted(listed()));
        back();
        assertEquals(Arrays.asList("dest"), listed());
    }

    /**
     * The first name starts selection with a long press and the rest are added by tap, so names
     * must hold at least one entry. The helper then copies, enters the folder and pastes.
     */
    private void copyInto(String folder, String... names) {
        longPress(names[0]);
        for (int i = 1; i < names.length; i++) tapFile(names[i]);
        bottom(R.id.bottom_action_copy);
        tapFile(folder);
        bottom(R.id.bottom_action_paste);
    }

    @Test
    public void pasteOntoAnExistingNameAsksAndFollowsTheAnswer() throws Exception {
        file("a.txt", "new a");
        file("b.txt", "new b");
        file("dest/a.txt", "old a");
        file("dest/b.txt", "old b");
        start();
        // skip keeps the file there
        copyInto("dest", "a.txt");
        FileOverwriteDialog ask = dialog(FileOverwriteDialog.class);
        // The question shows the full path of the clashing target.
        assertNotNull(findText(ask.getDialog().getWindow().getDecorView(), new File(root, "dest/a.txt").getPath()));
        // The negative button skips that file, so the old content stays.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals("old a", text(new File(root, "dest/a.txt")));

        // overwrite, for all: one question for both
        back();
        // Both names clash now. With the checkbox ticked, the answer applies to the second clash
        // too. No overwrite dialog showing after settle proves only one question was asked.
        copyInto("dest", "a.txt", "b.txt");
        ask = dialog(FileOverwriteDialog.class);
        ((CheckBox) ask.getDialog().findViewById(R.id.checkBox)).setChecked(true);
        click(ask, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertNull(showing(FileOverwriteDialog.class));
        assertEquals("new a", text(new File(root, "dest/a.txt")));
        assertEquals("new b", text(new File(root, "dest/b.txt")));
        // dest lists exactly these two names, so overwriting made no renamed extra copies.
        assertEquals(Arrays.asList("a.txt", "b.txt"), listed());
    }

    @Test
    public void deleteAfterConfirmingKeepsOnCancel() throws Exception {
        file("a.txt", "a");
        file("tree/in.txt", "in");
        file("keep.txt", "k");
        start();
        longPress("a.txt");
        tapFile("tree");
        bottom(R.id.bottom_action_delete);
        click(dialog(DeleteConfirmDialog.class), DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertTrue(new File(root, "a.txt").exists());
        assertTrue(new File(root, "tree/in.txt").exists());
        // The expected order puts the folder before the files.
        assertEquals(Arrays.asList("tree", "a.txt", "keep.txt"), listed());

        longPress("a.txt");
        tapFile("tree");
        bottom(R.id.bottom_action_delete);
        click(dialog(DeleteConfirmDialog.class), DialogInterface.BUTTON_POSITIVE);
        settle();
        assertFalse(new File(root, "a.txt").exists());
        assertFalse(new File(root, "tree").exists());
        assertEquals(Arrays.asList("keep.txt"), listed());
    }

    /** The value shown beside a properties row's header. */
    private static String shownBeside(android.view.View sheet, String header) {
        // Finds the TextView holding the header and reads the second child of its parent row as
        // the value. This depends on the value sitting at index 1 of that row.
        android.view.ViewGroup line = (android.view.ViewGroup) findText(sheet, header).getParent();
        return ((android.widget.TextView) line.getChildAt(1)).getText().toString();
    }

    /**
     * Digests the text's UTF-8 bytes and writes each byte as two lowercase hex digits. Formatter
     * prints a byte %x as unsigned, so -1 gives "ff".
     */
    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void propertiesOfASelectionAndChecksumsOfAFile() throws Exception {
        // Selecting tree and c.txt counts three files (a, b, c) and two folders (tree and sub).
        // The size is 5 + 10 + 3 = 18 bytes.
        file("tree/a.txt", "12345");
        file("tree/sub/b.txt", "1234567890");
        file("c.txt", "123");
        start();
        longPress("tree");
        tapFile("c.txt");
        bottom(R.id.bottom_action_properties);
        mao.filebrowses.ui.dialog.PropertiesDialog props = dialog(mao.filebrowses.ui.dialog.PropertiesDialog.class);
        android.view.View sheet = props.getDialog().getWindow().getDecorView();
        // The counts are filled in the background, so the test waits on the file count before
        // reading the rest.
        idleUntil(() -> "3".equals(shownBeside(sheet, string(R.string.files))));
        assertEquals("2", shownBeside(sheet, string(R.string.folders)));
        assertEquals(mao.util.FormatUtils.formatSize(18), shownBeside(sheet, string(R.string.size)));
        props.dismiss();
        idle();

        // one file: its sums, compared with typed ones, and copied
        navigationButton().performClick();
        longPress("c.txt");
        bottom(R.id.bottom_action_properties);
        props = dialog(mao.filebrowses.ui.dialog.PropertiesDialog.class);
        props.getDialog().findViewById(R.id.btn_checksum).performClick();
        idle();
        android.app.Dialog sums = dialog(mao.filebrowses.ui.dialog.ChecksumFragment.class).getDialog();
        android.widget.TextView md5 = sums.findViewById(R.id.et_md5sum);
        // Both computations are started and the test waits until both fields hold text.
        sums.findViewById(R.id.btn_md5sum).performClick();
        sums.findViewById(R.id.btn_sha1sum).performClick();
        idleUntil(() -> md5.length() > 0 && ((android.widget.TextView) sums.findViewById(R.id.et_sha1sum)).length() > 0);
        assertEquals(hex("MD5", "123"), md5.getText().toString());
        assertEquals(hex("SHA-1", "123"), ((android.widget.TextView) sums.findViewById(R.id.et_sha1sum)).getText().toString());
        com.google.android.material.textfield.TextInputLayout compare = sums.findViewById(R.id.til_md5_compare);
        ((android.widget.EditText) sums.findViewById(R.id.et_md5_compare)).setText(hex("MD5", "123").toUpperCase() + " ");
        // Uppercase with a trailing space still counts as equal: the hint switches to the equals
        // text and no error is set.
        assertEquals(string(R.string.checksum_equals), compare.getHint().toString());
        assertNull(compare.getError());
        ((android.widget.EditText) sums.findViewById(R.id.et_md5_compare)).setText("0123");
        // A different value puts the mismatch text into the layout's error.
        assertEquals(string(R.string.checksum_not_equals), compare.getError().toString());
        // Clicking the MD5 button again once its sum is shown copies the sum to the clipboard and
        // shows a toast.
        sums.findViewById(R.id.btn_md5sum).performClick();
        idle();
        assertEquals(string(R.string.copied_checksum), latestToast());
        android.content.ClipboardManager clip = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(hex("MD5", "123"), clip.getPrimaryClip().getItemAt(0).getText().toString());

        // a file gone before its sums are computed: both buttons end in their error state
        dialog(mao.filebrowses.ui.dialog.ChecksumFragment.class).dismiss();
        idle();
        // The file is deleted before the sums are computed, so both buttons must reach
        // ERROR_STATE_PROGRESS, with the read failure text on the MD5 one.
        assertTrue(new File(root, "c.txt").delete());
        props.getDialog().findViewById(R.id.btn_checksum).performClick();
        android.app.Dialog gone = dialog(mao.filebrowses.ui.dialog.ChecksumFragment.class).getDialog();
        com.dd.CircularProgressButton md5Button = gone.findViewById(R.id.btn_md5sum);
        com.dd.CircularProgressButton sha1Button = gone.findViewById(R.id.btn_sha1sum);
        md5Button.performClick();
        sha1Button.performClick();
        idleUntil(() -> md5Button.getProgress() == com.dd.CircularProgressButton.ERROR_STATE_PROGRESS
                && sha1Button.getProgress() == com.dd.CircularProgressButton.ERROR_STATE_PROGRESS);
        idle();
        assertEquals(string(R.string.read_failed), md5Button.getText().toString());
    }

    @Test
    public void permissionsChangeTheFileMode() throws Exception {
        File f = file("p.txt", "p");
        // setPosixFilePermissions needs a POSIX file system on the host running the test;
        // elsewhere it throws UnsupportedOperationException.
        java.nio.file.Files.setPosixFilePermissions(f.toPath(), java.nio.file.attribute.PosixFilePermissions.fromString("rw-r--r--"));
        start();
        longPress("p.txt");
        bottom(R.id.bottom_action_permissions);
        mao.filebrowses.ui.dialog.PermissionsDialog d = dialog(mao.filebrowses.ui.dialog.PermissionsDialog.class);
        mao.filebrowses.binding.PermissionsBinding form = androidx.databinding.DataBindingUtil.getBinding(
                ((android.view.ViewGroup) d.getDialog().findViewById(R.id.custom)).getChildAt(0));
        // The form starts from the file's mode: rw-r--r-- shows owner read and write, and read
        // only for group and others.
        assertTrue(form.ownerReadCheckBox.isChecked() && form.ownerWriteCheckBox.isChecked() && !form.ownerExecuteCheckBox.isChecked());
        assertTrue(form.groupReadCheckBox.isChecked() && !form.groupWriteCheckBox.isChecked());
        assertTrue(form.otherReadCheckBox.isChecked() && !form.otherWriteCheckBox.isChecked());
        // Ticking owner execute and other write should turn rw-r--r-- into rwxr--rw-.
        form.ownerExecuteCheckBox.performClick();
        form.otherWriteCheckBox.performClick();
        idle();
        click(d, DialogInterface.BUTTON_POSITIVE);
        // The lambda cannot throw IOException, so it is wrapped in an AssertionError and ends the
        // wait as a failure.
        idleUntil(() -> {
            try {
                return "rwxr--rw-".equals(java.nio.file.attribute.PosixFilePermissions.toString(
                        java.nio.file.Files.getPosixFilePermissions(f.toPath())));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(tab().selectionMode);
        // The row's title is expected to start with the ls-style mode, where the leading '-' marks
        // a plain file.
        idleUntil(() -> androidx.databinding.DataBindingUtil.<mao.filebrowses.binding.ItemBindingBase>getBinding(fileRow("p.txt"))
                .title.getText().toString().startsWith("-rwxr--rw-"));
    }

    @Test
    public void batchRenameWithPreview() throws Exception {
        file("x.txt", "x");
        file("y.txt", "y");
        start();
        longPress("x.txt");
        tapFile("y.txt");
        bottom(R.id.bottom_action_rename);
        mao.filebrowses.ui.dialog.BatchRenameDialog d = dialog(mao.filebrowses.ui.dialog.BatchRenameDialog.class);
        mao.filebrowses.binding.FormBindingBase form = androidx.databinding.DataBindingUtil.getBinding(
                ((android.view.ViewGroup) d.getDialog().findViewById(R.id.custom)).getChildAt(0));
        // an empty pattern gives no preview
        form.nameInput.setText("");
        // The latest dialog is remembered so the test can see whether the positive button opened a
        // new one. With an empty pattern it opens none.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == before);

        // "pic" and the counter from the helper grid
        form.nameInput.setText("pic");
        // The cursor is put after "pic" so the helper's token is inserted at the end, giving
        // "pic#".
        form.nameInput.setSelection(3);
        findText(form.formatHelper, mao.filebrowses.operations.rename.FileRenamer.formatters.get(0).getDescription()).performClick();
        assertEquals("pic#", form.nameInput.getText().toString());
        ((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The preview is the first dialog that is neither the one remembered earlier nor the
        // rename dialog itself.
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before
                && org.robolectric.shadows.ShadowDialog.getLatestDialog() != d.getDialog());
        androidx.appcompat.app.AlertDialog preview = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // One line per file, old name -> new name. The counter starts at 1 in selection order, and
        // the extensions are gone because the pattern has none.
        assertEquals("x.txt -> pic1\ny.txt -> pic2\n",
                ((android.widget.TextView) preview.findViewById(android.R.id.message)).getText().toString());
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the second rename, then checks the first file's content moved under
        // its new name.
        idleUntil(() -> new File(root, "pic2").exists());
        assertEquals("x", text(new File(root, "pic1")));
        assertFalse(new File(root, "x.txt").exists());
        idleUntil(() -> listed().contains("pic1") && listed().contains("pic2"));
        assertFalse(tab().selectionMode);
    }

    /** The binding of the view a dialog was built with. */
    private static <T extends androidx.databinding.ViewDataBinding> T form(androidx.fragment.app.DialogFragment d) {
        // Returns the binding of the first child of the AlertDialog's custom frame. The type is
        // inferred at the call site, so a mismatched binding fails with ClassCastException at the
        // assignment.
        return androidx.databinding.DataBindingUtil.getBinding(
                ((android.view.ViewGroup) d.getDialog().findViewById(R.id.custom)).getChildAt(0));
    }

    private static void press(androidx.fragment.app.DialogFragment d, int button) {
        ((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(button).performClick();
        idle();
    }

    /** A zip made with zip4j: pairs of entry name and text; AES when a password is given. */
    private File zip(String name, java.nio.charset.Charset charset, String password, String... namesAndTexts) throws Exception {
        File file = new File(root, name);
        try (net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(file, password == null ? null : password.toCharArray())) {
            zip.setCharset(charset);
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                net.lingala.zip4j.model.ZipParameters parameters = new net.lingala.zip4j.model.ZipParameters();
                parameters.setFileNameInZip(namesAndTexts[i]);
                parameters.setEncryptFiles(password != null);
                parameters.setEncryptionMethod(net.lingala.zip4j.model.enums.EncryptionMethod.AES);
                zip.addStream(new java.io.ByteArrayInputStream(namesAndTexts[i + 1].getBytes("UTF-8")), parameters);
            }
        }
        return file;
    }

    /** Each entry's name and text, read back with zip4j. */
    private static java.util.Map<String, String> entries(File file, String password) throws Exception {
        // The TreeMap sorts by name, so comparing with an expected map does not depend on entry
        // order. Each entry's encrypted flag must match whether a password was given.
        java.util.Map<String, String> map = new java.util.TreeMap<>();
        try (net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(file, password == null ? null : password.toCharArray())) {
            for (net.lingala.zip4j.model.FileHeader header : zip.getFileHeaders()) {
                assertEquals(header.getFileName(), password != null, header.isEncrypted());
                try (java.io.InputStream in = zip.getInputStream(header)) {
                    map.put(header.getFileName(), new String(in.readAllBytes(), "UTF-8"));
                }
            }
        }
        return map;
    }

    @Test
    public void createAZipWithAPassword() throws Exception {
        file("a.txt", "aaa");
        file("b.txt", "bbb");
        start();
        longPress("a.txt");
        tapFile("b.txt");
        bottom(R.id.bottom_action_archive);
        mao.filebrowses.ui.dialog.CreateArchiveDialog d = dialog(mao.filebrowses.ui.dialog.CreateArchiveDialog.class);
        mao.filebrowses.binding.OptionsBindingBase options = form(d);
        // The message names what the default should be; a mismatch fails with it.
        assertEquals("named after the folder", root.getName(), options.nameInput.getText().toString());
        // no name, or encryption without a password, keeps the dialog open
        options.nameInput.setText("");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.getDialog().isShowing());
        options.nameInput.setText("pack");
        options.encryptCheck.performClick();
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.getDialog().isShowing());
        options.passwordInput.setText("pw");
        press(d, DialogInterface.BUTTON_POSITIVE);
        settle();
        File pack = new File(root, "pack.zip");
        java.util.Map<String, String> expected = new java.util.TreeMap<>();
        expected.put("a.txt", "aaa");
        expected.put("b.txt", "bbb");
        assertEquals(expected, entries(pack, "pw"));
        // Headers are readable without the password; only the entry contents are encrypted.
        try (net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(pack)) {
            assertEquals(net.lingala.zip4j.model.enums.AesKeyStrength.KEY_STRENGTH_256,
                    zip.getFileHeaders().get(0).getAesExtraDataRecord().getAesKeyStrength());
        }
        assertTrue(listed().contains("pack.zip"));
        assertFalse(tab().selectionMode);
    }

    @Test
    public void extractAZipIntoAChosenFolderAskingThePassword() throws Exception {
        zip("s.zip", java.nio.charset.StandardCharsets.UTF_8, "pw", "secret.txt", "hidden", "dir/d.txt", "d");
        start();
        longPress("s.zip");
        bottom(R.id.bottom_action_unarchive);
        mao.filebrowses.ui.dialog.UnarchiveDialogFragment d = dialog(mao.filebrowses.ui.dialog.UnarchiveDialogFragment.class);
        mao.filebrowses.binding.DialogUnarchiveBinding target = form(d);
        // The proposed target is a folder beside the archive named after it without ".zip".
        assertEquals(new File(root, "s").getPath(), target.pathView.getText().toString());

        // the target from the file chooser, opened at the archive's folder: a new folder made there,
        // entered, left by "..", entered again and taken
        target.pathView.performClick();
        idle();
        mao.filebrowses.ui.chooser.FileChooserDialog chooser = dialog(mao.filebrowses.ui.chooser.FileChooserDialog.class);
        View chosen = chooser.getDialog().getWindow().getDecorView();
        idleUntil(() -> findText(chosen, "s.zip") != null);
        // The neutral button of the chooser creates a folder, and answer supplies its name.
        press(chooser, DialogInterface.BUTTON_NEUTRAL);
        answer("out");
        idleUntil(() -> findText(chosen, "out") != null);
        assertTrue(new File(root, "out").isDirectory());
        // s.zip is only visible in the root. So after entering "out" it must disappear, and after
        // ".." it must reappear.
        for (String name : new String[] {"out", "..", "out"}) {
            layout(chooser.getDialog().findViewById(R.id.rv_file_chooser));
            row(chosen, name).performClick();
            idleUntil(() -> (findText(chosen, "s.zip") == null) == !name.equals(".."));
        }
        // The positive button takes the folder the chooser is in, here out.
        press(chooser, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new File(root, "out").getPath(), target.pathView.getText().toString());

        // asked for each encrypted entry until "remember" is ticked
        press(d, DialogInterface.BUTTON_POSITIVE);
        mao.filebrowses.ui.dialog.PasswordInputDialog ask = dialog(mao.filebrowses.ui.dialog.PasswordInputDialog.class);
        ((android.widget.EditText) ask.getDialog().findViewById(R.id.et_password)).setText("pw");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        mao.filebrowses.ui.dialog.PasswordInputDialog first = ask;
        // The first dialog was answered without "remember", so a second question has to appear.
        idleUntil(() -> showing(mao.filebrowses.ui.dialog.PasswordInputDialog.class) != null);
        ask = dialog(mao.filebrowses.ui.dialog.PasswordInputDialog.class);
        // A different instance shows this is a new question, not the first one still open.
        assertTrue(ask != first);
        ((android.widget.EditText) ask.getDialog().findViewById(R.id.et_password)).setText("pw");
        ((CheckBox) ask.getDialog().findViewById(R.id.cb_remember)).setChecked(true);
        press(ask, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("hidden", text(new File(root, "out/secret.txt")));
        assertEquals("d", text(new File(root, "out/dir/d.txt")));
    }

    /** The drawer's row of the mount, its group expanded when it is not. */
    private View mountRow() {
        // There are at most two passes. Each pass opens the drawer if needed and looks for a row
        // bound to BaseCloudItemBinding. Finding none, it expands the mount points group and tries
        // again, then fails.
        for (int tries = 0; tries < 2; tries++) {
            androidx.recyclerview.widget.RecyclerView list = drawerOpen() ? activity.findViewById(R.id.expand_menu) : openDrawer();
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (androidx.databinding.DataBindingUtil.getBinding(list.getChildAt(i)) instanceof mao.filebrowses.binding.BaseCloudItemBinding) {
                    return list.getChildAt(i);
                }
            }
            expand(string(R.string.mount_points));
        }
        throw new AssertionError("no mount row");
    }

    /** Answers the unmount question when the app asks it, and waits for the mount to go. */
    private void unmounted() {
        // Leaving a mount may either unmount at once or ask first, so the test waits for whichever
        // comes first. It confirms only if the mount is still there, then waits for the mounts to
        // empty.
        idleUntil(() -> activity.tabManager.mountItems.isEmpty() || showing(mao.filebrowses.ui.dialog.UnmountDialog.class) != null);
        if (!activity.tabManager.mountItems.isEmpty()) {
            click(showing(mao.filebrowses.ui.dialog.UnmountDialog.class), DialogInterface.BUTTON_POSITIVE);
        }
        idleUntil(() -> activity.tabManager.mountItems.isEmpty());
        settle();
    }

    @Test
    public void zipOpenedFromTheListIsBrowsedChangedAndUnmounted() throws Exception {
        String chinese = "\u4e2d\u6587.txt";
        // The zip's names are written in GBK: one non-ASCII name and one plain ASCII name.
        File z = zip("z.zip", java.nio.charset.Charset.forName("GBK"), null, chinese, "gbk", "inside.txt", "in");
        file("bad.zip", "not a zip");
        start();
        // one that is no zip is not mounted
        tapFile("bad.zip");
        activity.onNewIntent(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
        idleUntil(() -> string(R.string.mount_error).equals(latestToast()));
        settle();
        assertTrue(activity.tabManager.mountItems.isEmpty());
        assertTrue(listed().contains("bad.zip"));

        tapFile("z.zip");
        android.content.Intent view = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        activity.onNewIntent(view);
        idleUntil(() -> listed().contains("inside.txt"));
        // The ASCII name is listed, but the non-ASCII one is not read as itself under the default
        // charset.
        assertFalse(listed().contains(chinese));

        // the mount's options read the names with another charset
        mao.filebrowses.binding.BaseCloudItemBinding mount = androidx.databinding.DataBindingUtil.getBinding(mountRow());
        mount.actionButton.performClick();
        tapInPopup(string(R.string.edit));
        mao.filebrowses.ui.dialog.ArchiveOptionsDialog options = dialog(mao.filebrowses.ui.dialog.ArchiveOptionsDialog.class);
        mao.filebrowses.binding.PasswordDialogBindingBase charset = form(options);
        // The charset is picked from a popup opened by the field, and the positive button applies
        // it to the mount.
        charset.valueSecond.performClick();
        idle();
        tapInPopup("GBK");
        assertEquals("GBK", charset.valueSecond.getText().toString());
        press(options, DialogInterface.BUTTON_POSITIVE);
        activity.onBackPressed();
        settleDrawer();
        // The list is refreshed on every poll until the name appears decoded with GBK.
        idleUntil(() -> {
            menu(R.id.toolbar_refresh);
            return listed().contains(chinese);
        });

        // a file made inside is in the zip once it is unmounted from the drawer
        menu(R.id.toolbar_create_file);
        // The new file is created inside the mounted zip. After unmount it must be an entry of the
        // zip on disk, with the existing entry's content kept.
        answer("added.txt");
        idleUntil(() -> listed().contains("added.txt"));
        mount = androidx.databinding.DataBindingUtil.getBinding(mountRow());
        mount.actionButton.performClick();
        tapInPopup(string(R.string.umount));
        unmounted();
        assertTrue(entries(z, null).containsKey("added.txt"));
        assertEquals("in", entries(z, null).get("inside.txt"));
        activity.onBackPressed();
        settleDrawer();
        back();
        assertTrue(listed().contains("z.zip"));

        // opened again from another app's view intent, Back leaves the zip and unmounts it
        activity.onNewIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.fromFile(z), "application/zip"));
        idleUntil(() -> listed().contains("added.txt"));
        activity.onBackPressed();
        unmounted();
        assertTrue(tab().getCurrentState().current.isSamePath(BaseApp.externalStorageRoot));
        assertTrue(listed().contains("z.zip"));
    }

    private java.util.List<String> clouds() {
        // Collects the path of each CloudItem among the storage items, in list order. The path is
        // what the tests compare as the storage's name.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (mao.filebrowses.ui.items.StorageItem item : activity.tabManager.storageItems) {
            if (item instanceof mao.filebrowses.ui.items.CloudItem) names.add(item.path);
        }
        return names;
    }

    @Test
    public void cloudStoragesAddedEditedAndRemovedWithAKeyFromTheChooser() throws Exception {
        // an SFTP server on 127.0.0.1 that lets in the key kept under a passphrase in keys/id_rsa
        com.jcraft.jsch.KeyPair key = com.jcraft.jsch.KeyPair.genKeyPair(new com.jcraft.jsch.JSch(), com.jcraft.jsch.KeyPair.RSA, 2048);
        folder("keys");
        key.writePrivateKey(new File(root, "keys/id_rsa").getPath(), "secret".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        key.writePublicKey(new File(root, "keys/id_rsa.pub").getPath(), "u");
        file("srv/home/k.txt", "key");
        org.apache.sshd.server.SshServer server = org.apache.sshd.server.SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setKeyPairProvider(new org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider());
        server.setPublickeyAuthenticator(new org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator(
                new File(root, "keys/id_rsa.pub").toPath()));
        server.setSubsystemFactories(java.util.Collections.singletonList(new org.apache.sshd.sftp.server.SftpSubsystemFactory()));
        // The server's file system is rooted at srv, so the remote /home is srv/home holding
        // k.txt.
        server.setFileSystemFactory(new org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory(new File(root, "srv").toPath()));
        server.start();
        try {
            // The port is read back from the started server. stop in finally shuts it down even
            // when the steps fail.
            cloudStorages(server.getPort());
        } finally {
            server.stop(true);
        }
    }

    private void cloudStorages(int port) throws Exception {
        start();
        openDrawer();
        activity.findViewById(R.id.action_overflow).performClick();
        idle();
        tapInPopup(string(R.string.add_storage));
        mao.common.dialog.ListDialogFragment kinds = dialog(mao.common.dialog.ListDialogFragment.class);
        android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) kinds.getDialog()).getListView();
        layout(list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        mao.filebrowses.ui.dialog.CloudDeviceDialog d = dialog(mao.filebrowses.ui.dialog.CloudDeviceDialog.class);
        mao.filebrowses.binding.ConnectionEditBinding fields = form(d);
        assertEquals("sftp://", fields.urlInput.getText().toString());

        // refused: no host, no address, another scheme, a key file that is not there
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.empty_host), fields.urlLayout.getError().toString());
        fields.urlInput.setText("");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.empty_uri), fields.urlLayout.getError().toString());
        fields.urlInput.setText("ftp://127.0.0.1/");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.cannot_support_scheme), fields.urlLayout.getError().toString());
        fields.urlInput.setText("sftp://127.0.0.1:" + port + "/home");
        fields.usernameInput.setText("u");
        fields.usePrivateKeyCheck.performClick();
        idle();
        // A key path that does not exist must keep the dialog open with an error on the key field.
        fields.privateKeyInput.setText(new File(root, "keys/none").getPath());
        // (not idled while the error shows: Robolectric lays the weighted row with its error out again and again)
        ((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(d.getDialog().isShowing());
        assertTrue(fields.keyPathLayout.isShown());
        assertEquals(string(R.string.key_does_not_exist), fields.keyPathLayout.getError().toString());
        fields.privateKeyInput.setText("");
        // Clearing the path clears the error, and none of the refused attempts added a storage.
        assertNull(fields.keyPathLayout.getError());
        idle();
        assertTrue(clouds().isEmpty());

        // the key from the file chooser
        fields.btnChooserKey.performClick();
        mao.filebrowses.ui.chooser.FileChooserDialog chooser = dialog(mao.filebrowses.ui.chooser.FileChooserDialog.class);
        android.view.View chosen = chooser.getDialog().getWindow().getDecorView();
        idleUntil(() -> findText(chosen, "keys") != null);
        layout(chooser.getDialog().findViewById(R.id.rv_file_chooser));
        row(chosen, "keys").performClick();
        idleUntil(() -> findText(chosen, "id_rsa") != null);
        layout(chooser.getDialog().findViewById(R.id.rv_file_chooser));
        // Picking a file closes the chooser and writes the file's path into the key field.
        row(chosen, "id_rsa").performClick();
        idle();
        assertFalse(chooser.getDialog() != null && chooser.getDialog().isShowing());
        assertEquals(new File(root, "keys/id_rsa").getPath(), fields.privateKeyInput.getText().toString());
        fields.passphraseInput.setText("secret");
        fields.compressedCheck.performClick();
        // the form as the system keeps it for a restore of the app: compression stays on
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writing the arguments to a Parcel and reading them back mimics the system restoring the
        // dialog. The ConnectionInfo under "options_key" must still have compression on.
        d.getArguments().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        android.os.Bundle restored = android.os.Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(mao.filebrowses.ui.browser.ConnectionInfo.class.getClassLoader());
        assertTrue(restored.<mao.filebrowses.ui.browser.ConnectionInfo>getParcelable("options_key").compressed);
        press(d, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> clouds().size() == 1);
        assertEquals(java.util.Arrays.asList("127.0.0.1"), clouds());
        // The new storage is the last item. Its URI carries user, key path and passphrase as query
        // parameters.
        android.net.Uri saved = ((mao.filebrowses.ui.items.CloudItem) activity.tabManager.storageItems.get(
                activity.tabManager.storageItems.size() - 1)).entry.uri;
        assertEquals("sftp", saved.getScheme());
        assertEquals("127.0.0.1:" + port, saved.getAuthority());
        assertEquals("u", saved.getQueryParameter("username"));
        assertEquals(new File(root, "keys/id_rsa").getPath(), saved.getQueryParameter("privateKey"));
        assertEquals("secret", saved.getQueryParameter("passphrase"));

        // a WebDAV storage on the same host gets a name of its own
        activity.findViewById(R.id.action_overflow).performClick();
        idle();
        tapInPopup(string(R.string.add_storage));
        kinds = dialog(mao.common.dialog.ListDialogFragment.class);
        list = ((androidx.appcompat.app.AlertDialog) kinds.getDialog()).getListView();
        layout(list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        d = dialog(mao.filebrowses.ui.dialog.CloudDeviceDialog.class);
        fields = form(d);
        assertEquals("", fields.urlInput.getText().toString());
        fields.urlInput.setText("http://127.0.0.1:8080/dav");
        fields.usernameInput.setText("w");
        fields.passwordInput.setText("p");
        press(d, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> clouds().size() == 2);
        assertEquals(java.util.Arrays.asList("127.0.0.1", "127.0.0.11"), clouds());
        saved = ((mao.filebrowses.ui.items.CloudItem) activity.tabManager.storageItems.get(
                activity.tabManager.storageItems.size() - 1)).entry.uri;
        assertEquals("http://127.0.0.1:8080/dav?username=w&password=p", saved.toString());

        // opened from its row, the key and its passphrase let the app in to list the server's folder
        expand(string(R.string.storage));
        // Listing k.txt proves the key and passphrase were used to log in. Back then leaves the
        // server and the mount is removed.
        drawerRow("127.0.0.1").performClick();
        idleUntil(() -> activity.tabManager.operations.isEmpty() && listed().contains("k.txt"));
        activity.onBackPressed();
        settleDrawer();
        back();
        unmounted();

        // edited from its row's menu: the form comes back filled, a new name replaces the row
        mao.filebrowses.binding.BaseProgressItemBinding row = androidx.databinding.DataBindingUtil.getBinding(drawerRow("127.0.0.1"));
        row.overflowButton.performClick();
        tapInPopup(string(R.string.edit));
        d = dialog(mao.filebrowses.ui.dialog.CloudDeviceDialog.class);
        fields = form(d);
        // Editing opens the form filled from the saved URI. pathInput sets the name, and the
        // renamed row keeps its place first in the list.
        assertEquals("sftp://127.0.0.1:" + port + "/home", fields.urlInput.getText().toString());
        assertEquals("u", fields.usernameInput.getText().toString());
        assertTrue(fields.usePrivateKeyCheck.isChecked());
        assertEquals("secret", fields.passphraseInput.getText().toString());
        fields.pathInput.setText("Home server");
        press(d, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> clouds().contains("Home server"));
        assertEquals(java.util.Arrays.asList("Home server", "127.0.0.11"), clouds());

        // After restart the storages are read back from storage; their order is not fixed, so they
        // are sorted before comparing.
        restart();
        assertEquals(java.util.Arrays.asList("127.0.0.11", "Home server"), sorted(clouds()));
        expand(string(R.string.storage));
        row = androidx.databinding.DataBindingUtil.getBinding(drawerRow("Home server"));
        row.overflowButton.performClick();
        tapInPopup(string(R.string.remove));
        // Removing from the row's menu must persist, so only the WebDAV storage is left after
        // another restart.
        idleUntil(() -> clouds().size() == 1);
        restart();
        assertEquals(java.util.Arrays.asList("127.0.0.11"), clouds());
    }
}
