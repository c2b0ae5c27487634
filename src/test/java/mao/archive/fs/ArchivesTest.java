/*
 * Drives the app against zip and rar files made in the temporary folder, opening each through a
 * view intent and checking the mounted tree's names, sizes, times and contents. Zips are built and
 * read back with zip4j, while rar files are assembled byte by byte by the rar and block helpers.
 * Password prompts are answered by running reads on one background thread while the main looper is
 * idled until the dialog shows. Most tests end by unmounting, which is when edits are written
 * back, and then inspect the saved archive directly.
 */
package mao.archive.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mao.archive.MountAppTest;
import mao.filebrowses.R;
import mao.filebrowses.ui.dialog.ArchiveOptionsDialog;
import mao.filebrowses.ui.dialog.PasswordInputDialog;
import mao.filebrowses.ui.dialog.UnarchiveDialogFragment;
import mao.filebrowses.ui.dialog.UnmountDialog;
import mao.filebrowses.ui.items.MountItem;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Test;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/** Zip and rar files opened as folders the way the app opens them (a view intent for the file). */
public class ArchivesTest extends MountAppTest {

    /**
     * Built from calendar fields with no milliseconds and an even second, so the value survives
     * the DOS times of both zip and rar, whose seconds are stored halved. The tests compare
     * getLastModified against it exactly.
     */
    private static final long TIME = new GregorianCalendar(2020, 0, 2, 3, 4, 6).getTimeInMillis();

