/*
 * Each test flips the enable_root preference through setRoot, which waits for any threads the
 * change starts. It then checks which file backend is in use and compares VfsPath results with the
 * real files in a fresh temp folder. setUp clears the shell singleton and builds that folder.
 * tearDown makes sure the daemon, found through its pid file, has exited, and kills it and fails
 * otherwise.
 */
package bridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mao.filebrowses.AppTest;
import mao.filebrowses.settings.AppSettings;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.MainActivity;
import mao.filebrowses.viewmodel.ViewModels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/**
 * Root access: the "enable_root" preference starts the betoold daemon through su, file work goes through it.
 * The names are short because the daemon's socket lies in the test's files folder, and a unix socket path
 * holds at most 107 bytes.
 */
@Config(shadows = ShadowLocalSocket.class)
public class RootTest extends AppTest {

    private MainActivity activity;
    private File dir;
    private File pidFile;

    @Before
    public void setUp() throws Exception {
        // a fresh process: the root shell singleton is made from this test's application
        Field instance = RootShell.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        pidFile = new File(filesDir, "betoold-su.pid");
        activity = startMain();
        dir = Files.createTempDirectory(filesDir.toPath(), "root").toFile();
        Files.write(new File(dir, "a.txt").toPath(), "12345".getBytes(StandardCharsets.UTF_8));
        // a.txt holds five bytes with mode rw-r----- (0640), which listsViaDaemon reads back as
        // length 5 and st_mode 0100640.
        Files.setPosixFilePermissions(new File(dir, "a.txt").toPath(), PosixFilePermissions.fromString("rw-r-----"));
        assertTrue(new File(dir, "sub").mkdir());
    }

    @After
    public void tearDown() throws Exception {
        RootShell.stopDaemon();
        // whatever happened, the daemon this test started does not outlive it
        long pid = daemonPid();
        // Up to 500 checks 10 ms apart, about five seconds, for the daemon to exit after
        // stopDaemon.
        for (int i = 0; i < 500 && pid > 0 && running(pid); i++) Thread.sleep(10);
        if (pid > 0 && running(pid)) {
            // The kill comes before fail, because fail throws and nothing after it would run.
            new ProcessBuilder("kill", String.valueOf(pid)).start().waitFor();
            fail("the daemon was still running");
        }
    }

    private long daemonPid() throws IOException {
        // The pid file holds the number as text, possibly with a trailing newline, hence trim; -1
        // means no daemon was recorded.
        return pidFile.exists() ? Long.parseLong(new String(Files.readAllBytes(pidFile.toPath())).trim()) : -1;
    }

    /** Alive and not a zombie waiting for its parent. */
    private static boolean running(long pid) throws IOException {
        File stat = new File("/proc/" + pid + "/stat");
        if (!stat.exists()) return false;
        String text = new String(Files.readAllBytes(stat.toPath()));
        // The state letter follows the command's closing parenthesis and a space, and lastIndexOf
        // copes with a ')' inside the name. For example, "123 (betoold) S 1" counts as running,
        // while state Z, a zombie, does not.
        return !text.substring(text.lastIndexOf(')') + 2).startsWith("Z");
    }

