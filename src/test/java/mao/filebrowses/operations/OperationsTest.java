/*
 * Runs the app's copy, move, delete, zip, extract and properties jobs end to end on real files in
 * a temporary folder, then checks the files on disk and what each job reports. Most jobs go
 * through the submit helper, which attaches a listener that records the start and end events;
 * callers wait until both have arrived before checking the outcome. Jobs that need an answer from
 * the user show dialog fragments on the main activity. The dialog helper finds the newly shown
 * one, and click presses a button and drains the main looper so the answer reaches the waiting
 * job. The RAR case builds its archive in memory with rar4, block and rar3Encrypt.
 */
package mao.filebrowses.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mao.filebrowses.AppTest;
import mao.filebrowses.R;
import mao.filebrowses.operations.tasks.PropertiesTask;
import mao.filebrowses.operations.tasks.ArchiveTask;
import mao.filebrowses.operations.tasks.CopyTask;
import mao.filebrowses.operations.tasks.DeleteTask;
import mao.filebrowses.operations.tasks.ExtractTask;
import mao.filebrowses.operations.tasks.MoveTask;
import mao.filebrowses.ui.MainActivity;
import mao.filebrowses.ui.browser.DeleteOperationListener;
import mao.filebrowses.ui.dialog.FileOverwriteDialog;
import mao.filebrowses.ui.dialog.PasswordInputDialog;
import mao.filebrowses.viewmodel.ViewModels;
import mao.util.FormatUtils;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.enums.AesKeyStrength;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/** The file jobs as the app submits them: through OperationService.submit, watched by a TaskListener. */
public class OperationsTest extends AppTest {

    /**
     * Started once per test; every dialog a job shows is looked up in this activity's fragment
     * manager.
     */
    private MainActivity activity;
    /**
     * A fresh folder for each test, so files from one test never collide with another's.
     */
    private File dir;

    @Before
    public void setUp() throws IOException {
        activity = startMain();
        // Created under the app's own files directory with the prefix "ops", so the jobs work on
        // paths inside app storage.
        dir = Files.createTempDirectory(RuntimeEnvironment.getApplication().getFilesDir().toPath(), "ops").toFile();
    }

    /**
     * Writes text as UTF-8 at a path relative to dir, creating missing parents first so nested
     * paths such as "src/sub/b.txt" work; an existing file is overwritten, which the overwrite
     * test relies on to restore the "old" contents.
     */
    private File file(String path, String text) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private File folder(String path) {
        File f = new File(dir, path);
        f.mkdirs();
        return f;
    }

    /**
     * Jobs take VfsPath values, so every File is turned into one from its absolute path.
     */
    private static VfsPath vfs(File f) {
        return FileEntryFactory.fromPath(f.getAbsolutePath());
    }

    private static List<VfsPath> paths(File... files) {
        List<VfsPath> list = new ArrayList<>();
        for (File f : files) list.add(vfs(f));
        return list;
    }

    /** Submits the operation as the app does, with a listener that records start and end. */
    private static <T extends Operation> List<T> submit(T operation) {
        // Receives the operation twice, once on start and once on end, so a size of 2 means the
        // job has finished and events.get(1) is the finished operation.
        List<T> events = new ArrayList<>();
        operation.listener = new TaskListener<T>() {
            @Override
            public void onStart(T op) {
                // the service keeps a started operation where the progress dialogs look it up
                assertEquals(op, OperationService.findOperation(op.serial));
                events.add(op);
            }

            @Override
            public void onEnd(T op) {
                events.add(op);
            }
        };
        // Returns at once because the job runs asynchronously; callers must wait on the events
        // list before checking anything.
        OperationService.submit(operation);
        return events;
    }

    /**
     * For jobs that ask no questions: waits for both events and returns the same instance so its
     * state and result lists can be read.
     */
    private static <T extends Operation> T run(T operation) {
        List<T> events = submit(operation);
        waitFor("the end of " + operation, () -> events.size() == 2);
        return operation;
    }

