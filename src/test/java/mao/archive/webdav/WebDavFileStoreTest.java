package mao.archive.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import mao.archive.MountAppTest;
import mao.archive.tree.ArchiveTree;
import mao.filebrowses.R;
import mao.filebrowses.ui.browser.ConnectionInfo;
import mao.filebrowses.ui.items.CloudItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.tallafen.path.VfsPath;

/** A WebDAV server (rclone serve webdav on 127.0.0.1) added and browsed through the app's connection dialog. */
public class WebDavFileStoreTest extends MountAppTest {

    private Process server;
    private File served;
    private int port;

    @Before
    public void startServer() throws Exception {
        served = tmp.newFolder("served");
        // Binding port 0 on loopback lets the system pick a free port; the socket closes at the
        // end of the block so rclone can bind the same port.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        start();
    }

    private void start() throws Exception {
        // The user and password match connection("p"). Output is appended, not truncated, so a
        // restart by start() keeps the earlier log in rclone.log.
        server = new ProcessBuilder("rclone", "serve", "webdav", served.getPath(), "--addr", "127.0.0.1:" + port,
                "--user", "u", "--pass", "p").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(tmp.getRoot(), "rclone.log"))).start();
        // Waits up to ten seconds for the server to accept connections, trying every 50 ms with a
        // 200 ms connect timeout.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (IOException notYet) {
                // Gives up early when rclone has already exited, rethrowing the last connect
                // failure.
                if (System.currentTimeMillis() > end || !server.isAlive()) throw notYet;
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        // Waiting for the exit lets start() bind the same port again.
        server.waitFor(10, TimeUnit.SECONDS);
    }

    private ConnectionInfo connection(String password) {
        ConnectionInfo info = new ConnectionInfo(false);
        info.setUrl("http://127.0.0.1:" + port + "/");
        info.username = "u";
        info.password = password;
        return info;
    }

    @Test
    public void browsesReadsAndChangesTheServersFolder() throws Exception {
        Files.write(new File(served, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // This time is checked through the mount by getLastModified below.
        assertTrue(new File(served, "a.txt").setLastModified(1_500_000_000_000L));
        assertTrue(new File(served, "dir").mkdir());
        Files.write(new File(served, "dir/b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));

        CloudItem item = openCloud(connection("p"));
        VfsPath root = mounted(item.getFile());
        // The checks below run only once the listing shows both entries.
        idleUntil(() -> shown("a.txt") && shown("dir"));

        assertEquals(Arrays.asList("a.txt", "dir"), names(root));
        VfsPath a = root.resolve("a.txt");
        assertTrue(a.isFile());
        assertTrue(root.resolve("dir").isDirectory());
        assertEquals(5, a.getLength());
        assertEquals(1_500_000_000_000L, a.getLastModified());
        assertEquals("hello", read(a));
        assertEquals(Arrays.asList("b.txt"), names(root.resolve("dir")));

        write(root.resolve("dir/new.txt"), "written");
        assertEquals("written", text(new File(served, "dir/new.txt")));
        assertTrue(root.resolve("made").makeDirectory());
        assertTrue(new File(served, "made").isDirectory());
        // the copy downloaded by the read above, changed (some requests later) and sent back
        write(a, "again");
        assertEquals("again", text(new File(served, "a.txt")));
        assertTrue(a.renameTo(root.resolve("renamed.txt")));
        assertEquals("again", text(new File(served, "renamed.txt")));
        assertFalse(new File(served, "a.txt").exists());
        assertTrue(root.resolve("dir/b.txt").delete());
        assertFalse(new File(served, "dir/b.txt").exists());
        assertFalse(root.resolve("missing.txt").exists());

        unmount(item.getFile());
    }

    @Test
    public void aFailedDownloadOrUploadIsTriedAgain() throws Exception {
        Files.write(new File(served, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(served, "b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        CloudItem item = openCloud(connection("p"));
        VfsPath root = mounted(item.getFile());
        VfsPath a = root.resolve("a.txt");
        assertEquals("hello", read(a));

        // a.txt was read before the stop, so its copy is local; b.txt never was.
        stopServer();
        try {
            read(root.resolve("b.txt"));
            fail("read from a stopped server");
        } catch (IOException expected) {
        }
        // The edit goes to a's local copy while the server is down and throws nothing; commit
        // sends it once the server is back.
        write(a, "edited");
        // Restarts on the same port and folder, so the mounted URL still works.
        start();
        assertEquals("b", read(root.resolve("b.txt")));
        assertTrue("sent now", a.commit());
        assertEquals("edited", text(new File(served, "a.txt")));
        unmount(item.getFile());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        CloudItem refused = openCloud(connection("wrong"));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.mount_error), ShadowToast.getTextOfLatestToast());
        ArchiveTree tree = ArchiveTree.getInstance();
        // A refused connection leaves no node for it in the archive tree.
        assertNull(tree.getNode(tree.root, refused.getFile()));
    }
}
