package mao.archive.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bridetro.system.Os;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import mao.archive.MountAppTest;
import mao.archive.tree.ArchiveTree;
import mao.filebrowses.R;
import mao.filebrowses.ui.browser.ConnectionInfo;
import mao.filebrowses.ui.items.CloudItem;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/** An SFTP server (Apache MINA SSHD on 127.0.0.1) added and browsed through the app's connection dialog. */
public class SftpFileSystemTest extends MountAppTest {

    private SshServer server;
    private File home;
    private final KeyPair clientKey;

    public SftpFileSystemTest() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        clientKey = generator.generateKeyPair();
    }

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        start(0);
    }

    /** A server on this port (0: any free one), with a host key of its own. */
    private void start(int port) throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "u".equals(user) && "p".equals(password));
        server.setPublickeyAuthenticator((user, key, session) -> "u".equals(user)
                && KeyUtils.compareKeys(key, clientKey.getPublic()));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(true);
    }

    private ConnectionInfo connection(String password) {
        ConnectionInfo info = new ConnectionInfo(true);
        info.setUrl("sftp://127.0.0.1:" + server.getPort());
        info.username = "u";
        info.password = password;
        return info;
    }

    @Test
    public void browsesReadsAndChangesTheServersFolder() throws Exception {
        Files.write(new File(home, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        assertTrue(new File(home, "a.txt").setLastModified(1_500_000_000_000L));
        assertTrue(new File(home, "dir").mkdir());
        Files.write(new File(home, "dir/b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(new File(home, "link").toPath(), new File(home, "dir").toPath());

        CloudItem item = openCloud(connection("p"));
        VfsPath root = mounted(item.getFile());
        idleUntil(() -> shown("a.txt") && shown("dir"));

        assertEquals(Arrays.asList("a.txt", "dir", "link"), names(root));
        assertTrue(root.resolve("link").isDirectory());
        assertEquals("/dir", root.resolve("link").getLinkTarget());
        VfsPath a = root.resolve("a.txt");
        assertTrue(a.isFile());
        assertTrue(root.resolve("dir").isDirectory());
        assertEquals(5, a.getLength());
        assertEquals(1_500_000_000_000L, a.getLastModified());
        assertEquals("hello", read(a));
        write(a, "longer");
        assertEquals(6, a.getLength());
        write(a, "again");
        assertEquals("again", text(new File(home, "a.txt")));

        write(root.resolve("dir/new.txt"), "written");
        assertEquals("written", text(new File(home, "dir/new.txt")));
        assertTrue(root.resolve("made").makeDirectory());
        assertTrue(new File(home, "made").isDirectory());
        assertTrue(a.renameTo(root.resolve("renamed.txt")));
        assertEquals("again", text(new File(home, "renamed.txt")));
        assertFalse(new File(home, "a.txt").exists());
        assertFalse("name taken", root.resolve("renamed.txt").renameTo(root.resolve("made")));
        VfsPath renamed = root.resolve("renamed.txt");
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(renamed);
        assertTrue(binding.provider.changeMode(binding.root, renamed, 0600));
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(home, "renamed.txt").toPath())));
        assertEquals("-rw-------", Os.getModeStr(renamed.getStat().st_mode));
        assertTrue(root.resolve("dir/b.txt").delete());
        assertFalse(new File(home, "dir/b.txt").exists());
        assertFalse(root.resolve("missing.txt").exists());

        unmount(item.getFile());
    }

    @Test
    public void aWrongPasswordIsRefusedAndAKeyFileLetsInWithCompression() throws Exception {
        CloudItem refused = openCloud(connection("wrong"));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.mount_error), ShadowToast.getTextOfLatestToast());
        ArchiveTree tree = ArchiveTree.getInstance();
        assertNull(tree.getNode(tree.root, refused.getFile()));

        File key = tmp.newFile("id_rsa");
        Files.write(key.toPath(), ("-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(clientKey.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(home, "k.txt").toPath(), "key".getBytes(StandardCharsets.UTF_8));
        ConnectionInfo info = connection("");
        info.usePrivateKey = true;
        info.setPrivateKey(key.getPath());
        info.compressed = true;
        CloudItem item = openCloud(info);
        VfsPath root = mounted(item.getFile());
        assertEquals("key", read(root.resolve("k.txt")));
        unmount(item.getFile());
    }

    @Test
    public void aHostWhoseKeyChangedIsRefused() throws Exception {
        CloudItem first = openCloud(connection("p"));
        mounted(first.getFile());
        unmount(first.getFile());

        server.stop(true);
        start(server.getPort());
        ShadowToast.reset();
        CloudItem again = openCloud(connection("p"));
        idleUntil(() -> ShadowToast.getLatestToast() != null || mountItem(again.getFile()) != null);
        assertEquals(activity.getString(R.string.mount_error), ShadowToast.getTextOfLatestToast());
        assertNull(mountItem(again.getFile()));
    }
}