    /**
     * Reads that may bring up the password dialog run here, off the main looper that shows it.
     * Being a single thread, it runs tasks one at a time in submission order.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @After
    public void stopBackground() {
        // Interrupts any task still running and drops queued ones when each test ends.
        background.shutdownNow();
    }

    /** A zip made with zip4j: pairs of entry name and text; AES-encrypted when a password is given. */
    private File zip(String name, Charset charset, String password, String... namesAndTexts) throws IOException {
        File file = new File(tmp.getRoot(), name);
        // A null password array opens the zip without encryption. Closing it through
        // try-with-resources finishes writing before the file is returned.
        try (ZipFile zip = new ZipFile(file, password == null ? null : password.toCharArray())) {
            // Entry names are encoded in this charset, and the GBK test relies on it to make names
            // the app misreads with its default.
            zip.setCharset(charset);
            // Arguments come in pairs, so i steps by two, with the name at i and the text at i +
            // 1.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                ZipParameters parameters = new ZipParameters();
                parameters.setFileNameInZip(namesAndTexts[i]);
                parameters.setLastModifiedFileTime(TIME);
                if (password != null) {
                    parameters.setEncryptFiles(true);
                    parameters.setEncryptionMethod(EncryptionMethod.AES);
                }
                // Texts are always stored as UTF-8, whatever charset the names use.
                zip.addStream(new ByteArrayInputStream(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8)), parameters);
            }
        }
        return file;
    }

    /** Each entry's name and text, read back with zip4j. */
    private static Map<String, String> entries(File file) throws IOException {
        // A TreeMap sorts by name, so whole maps compare equal regardless of entry order. Folder
        // entries keep their trailing slash and map to an empty text, as made/ does below.
        Map<String, String> map = new TreeMap<>();
        try (ZipFile zip = new ZipFile(file)) {
            for (FileHeader header : zip.getFileHeaders()) {
                try (InputStream in = zip.getInputStream(header)) {
                    map.put(header.getFileName(), new String(readAll(in), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * A RAR 4 archive of stored entries (method 0x30), written block by block as the format lays
     * them out (there is no rar tool to make one): pairs of entry name ('\\' between folders) and text;
     * with a password the data is encrypted as RAR 2.9 does (AES-128 with its SHA-1 key derivation).
     */
    private File rar(String name, String password, String... namesAndTexts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed marker bytes a RAR 4 file starts with, written before any block.
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        // Main archive block with a six-byte zero body and no flags.
        block(out, 0x73, 0, new byte[6]);
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(TIME);
        // Packs the calendar fields into a DOS time: the year counted from 1980 goes in the top
        // bits, the month plus one because Calendar months start at 0, and the seconds halved, so
        // the constant's 6 seconds are stored as 3.
        int dosTime = (c.get(GregorianCalendar.YEAR) - 1980) << 25 | (c.get(GregorianCalendar.MONTH) + 1) << 21
                | c.get(GregorianCalendar.DAY_OF_MONTH) << 16 | c.get(GregorianCalendar.HOUR_OF_DAY) << 11
                | c.get(GregorianCalendar.MINUTE) << 5 | c.get(GregorianCalendar.SECOND) / 2;
        // One fixed salt is shared by every entry and written after each encrypted header, so the
        // reader can derive the same key.
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            byte[] entryName = namesAndTexts[i].getBytes(StandardCharsets.US_ASCII);
            byte[] data = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(data);
            // Encrypted data is padded to whole AES blocks, so a 6-byte text packs to 16 bytes
            // while the unpacked size stays 6, which is what getLength must report.
            byte[] packed = password == null ? data : rar3Encrypt(data, password, salt);
            // The header takes 25 fixed bytes: packed and unpacked sizes at 4 each, one host byte,
            // the CRC at 4, the time at 4, version and method at 1 each, the name length at 2 and
            // attributes at 4. An encrypted entry adds the 8-byte salt.
            ByteBuffer header = ByteBuffer.allocate(25 + entryName.length + (password == null ? 0 : 8)).order(ByteOrder.LITTLE_ENDIAN);
            // The CRC covers the plain text, not the packed bytes.
            header.putInt(packed.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue()).putInt(dosTime)
                    .put((byte) 29).put((byte) 0x30).putShort((short) entryName.length).putInt(0x20).put(entryName);
            if (password != null) header.put(salt);
            // The flags differ with a password, and the packed data follows straight after its
            // header block.
            block(out, 0x74, password == null ? 0x8000 : 0x8404, header.array());
            out.write(packed);
        }
        // End-of-archive block with an empty body.
        block(out, 0x7b, 0x4000, new byte[0]);
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static byte[] rar3Encrypt(byte[] data, String password, byte[] salt) throws Exception {
        // Key derivation runs 0x40000 rounds of one running SHA-1, each fed the UTF-16LE password,
        // the salt and the round number as three little-endian bytes.
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] iv = new byte[16];
        for (int i = 0; i < 0x40000; i++) {
            sha1.update(password.getBytes(StandardCharsets.UTF_16LE));
            sha1.update(salt);
            sha1.update(new byte[] {(byte) i, (byte) (i >> 8), (byte) (i >> 16)});
            // At rounds 0, 0x4000, 0x8000 and so on up to 0x3C000, the digest so far is taken from
            // a clone, leaving the running hash untouched. Its last byte fills the next of the 16
            // IV bytes.
            if (i % 0x4000 == 0) iv[i / 0x4000] = ((MessageDigest) sha1.clone()).digest()[19];
        }
        byte[] digest = sha1.digest();
        byte[] key = new byte[16];
        // The key is the first 16 digest bytes with each 4-byte group reversed, so key[0] is
        // digest[3], key[1] is digest[2] and key[4] is digest[7].
        for (int i = 0; i < 16; i++) key[i] = digest[i / 4 * 4 + 3 - i % 4];
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // NoPadding needs whole blocks, so the data is zero-filled up to a multiple of 16: 6 bytes
        // become 16 and 16 stay 16.
        return aes.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
    }

    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] body) {
        // Type, flags and size take 5 bytes before the body. The size field adds 7 because the 2
        // CRC bytes come in front.
        ByteBuffer block = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        block.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        // The CRC covers everything after itself, and only its low 16 bits are written, low byte
        // first.
        crc.update(block.array());
        out.write((int) crc.getValue());
        // The cast binds before the shift and write keeps the low 8 bits, so this puts out the
        // second CRC byte.
        out.write((int) crc.getValue() >> 8);
        out.write(block.array(), 0, block.capacity());
    }

    /** Opens the archive as MainActivity does for a view intent; returns the mounted root. */
    private VfsPath open(File archive, String type) {
        // onNewIntent is called directly, as for a view intent reaching the running activity, and
        // mounted then waits until the mount item appears.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(archive), type));
        return mounted(key(archive));
    }

    private static VfsPath key(File archive) {
        // The mount key is the archive's own path, the same value mountItem and unmount look up.
        return FileEntryFactory.fromPath(archive.getPath());
    }

    /** Reads on a background thread as the app's tasks do, answering the password dialog it brings up. */
    private String readAsking(VfsPath file, String password, boolean remember) throws Exception {
        return asking(() -> read(file), password, remember);
    }

    private String asking(Callable<String> reading, String password, boolean remember) throws Exception {
        // The task is submitted first because reading an encrypted entry blocks until the dialog
        // is answered, and that dialog is shown by the main looper idled below.
        Future<String> text = background.submit(reading);
        idleUntil(() -> dialog(PasswordInputDialog.class) != null);
        PasswordInputDialog dialog = dialog(PasswordInputDialog.class);
        ((EditText) dialog.getDialog().findViewById(R.id.et_password)).setText(password);
        ((CheckBox) dialog.getDialog().findViewById(R.id.cb_remember)).setChecked(remember);
        // Remember decides whether later reads of the mount ask again; the test that passes true
        // reads once more with no dialog.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        idleUntil(text::isDone);
        // get rethrows a failed read as an ExecutionException, whose cause the tests check.
        return text.get();
    }

    private static EditText editText(View view) {
        // Depth-first search that returns the first EditText, or null when the view holds none.
        // The loop ends at once for a view that is not a group.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void mountsAZipAndReadsIt() throws Exception {
        File zip = zip("a.zip", StandardCharsets.UTF_8, null, "top.txt", "top", "dir/a.txt", "aaa", "dir/sub/b.txt", "bb");
        VfsPath root = open(zip, "application/zip");
        // Waits until the listing is shown, not only until the mount exists.
        idleUntil(() -> shown("top.txt") && shown("dir"));

        assertEquals(Arrays.asList("dir", "top.txt"), names(root));
        assertEquals(Arrays.asList("a.txt", "sub"), names(root.resolve("dir")));
        VfsPath b = root.resolve("dir/sub/b.txt");
        assertTrue(b.isFile());
        assertTrue(root.resolve("dir/sub").isDirectory());
        // getLength is the entry's uncompressed size, 2 for bb.
        assertEquals(2, b.getLength());
        assertEquals(TIME, b.getLastModified());
        assertEquals("bb", read(b));
        assertFalse(root.resolve("missing.txt").exists());

        unmount(key(zip));
        // After unmounting, paths under the old root no longer exist.
        assertFalse(root.exists());
    }

    @Test
    public void editsInsideAZipAreSavedWhenItIsClosed() throws Exception {
        // top.txt.bak is a file whose name extends another's; it is used below to check that
        // writing beneath a file fails.
        File zip = zip("e.zip", StandardCharsets.UTF_8, null,
                "top.txt", "top", "top.txt.bak", "bak", "dir/a.txt", "aaa", "dir/b.txt", "bbb");
        VfsPath root = open(zip, "application/zip");

        write(root.resolve("new.txt"), "new");
        assertTrue(root.resolve("made").makeDirectory());
        assertTrue(root.resolve("top.txt").renameTo(root.resolve("first.txt")));
        // The renamed entry is written under its new name.
        write(root.resolve("first.txt"), "changed");
        assertTrue(root.resolve("dir").renameTo(root.resolve("folder")));
        assertTrue(root.resolve("folder/a.txt").delete());
        // createFile refuses a name already taken and returns false.
        assertFalse("name taken", root.resolve("new.txt").createFile());
        assertFalse("a folder with files stays", root.resolve("folder").delete());
        assertEquals(Arrays.asList("first.txt", "folder", "made", "new.txt", "top.txt.bak"), names(root));
        assertEquals("changed", read(root.resolve("first.txt")));
        try {
            write(root.resolve("top.txt.bak/x.txt"), "x");
            fail("wrote below a file");
        } catch (IOException expected) {
        }
        VfsPath local = root.resolve("local.txt");
        assertTrue(local.createFile());
        // Writing the real file behind the entry, bypassing the VfsPath, is still picked up when
        // the zip is saved.
        Files.write(local.toRealFile().toPath(), "local".getBytes(StandardCharsets.UTF_8));
        // These edits leave unsaved changes, which makes unmounting ask first.
        assertTrue(root.hasUnsavedChanges());

        MountItem item = mountItem(key(zip));
        item.listener.onUnmount(item);
        idleUntil(() -> dialog(UnmountDialog.class) != null);
        // The negative button declines the unmount, so the mount must stay.
        click(dialog(UnmountDialog.class), DialogInterface.BUTTON_NEGATIVE);
        idle();
        assertTrue("declining keeps it mounted", mountItem(key(zip)) != null);
        // This time unmount confirms, and the changes are checked as written into the zip.
        unmount(key(zip));

        // Expected content: the rename and the edit together, dir renamed with a.txt gone, the
        // created folder as an empty made/ entry, and the untouched backup.
        Map<String, String> saved = new TreeMap<>();
        saved.put("first.txt", "changed");
        saved.put("folder/b.txt", "bbb");
        saved.put("local.txt", "local");
        saved.put("made/", "");
        saved.put("new.txt", "new");
        saved.put("top.txt.bak", "bak");
        assertEquals(saved, entries(zip));
    }

    @Test
    public void aZipInsideAZipIsMountedWithinItAndSavedIntoIt() throws Exception {
        File inner = zip("inner.zip", StandardCharsets.UTF_8, null, "x.txt", "x");
        File outer = new File(tmp.getRoot(), "outer.zip");
        try (ZipFile zip = new ZipFile(outer)) {
            // addFile puts the inner zip at the outer root as inner.zip.
            zip.addFile(inner);
        }
        VfsPath outerRoot = open(outer, "application/zip");
        VfsPath innerFile = outerRoot.resolve("inner.zip");

        // The content URI only names the file; the file extra carries the path inside the outer
        // mount, which becomes the inner mount's key.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://mao.filebrowses.files/inner.zip"),
                "application/zip").putExtra("file", (android.os.Parcelable) innerFile));
        VfsPath innerRoot = mounted(innerFile);
        assertEquals("x", read(innerRoot.resolve("x.txt")));
        write(innerRoot.resolve("y.txt"), "y");

        unmount(key(outer));
        // Unmounting the outer archive also removes the inner mount, and the inner zip's new entry
        // is found saved inside the outer one.
        assertTrue(mountItem(innerFile) == null);
        try (ZipFile saved = new ZipFile(outer)) {
            File extracted = tmp.newFolder("out");
            saved.extractAll(extracted.getPath());
            Map<String, String> innerEntries = new TreeMap<>();
            innerEntries.put("x.txt", "x");
            innerEntries.put("y.txt", "y");
            assertEquals(innerEntries, entries(new File(extracted, "inner.zip")));
        }
    }

    @Test
    public void readsEncryptedZipAndRarEntriesWithThePasswordGiven() throws Exception {
        File zip = zip("s.zip", StandardCharsets.UTF_8, "pw", "secret.txt", "hidden");
        VfsPath root = open(zip, "application/zip");
        VfsPath secret = root.resolve("secret.txt");
        // The length is known from the headers, before any password is given.
        assertEquals(6, secret.getLength());

        try {
            readAsking(secret, "wrong", false);
            fail("read with a wrong password");
        } catch (ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
        }
        assertEquals("hidden", readAsking(secret, "pw", true));
        // No dialog is answered here, so a prompt would make this time out after 10 seconds; the
        // remembered password must be used.
        assertEquals("remembered", "hidden", background.submit(() -> read(secret)).get(10, TimeUnit.SECONDS));
        unmount(key(zip));

        File rar = rar("s.rar", "pw", "secret.txt", "hidden");
        VfsPath rarSecret = open(rar, "application/rar").resolve("secret.txt");
        assertEquals(6, rarSecret.getLength());
        try {
            // Extracting to a real file also needs the password, and a wrong one fails the same
            // way as reading.
            asking(() -> rarSecret.toFile().getPath(), "wrong", false);
            fail("extracted with a wrong password");
        } catch (ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
        }
        try {
            readAsking(rarSecret, "wrong", false);
            fail("read with a wrong password");
        } catch (ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
        }
        // Remember was false each time, so this read asks again, and the right password succeeds.
        assertEquals("hidden", readAsking(rarSecret, "pw", false));
        unmount(key(rar));
    }

    @Test
    public void archiveOptionsSetTheNamesCharsetAndTheDefaultPassword() throws Exception {
        File zip = zip("c.zip", Charset.forName("GBK"), "pw", "\u4e2d\u6587.txt", "gbk");
        VfsPath root = open(zip, "application/zip");
        // Under the default names charset the GBK-encoded name is not read back as the expected
        // name.
        assertFalse(names(root).contains("\u4e2d\u6587.txt"));

        MountItem item = mountItem(key(zip));
        item.listener.onEdit(item);
        idleUntil(() -> dialog(ArchiveOptionsDialog.class) != null);
        ArchiveOptionsDialog options = dialog(ArchiveOptionsDialog.class);
        ViewGroup charsetRow = options.getDialog().findViewById(R.id.ll_charset);
        ((TextView) charsetRow.getChildAt(1)).setText("GBK");
        // The default-password field is found by search within its row.
        editText(options.getDialog().findViewById(R.id.ll_default_password)).setText("pw");
        click(options, DialogInterface.BUTTON_POSITIVE);

        // Once the options are applied, the entry is listed under its right name.
        idleUntil(() -> names(root).contains("\u4e2d\u6587.txt"));
        VfsPath entry = root.resolve("\u4e2d\u6587.txt");
        // Read with the default password and no dialog; a prompt would time out after 10 seconds.
        assertEquals("gbk", background.submit(() -> read(entry)).get(10, TimeUnit.SECONDS));

        write(entry, "changed");
        unmount(key(zip));
        try (ZipFile saved = new ZipFile(zip, "pw".toCharArray())) {
            saved.setCharset(Charset.forName("GBK"));
            FileHeader header = saved.getFileHeader("\u4e2d\u6587.txt");
            // The rewritten entry is AES-encrypted with the default password, since no dialog was
            // answered.
            assertEquals("rewritten with the default password", EncryptionMethod.AES, header.getEncryptionMethod());
            try (InputStream in = saved.getInputStream(header)) {
                assertEquals("changed", new String(readAll(in), StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void mountsARarAndReadsIt() throws Exception {
        File rar = rar("r.rar", null, "top.txt", "top", "dir\\a.txt", "rar data");
        VfsPath root = open(rar, "application/rar");
        idleUntil(() -> shown("top.txt") && shown("dir"));

        assertEquals(Arrays.asList("dir", "top.txt"), names(root));
        VfsPath a = root.resolve("dir/a.txt");
        assertTrue(a.isFile());
        assertTrue(root.resolve("dir").isDirectory());
        assertEquals(8, a.getLength());
        assertEquals(TIME, a.getLastModified());
        assertEquals("rar data", read(a));
        // toFile gives a real file whose bytes match the entry.
        assertEquals("top", new String(Files.readAllBytes(root.resolve("top.txt").toFile().toPath()), StandardCharsets.UTF_8));

        // A rar mount is read-only: creating, deleting and opening for writing all fail.
        assertFalse("read-only", root.resolve("new.txt").createFile());
        assertFalse(a.delete());
        try {
            root.resolve("new.txt").openOutputStream();
            fail("wrote into a rar");
        } catch (IOException expected) {
        }

        // its options applied as they come up (a rar keeps no names charset)
        MountItem item = mountItem(key(rar));
        item.listener.onEdit(item);
        idleUntil(() -> dialog(ArchiveOptionsDialog.class) != null);
        // Accepting the options unchanged leaves entries readable.
        click(dialog(ArchiveOptionsDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertEquals("rar data", read(a));
        unmount(key(rar));
    }

    @Test
    public void extractsAZipAndARar() throws Exception {
        File zip = zip("x.zip", StandardCharsets.UTF_8, null, "top.txt", "top", "dir/a.txt", "aaa");
        File rar = rar("y.rar", null, "top.txt", "rtop", "dir\\a.txt", "raaa");
        for (File archive : new File[] {zip, rar}) {
            // Both extractions are started before any waiting.
            UnarchiveDialogFragment.newInstance(key(archive)).show(activity.getSupportFragmentManager(), null);
            idleUntil(() -> dialog(UnarchiveDialogFragment.class) != null);
            click(dialog(UnarchiveDialogFragment.class), DialogInterface.BUTTON_POSITIVE);
        }
        File x = new File(tmp.getRoot(), "x");
        File y = new File(tmp.getRoot(), "y");
        // Extraction runs in the background into a folder beside each archive named without its
        // extension. The wait checks the deepest files' lengths, 3 and 4 bytes, since a missing
        // file reports length 0.
        idleUntil(() -> new File(x, "dir/a.txt").length() == 3 && new File(y, "dir/a.txt").length() == 4);
        assertEquals("top", new String(Files.readAllBytes(new File(x, "top.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("rtop", new String(Files.readAllBytes(new File(y, "top.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("raaa", new String(Files.readAllBytes(new File(y, "dir/a.txt").toPath()), StandardCharsets.UTF_8));
    }
}