    /** Sets the preference as the settings screen does and waits for the root shell's start to end. */
    private void setRoot(boolean on) throws InterruptedException {
        // Threads alive before the change are noted, so the wait below joins only the ones the
        // preference change started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        SharedPreferences prefs = BaseApp.getInstance().getPreferences();
        assertTrue(prefs.edit().putBoolean("enable_root", on).commit());
        idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // New threads with the default "Thread-" names are taken to be the shell's start or
            // stop, and each is joined for up to 20 seconds.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(20_000);
        }
    }

    private static boolean throughDaemon() {
        FileBackend backend = FileBackend.getInstance();
        FileBackend.putInstance(backend);
        return backend instanceof FileBackend.SocketFileAccess;
    }

    private VfsPath vfs(String name) {
        return FileEntryFactory.fromPath(new File(dir, name).getAbsolutePath());
    }

    private HashSet<String> listed() {
        HashSet<String> names = new HashSet<>();
        for (VfsPath p : vfs("").list()) names.add(p.name);
        return names;
    }

    @Test
    public void listsViaDaemon() throws Exception {
        assertFalse("off by default", AppSettings.enableRoot);
        assertFalse(throughDaemon());
        assertTrue(Build.SUPPORTED_ABIS[0], Arrays.asList("arm64-v8a", "armeabi-v7a", "x86", "x86_64")
                .contains(Build.SUPPORTED_ABIS[0]));

        // A relative link: its stored target is the plain name a.txt, which getLinkTarget must
        // return unchanged.
        Files.createSymbolicLink(new File(dir, "link").toPath(), new File("a.txt").toPath());

        setRoot(true);

        assertTrue(AppSettings.enableRoot);
        assertTrue(throughDaemon());
        assertTrue(running(daemonPid()));
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "sub", "link")), listed());
        VfsPath a = vfs("a.txt");
        assertEquals(5, a.getLength());
        // 0100640 is a regular-file type (0100000) plus the rw-r----- permissions (0640).
        assertEquals(0100640, a.getStat().st_mode);
        // Compared in whole seconds, since the two sides may differ below a second.
        assertEquals(new File(dir, "a.txt").lastModified() / 1000, a.getLastModified() / 1000);
        assertTrue(vfs("sub").isDirectory());
        // Masking with 0170000 keeps only the file type bits; 040000 is a directory.
        assertEquals(040000, vfs("sub").getStat().st_mode & 0170000);
        // a link is listed as itself and answers for its target
        assertEquals(0120000, vfs("link").getStat().st_mode & 0170000);
        assertEquals("a.txt", vfs("link").getLinkTarget());
        assertTrue(vfs("link").isFile());
    }

    @Test
    public void fileWork() throws Exception {
        setRoot(true);
        assertTrue(throughDaemon());

        assertTrue(vfs("new.txt").createFile());
        assertTrue(new File(dir, "new.txt").isFile());
        assertFalse("exists already", vfs("new.txt").createFile());
        assertTrue(vfs("made/deeper").makeDirectory());
        assertTrue(new File(dir, "made/deeper").isDirectory());
        assertTrue(vfs("new.txt").renameTo(vfs("renamed.txt")));
        assertTrue(new File(dir, "renamed.txt").exists());
        assertFalse(new File(dir, "new.txt").exists());

        // permissions as the permissions dialog sets them
        ViewModels.getExplorerViewModel(activity).changeModeAsync(new ArrayList<>(List.of(vfs("renamed.txt"))), 0604);
        // The mode change runs asynchronously. This waits until the file reads rw----r--, which is
        // 0604, then idles so posted work ends before the stat check.
        waitFor("the mode change", () -> new File(dir, "renamed.txt").canRead()
                && modeOf(new File(dir, "renamed.txt")).equals("rw----r--"));
        idle();
        assertEquals(0100604, vfs("renamed.txt").getStat().st_mode);

        assertTrue(vfs("renamed.txt").delete());
        assertFalse(new File(dir, "renamed.txt").exists());
        assertFalse(vfs("renamed.txt").exists());

        // writing and reading a file go through the daemon's streams
        FileBackend backend = FileBackend.getInstance();
        assertTrue(backend instanceof FileBackend.SocketFileAccess);
        String path = new File(dir, "data.bin").getAbsolutePath();
        byte[] data = new byte[100_000];
        // i * 31 truncated to a byte cycles through all 256 values, because 31 is odd, so a
        // dropped or misplaced chunk changes the comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        try (OutputStream out = backend.openWrite(path)) {
            out.write(data);
        }
        FileBackend.putInstance(backend);
        waitFor("the written file", () -> {
            try {
                return Arrays.equals(data, Files.readAllBytes(new File(path).toPath()));
            } catch (IOException e) {
                return false;
            }
        });
        backend = FileBackend.getInstance();
        try (InputStream in = backend.openRead(path)) {
            assertTrue(Arrays.equals(data, in.readAllBytes()));
        }
        // Reading a missing file and writing into a missing folder must each throw IOException.
        try {
            backend.openRead(new File(dir, "missing").getAbsolutePath());
            fail("read a missing file");
        } catch (IOException expected) {
        }
        try {
            backend.openWrite(new File(dir, "missing/x").getAbsolutePath());
            fail("wrote into a missing folder");
        } catch (IOException expected) {
        }
        FileBackend.putInstance(backend);
        // the connection serves other threads after a failed read and write
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            // A listing from a new thread, within 10 seconds, shows the connection still serves
            // after the two failures. made and data.bin were added above; new.txt was renamed and
            // then deleted.
            assertEquals(new HashSet<>(Arrays.asList("a.txt", "sub", "made", "data.bin")),
                    other.submit(this::listed).get(10, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts the worker, so a hung listing does not keep the thread alive.
            other.shutdownNow();
        }
    }

    private static String modeOf(File f) {
        try {
            // An unreadable mode gives an empty string, which never equals the expected mode, so
            // waitFor keeps polling.
            return PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void offStops() throws Exception {
        setRoot(true);
        // The pid is read while root is still on, since the wait below needs the process that was
        // started.
        long pid = daemonPid();
        assertTrue(running(pid));

        setRoot(false);

        assertFalse(AppSettings.enableRoot);
        waitFor("the daemon to end", () -> {
            try {
                return !running(pid);
            } catch (IOException e) {
                return false;
            }
        });
        assertFalse(throughDaemon());
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "sub")), listed());
        assertTrue(vfs("local.txt").createFile());
        assertTrue(new File(dir, "local.txt").exists());
    }

    @Test
    public void failingSu() throws Exception {
        // the command su is given fails: what should be the daemon is a folder
        File binary = new File(RuntimeEnvironment.getApplication().getFilesDir(), "betoold");
        assertTrue(new File(binary, "keep").mkdirs());

        setRoot(true);

        // A failed start leaves the plain backend in place and writes no pid file, and local file
        // work still succeeds.
        assertFalse(throughDaemon());
        assertFalse(pidFile.exists());
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "sub")), listed());
        assertTrue(vfs("local.txt").createFile());
        assertTrue(new File(dir, "local.txt").exists());
    }
}