    /**
     * Polls for a shown dialog of the given type, meaning getDialog is non-null, other than
     * previous. Passing the earlier dialog keeps a second question apart from the first while the
     * old fragment is still attached. If several match, the last one in the fragment list wins.
     */
    private <T extends DialogFragment> T dialog(Class<T> type, T previous) {
        Fragment[] found = new Fragment[1];
        waitFor("a " + type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f != previous && ((DialogFragment) f).getDialog() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static void click(DialogFragment fragment, int button) {
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        // Runs what the click posted to the main looper, so the answer has been handed on before
        // the caller waits again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares by path string in a set, so the order in which a job reports files does not matter.
     */
    private static HashSet<String> names(Collection<VfsPath> paths) {
        HashSet<String> names = new HashSet<>();
        for (VfsPath p : paths) names.add(p.getPath());
        return names;
    }

    @Test
    public void copiesFilesAndFolders() throws IOException {
        File src = folder("src");
        file("src/a.txt", "alpha");
        file("src/sub/b.txt", "beta");
        File c = file("c.txt", "gamma");
        File dest = folder("dest");

        CopyTask task = run(new CopyTask(paths(src, c), vfs(dest)));

        assertEquals(OperationState.COMPLETE, task.state);
        assertEquals("alpha", text(new File(dest, "src/a.txt")));
        assertEquals("beta", text(new File(dest, "src/sub/b.txt")));
        assertEquals("gamma", text(new File(dest, "c.txt")));
        assertEquals("source files stay", "alpha", text(new File(src, "a.txt")));
        // Only the top-level items appear as created; the nested a.txt, sub and b.txt are not
        // listed.
        assertEquals(new HashSet<>(Arrays.asList(new File(dest, "src").getPath(), new File(dest, "c.txt").getPath())),
                names(task.getCreatedFiles()));

        // a file copied into its own folder gets a new name beside it
        CopyTask again = run(new CopyTask(paths(c), vfs(dir)));
        // The copy index goes before the extension, so c.txt becomes "c (1).txt" and the original
        // stays untouched.
        assertEquals("gamma", text(new File(dir, "c (1).txt")));
        assertEquals("gamma", text(c));
        assertEquals(new HashSet<>(Arrays.asList(new File(dir, "c (1).txt").getPath())), names(again.getCreatedFiles()));
    }

    @Test
    public void movesFilesAndFolders() throws IOException {
        File src = folder("src");
        file("src/sub/a.txt", "alpha");
        File b = file("b.txt", "beta");
        File dest = folder("dest");

        MoveTask task = run(new MoveTask(paths(src, b), vfs(dest)));

        assertEquals(OperationState.COMPLETE, task.state);
        assertEquals("alpha", text(new File(dest, "src/sub/a.txt")));
        assertEquals("beta", text(new File(dest, "b.txt")));
        assertFalse(src.exists());
        assertFalse(b.exists());
        assertEquals(new HashSet<>(Arrays.asList(new File(dest, "src").getPath(), new File(dest, "b.txt").getPath())),
                names(task.getCreatedFiles()));
        // The moved sources are reported as removed, again only the top-level items.
        assertEquals(new HashSet<>(Arrays.asList(src.getPath(), b.getPath())), names(task.getRemovedFiles()));
    }

    @Test
    public void copyOntoExistingNamesFollowsTheOverwriteAnswer() throws IOException {
        File a = file("src/a.txt", "new a");
        File b = file("src/b.txt", "new b");
        File dest = folder("dest");
        file("dest/a.txt", "old a");
        file("dest/b.txt", "old b");

        // skip, for this file only: asked again for the second, which is overwritten
        List<CopyTask> events = submit(new CopyTask(paths(a, b), vfs(dest)));
        FileOverwriteDialog first = dialog(FileOverwriteDialog.class, null);
        // Negative with the checkbox unchecked skips this file only, so a second question must
        // follow for the other file.
        click(first, DialogInterface.BUTTON_NEGATIVE);
        FileOverwriteDialog second = dialog(FileOverwriteDialog.class, first);
        click(second, DialogInterface.BUTTON_POSITIVE);
        waitFor("the end of the copy", () -> events.size() == 2);
        List<String> contents = Arrays.asList(text(new File(dest, "a.txt")), text(new File(dest, "b.txt")));
        // The exclusive-or requires exactly one file to keep its old text, whichever of the two
        // was asked about first.
        assertTrue(contents.toString(), contents.contains("old a") ^ contents.contains("old b"));
        assertTrue(contents.toString(), contents.contains("new a") ^ contents.contains("new b"));

        // overwrite, for all: asked once
        file("dest/a.txt", "old a");
        file("dest/b.txt", "old b");
        List<CopyTask> events2 = submit(new CopyTask(paths(a, b), vfs(dest)));
        FileOverwriteDialog all = dialog(FileOverwriteDialog.class, second);
        ((CheckBox) all.getDialog().findViewById(R.id.checkBox)).setChecked(true);
        click(all, DialogInterface.BUTTON_POSITIVE);
        waitFor("the end of the copy", () -> events2.size() == 2);
        assertEquals("new a", text(new File(dest, "a.txt")));
        assertEquals("new b", text(new File(dest, "b.txt")));
        // Any other FileOverwriteDialog still attached fails the check, so the second copy may
        // have shown only this one question.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse("asked again", f instanceof FileOverwriteDialog && f != all);
        }
    }

    @Test
    public void moveOntoAnExistingNameFollowsTheAnswer() throws IOException {
        File a = file("a.txt", "new a");
        File dest = folder("dest");
        file("dest/a.txt", "old a");

        // skipped: the file stays where it was
        List<MoveTask> events = submit(new MoveTask(paths(a), vfs(dest)));
        FileOverwriteDialog skip = dialog(FileOverwriteDialog.class, null);
        click(skip, DialogInterface.BUTTON_NEGATIVE);
        waitFor("the end of the move", () -> events.size() == 2);
        assertEquals("new a", text(a));
        assertEquals("old a", text(new File(dest, "a.txt")));
        // A skipped move leaves the source in place and reports nothing removed.
        assertTrue(events.get(1).getRemovedFiles().isEmpty());

        // overwritten: the file moves
        List<MoveTask> events2 = submit(new MoveTask(paths(a), vfs(dest)));
        // Excludes the skip dialog so the question of the new move is pressed, not the old one.
        click(dialog(FileOverwriteDialog.class, skip), DialogInterface.BUTTON_POSITIVE);
        waitFor("the end of the move", () -> events2.size() == 2);
        assertFalse(a.exists());
        assertEquals("new a", text(new File(dest, "a.txt")));
        assertEquals(new HashSet<>(Arrays.asList(a.getPath())), names(events2.get(1).getRemovedFiles()));
    }

    @Test
    public void cancelStopsACopyMidway() throws IOException {
        List<File> sources = new ArrayList<>();
        // Each name already exists in dest with "old", so every file of the copy meets a conflict.
        for (String name : new String[]{"a", "b", "c"}) {
            sources.add(file("src/" + name, "new"));
            file("dest/" + name, "old");
        }
        File dest = new File(dir, "dest");
        CopyTask task = new CopyTask(paths(sources.toArray(new File[0])), vfs(dest));
        List<CopyTask> events = submit(task);
        // the copy waits on the first existing file; cancel it there, then let it go on
        FileOverwriteDialog ask = dialog(FileOverwriteDialog.class, null);
        // Cancelled while the job blocks on its first question; the overwrite-all answer below
        // then releases it.
        task.cancel();
        ((CheckBox) ask.getDialog().findViewById(R.id.checkBox)).setChecked(true);
        click(ask, DialogInterface.BUTTON_POSITIVE);
        waitFor("the end of the copy", () -> events.size() == 2);

        int copied = 0;
        for (String name : new String[]{"a", "b", "c"}) {
            if (text(new File(dest, name)).equals("new")) copied++;
        }
        // Only the file that was being asked about gets copied, and the job reports no created
        // files even though one was written.
        assertEquals("files copied", 1, copied);
        assertTrue(task.getCreatedFiles().isEmpty());
    }

    @Test
    public void deletesATreeOnceConfirmed() throws IOException {
        File tree = folder("tree");
        file("tree/a.txt", "a");
        file("tree/sub/b.txt", "b");
        File single = file("single.txt", "s");
        // The delete uses the app's own listener rather than the recording one, so its end is
        // detected through the task state.
        DeleteOperationListener listener = new DeleteOperationListener(ViewModels.getExplorerViewModel(activity));

        // refused: nothing goes
        DeleteTask refused = new DeleteTask(paths(tree, single));
        refused.listener = listener;
        OperationService.submit(refused);
        click(dialog(mao.filebrowses.ui.dialog.DeleteConfirmDialog.class, null), DialogInterface.BUTTON_NEGATIVE);
        // A refused delete still ends COMPLETE, only with nothing removed.
        waitFor("the refused delete", () -> refused.state == OperationState.COMPLETE);
        assertTrue(new File(tree, "sub/b.txt").exists());
        assertTrue(single.exists());
        assertTrue(refused.getRemovedFiles().isEmpty());

        DeleteTask task = new DeleteTask(paths(tree, single));
        task.listener = listener;
        OperationService.submit(task);
        click(dialog(mao.filebrowses.ui.dialog.DeleteConfirmDialog.class, null), DialogInterface.BUTTON_POSITIVE);
        waitFor("the delete", () -> task.state == OperationState.COMPLETE);
        assertFalse(tree.exists());
        assertFalse(single.exists());
        assertEquals(new HashSet<>(Arrays.asList(tree.getPath(), single.getPath())), names(task.getRemovedFiles()));
    }

    @Test
    public void createsAZipWithLevelAndPassword() throws Exception {
        File src = folder("src");
        file("src/a.txt", "alpha alpha alpha alpha");
        file("src/sub/b.txt", "beta");
        File plain = new File(dir, "plain.zip");
        File secret = new File(dir, "secret.zip");

        // An empty password leaves every entry unencrypted even though an AES method is named.
        ArchiveTask task = run(new ArchiveTask(paths(src), vfs(plain), "", "AES256", 9));
        assertEquals(OperationState.COMPLETE, task.state);
        net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(plain);
        HashSet<String> names = new HashSet<>();
        for (FileHeader h : zip.getFileHeaders()) {
            names.add(h.getFileName());
            assertFalse("no password, no encryption", h.isEncrypted());
        }
        // Entries are relative to the parent of the source folder, so they start with "src/";
        // folders appear as their own entries ending in "/".
        assertEquals(new HashSet<>(Arrays.asList("src/", "src/a.txt", "src/sub/", "src/sub/b.txt")), names);
        // The only created file reported is the archive itself.
        assertEquals(Arrays.asList(vfs(plain)), new ArrayList<>(task.getCreatedFiles()));

        // Level 0 with the password "pw" and 128-bit AES.
        run(new ArchiveTask(paths(src), vfs(secret), "pw", "AES128", 0));
        zip = new net.lingala.zip4j.ZipFile(secret, "pw".toCharArray());
        FileHeader a = zip.getFileHeader("src/a.txt");
        assertTrue(a.isEncrypted());
        assertEquals(AesKeyStrength.KEY_STRENGTH_128, a.getAesExtraDataRecord().getAesKeyStrength());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reading the entry back through the password proves it decrypts to the original text.
        zip.getInputStream(a).transferTo(out);
        assertEquals("alpha alpha alpha alpha", out.toString("UTF-8"));

        // the level reaches the compressor
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20000; i++) text.append("line ").append(i).append(": ").append(i * i % 977).append('\n');
        File big = file("big.txt", text.toString());
        File fast = new File(dir, "fast.zip");
        File best = new File(dir, "best.zip");
        run(new ArchiveTask(paths(big), vfs(fast), "", "", 1));
        run(new ArchiveTask(paths(big), vfs(best), "", "", 9));
        long fastSize = new net.lingala.zip4j.ZipFile(fast).getFileHeader("big.txt").getCompressedSize();
        long bestSize = new net.lingala.zip4j.ZipFile(best).getFileHeader("big.txt").getCompressedSize();
        // Level 9 must give a strictly smaller compressed entry than level 1 for the same text.
        assertTrue(fastSize + " vs " + bestSize, bestSize < fastSize);
    }

    @Test
    public void extractsZipAndRarAskingThePassword() throws Exception {
        file("src/a.txt", "alpha");
        file("src/sub/b.txt", "beta");
        File secret = new File(dir, "secret.zip");
        run(new ArchiveTask(paths(new File(dir, "src")), vfs(secret), "pw", "AES256", 5));
        File out = folder("out");

        List<ExtractTask> events = submit(new ExtractTask(vfs(secret), vfs(out), "UTF-8"));
        PasswordInputDialog ask = dialog(PasswordInputDialog.class, null);
        ((EditText) ask.getDialog().findViewById(R.id.et_password)).setText("pw");
        ((CheckBox) ask.getDialog().findViewById(R.id.cb_remember)).setChecked(true);
        click(ask, DialogInterface.BUTTON_POSITIVE);
        waitFor("the end of the extraction", () -> events.size() == 2);
        ExtractTask task = events.get(1);
        // The exception text is the failure message, so a failed extraction shows its cause.
        assertEquals(String.valueOf(task.getException()), OperationState.COMPLETE, task.state);
        assertEquals("alpha", text(new File(out, "src/a.txt")));
        assertEquals("beta", text(new File(out, "src/sub/b.txt")));
        assertEquals(100, task.progress);
        // The destination folder, not the extracted entries, is reported as created.
        assertEquals(Arrays.asList(vfs(out)), new ArrayList<>(task.getCreatedFiles()));

        // a wrong password fails the task
        File out2 = folder("out2");
        List<ExtractTask> wrong = submit(new ExtractTask(vfs(secret), vfs(out2), "UTF-8"));
        PasswordInputDialog ask2 = dialog(PasswordInputDialog.class, ask);
        ((EditText) ask2.getDialog().findViewById(R.id.et_password)).setText("nope");
        click(ask2, DialogInterface.BUTTON_POSITIVE);
        waitFor("the failed extraction", () -> wrong.size() == 2);
        // A wrong password ends the job FAILED rather than COMPLETE.
        assertEquals(OperationState.FAILED, wrong.get(1).state);

        // an entry named to climb out of the folder is refused
        net.lingala.zip4j.model.ZipParameters climb = new net.lingala.zip4j.model.ZipParameters();
        // This name would resolve one level above out4, to dir/evil.txt.
        climb.setFileNameInZip("../evil.txt");
        File evil = new File(dir, "evil.zip");
        new net.lingala.zip4j.ZipFile(evil).addStream(new java.io.ByteArrayInputStream(new byte[]{1}), climb);
        File out4 = folder("out4");
        // The archive has no password, so no dialog is needed; the job must fail and nothing may
        // land outside out4.
        ExtractTask refused = run(new ExtractTask(vfs(evil), vfs(out4), "UTF-8"));
        assertEquals(OperationState.FAILED, refused.state);
        assertFalse(new File(dir, "evil.txt").exists());

        File rar = new File(dir, "t.rar");
        // Entry names use a backslash separator and null content makes "dir" a folder; extraction
        // must produce dir/c.txt under out3.
        Files.write(rar.toPath(), rar4(new String[]{"dir", "dir\\c.txt", "top.txt"},
                new String[]{null, "rar content\n", "top"}, "secret"));
        File out3 = folder("out3");
        List<ExtractTask> fromRar = submit(new ExtractTask(vfs(rar), vfs(out3), "UTF-8"));
        PasswordInputDialog ask3 = dialog(PasswordInputDialog.class, ask2);
        ((EditText) ask3.getDialog().findViewById(R.id.et_password)).setText("secret");
        click(ask3, DialogInterface.BUTTON_POSITIVE);
        waitFor("the end of the rar extraction", () -> fromRar.size() == 2);
        assertEquals(String.valueOf(fromRar.get(1).getException()), OperationState.COMPLETE, fromRar.get(1).state);
        assertEquals("rar content\n", text(new File(out3, "dir/c.txt")));
        assertEquals("top", text(new File(out3, "top.txt")));
        assertEquals(100, fromRar.get(1).progress);
    }

    /** A RAR 4 archive with the entries stored, the files encrypted with the password (a null content makes a folder). */
    private static byte[] rar4(String[] names, String[] contents, String password) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        block(out, new byte[]{0x73, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0});
        // A fixed salt keeps the output the same on every run; each file is encrypted with it and
        // it is written after that file's header.
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        for (int i = 0; i < names.length; i++) {
            boolean file = contents[i] != null;
            byte[] name = names[i].getBytes(StandardCharsets.UTF_8);
            byte[] data = file ? contents[i].getBytes(StandardCharsets.UTF_8) : new byte[0];
            // Folders carry no data and are not encrypted.
            byte[] packed = file ? rar3Encrypt(data, password, salt) : data;
            // The checksum covers the plain data, not the encrypted bytes.
            CRC32 crc = new CRC32();
            crc.update(data);
            // The size counts the two checksum bytes that block adds in front, hence the buffer of
            // size - 2, plus 8 bytes of salt for files; for "top.txt" that is 32 + 7 + 8 = 47, a
            // 45-byte buffer.
            int size = 32 + name.length + (file ? 8 : 0);
            java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(size - 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // Packed length then plain length, each written little-endian by the buffer order; the
            // remaining fields are written as given.
            h.put((byte) 0x74).putShort((short) (file ? 0x8404 : 0x80e0)).putShort((short) size)
                    .putInt(packed.length).putInt(data.length).put((byte) 2).putInt((int) crc.getValue())
                    .putInt(0x576eb1aa).put((byte) 29).put((byte) 0x30).putShort((short) name.length)
                    .putInt(file ? 0x20 : 0x10).put(name);
            if (file) h.put(salt);
            block(out, h.array());
            // The packed data follows its header directly.
            out.writeBytes(packed);
        }
        out.writeBytes(new byte[]{(byte) 0xc4, 0x3d, 0x7b, 0x00, 0x40, 0x07, 0x00});
        return out.toByteArray();
    }

    /**
     * Prefixes rest with the low 16 bits of its CRC32, low byte first; the checksum covers rest
     * only, not itself.
     */
    private static void block(ByteArrayOutputStream out, byte[] rest) {
        CRC32 crc = new CRC32();
        crc.update(rest);
        out.write((int) crc.getValue() & 0xff);
        out.write((int) (crc.getValue() >> 8) & 0xff);
        out.writeBytes(rest);
    }

    /** RAR 3 encryption: AES-128-CBC, key and IV from 2^18 SHA-1 rounds over the UTF-16 password and the salt. */
    private static byte[] rar3Encrypt(byte[] data, String password, byte[] salt) throws Exception {
        ByteArrayOutputStream seed = new ByteArrayOutputStream();
        // Each char is written as its low byte followed by a zero byte, which matches UTF-16LE
        // only for chars below 256, since write keeps just 8 bits.
        for (char c : password.toCharArray()) {
            seed.write(c);
            seed.write(0);
        }
        seed.writeBytes(salt);
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        ByteArrayOutputStream rounds = new ByteArrayOutputStream();
        byte[] iv = new byte[16];
        // Each round appends the seed and a 3-byte little-endian counter; for "secret" the seed is
        // 12 + 8 = 20 bytes, so the buffer grows to 23 * 262144 bytes, about 6 MB.
        for (int i = 0; i < 0x40000; i++) {
            rounds.writeBytes(seed.toByteArray());
            rounds.write(i);
            rounds.write(i >>> 8);
            rounds.write(i >>> 16);
            // Every 0x4000th round gives one IV byte, at indices 0 through 15, exactly filling iv;
            // digest resets the hash, so each call covers all bytes written so far.
            if (i % 0x4000 == 0) iv[i / 0x4000] = sha.digest(rounds.toByteArray())[19];
        }
        byte[] digest = sha.digest(rounds.toByteArray());
        byte[] key = new byte[16];
        // Reverses the bytes within each 4-byte group of the digest: key[0] takes digest[3],
        // key[1] takes digest[2] and key[4] takes digest[7].
        for (int i = 0; i < 16; i++) key[i] = digest[(i & ~3) + 3 - (i & 3)];
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // NoPadding needs whole blocks, so the data is zero-padded up to a multiple of 16: "rar
        // content\n" goes from 12 to 16 bytes, while a 16-byte input stays 16.
        return aes.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
    }

    @Test
    public void archiveInfoCountsSizesFilesAndFolders() throws IOException {
        File tree = folder("tree");
        file("tree/a.txt", "12345");
        file("tree/sub/b.txt", "1234567890");
        File c = file("c.txt", "123");

        PropertiesTask task = run(new PropertiesTask(paths(tree, c)));

        assertEquals(OperationState.COMPLETE, task.state);
        // The size total is 5 + 10 + 3 = 18 bytes across the three files.
        assertEquals(FormatUtils.formatSize(18), task.title);
        // The folder count, tree and sub, comes back in currentFile and the file count in
        // currentDirectory.
        assertEquals("folders", "2", task.currentFile);
        assertEquals("files", "3", task.currentDirectory);
        // The date text is the folder's modification time in minute precision.
        assertEquals(android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", tree.lastModified()).toString(), task.dateText);
    }
}
