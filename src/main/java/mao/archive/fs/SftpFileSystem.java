/*
 * Exposes a remote directory tree over SFTP as a file system, using JSch. One SSH session is
 * opened in the constructor and reopened by connect whenever it has dropped. Each operation
 * borrows an SFTP channel from openChannel and hands it back to releaseChannel, which keeps at
 * most one channel for reuse and disconnects any other. resolvePath turns paths relative to a root
 * into remote paths under rootDir, and rootDir defaults to the server's home directory on the
 * first channel. Attribute lookups go through an LRU cache of StatEntry records, which getEntry
 * and list fill and the changing operations clear for each path.
 */
package mao.archive.fs;

import android.text.TextUtils;
import android.util.LruCache;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mao.filebrowses.ui.BaseApp;

import org.tallafen.path.VfsPath;
import org.a.a.storage.FileSystem;

@SuppressWarnings({"WeakerAccess", "unchecked"})
public final class SftpFileSystem implements FileSystem {
    // Connection settings, fixed at construction and reused on every reconnect.
    private final String username;
    private final String host;
    private final int port;
    private final String password;
    private final String keyFile;
    private final String passphrase;
    // Filename encoding for channels; null or empty means UTF-8.
    private final String encoding;
    private final boolean compression;

    // Read outside the lock by openChannel, hence volatile; written only inside the synchronized
    // connect and disconnect.
    private volatile Session session;
    // Remote base directory; stays null until the first channel fills it from the home directory,
    // unless the constructor received a non-empty value.
    private String rootDir;
    // Holds up to 3000 stat results keyed by virtual path; a cached entry is returned without
    // asking the server again until it is evicted or removed.
    private final LruCache<VfsPath, StatEntry> pathCache = new LruCache<>(3000);
    // Holds at most one idle channel between operations; getAndSet in openChannel ensures two
    // threads never take the same one.
    private AtomicReference<ChannelSftp> idleChannel = new AtomicReference<>(null);

    // Cached lstat result for one remote path, plus the link text and the target's attributes when
    // the path is a symbolic link.
    static final class StatEntry {
        final String path;
        final SftpATTRS attrs;
        String link;
        SftpATTRS linkAttrs;

        StatEntry(String path, SftpATTRS attrs) {
            this.path = path;
            this.attrs = attrs;
        }

        /**
         * A link counts as a directory when its target is one; if the target's attributes are
         * missing, the link's own attributes decide.
         */
        public boolean isDirectory() {
            if (linkAttrs != null) {
                return linkAttrs.isDir();
            }
            return attrs.isDir();
        }
    }

    // Connects at once, so a bad host or bad credentials fail here as an IOException that carries
    // only the JSch message.
    public SftpFileSystem(String username, String host, int port, String password, String keyFile, String passphrase, String encoding, String rootDir, boolean compression) throws IOException {
        this.username = username;
        this.host = host;
        this.port = port;
        this.password = password;
        this.keyFile = keyFile;
        this.passphrase = passphrase;
        this.encoding = encoding;
        // An empty root leaves rootDir null, so the home directory is filled in later.
        if (!TextUtils.isEmpty(rootDir)) {
            this.rootDir = rootDir;
        }
        this.compression = compression;
        try {
            connect();
        } catch (JSchException e) {
            throw new IOException(e.getMessage());
        }
    }

    // Reuses the idle channel if it is still connected; otherwise it makes sure the session is
    // live and opens a new channel with a 30-second timeout. The caller owns the channel it gets
    // and must pass it to releaseChannel.
    private ChannelSftp openChannel() throws IOException {
        ChannelSftp channel = idleChannel.getAndSet(null);
        if (channel == null || !channel.isConnected()) {
            try {
                connect();
                channel = (ChannelSftp) session.openChannel("sftp");
                channel.connect(1000 * 30);
                String encoding = this.encoding;
                if (TextUtils.isEmpty(encoding)) {
                    encoding = "UTF-8";
                }
                if (!channel.isConnected()) {
                    throw new SftpException(ChannelSftp.SSH_FX_FAILURE, "The channel is not connected.");
                }
                channel.setFilenameEncoding(encoding);
                // Only the first successful channel sets the default root.
                if (rootDir == null) {
                    rootDir = channel.getHome();
                }
            } catch (Exception e) {
                // Any failure tears down the whole session, so the next call starts again from a
                // fresh connect.
                disconnect();
                throw new IOException(e.getMessage(), e);
            }
        }
        return channel;
    }

    // Synchronized so that concurrent callers build only one session; a live session makes the
    // call do nothing.
    private synchronized void connect() throws JSchException, IOException {
        boolean connected = session != null && session.isConnected();
        if (!connected) {
            // Drops a dead session object before a new one is built.
            disconnect();
            JSch jsch = new JSch();
            // Host keys are kept by the app: a host seen for the first time is trusted and
            // remembered, and a key that differs from the remembered one is refused.
            File knownHosts = new File(BaseApp.getInstance().getFilesDir(), "known_hosts");
            // createNewFile makes the file only when it is absent, so JSch always gets an existing
            // file to read and add to.
            knownHosts.createNewFile();
            jsch.setKnownHosts(knownHosts.getPath());
            if (!TextUtils.isEmpty(keyFile)) {
                byte[] passphraseBytes = null;
                if (passphrase != null) {
                    passphraseBytes = passphrase.getBytes(StandardCharsets.UTF_8);
                }
                jsch.addIdentity(keyFile, passphraseBytes);
                if (passphraseBytes != null) {
                    // Zeroes this byte copy of the passphrase after addIdentity has used it.
                    Arrays.fill(passphraseBytes, (byte) 0);
                }
            }
            if (host == null) {
                throw new JSchException("host must not be null.");
            }

            session = jsch.getSession(username, host, port);

            session.setConfig("PreferredAuthentications", "publickey,password");
            // Non-default ports are looked up in the bracketed form; for example host srv on port
            // 2222 is looked up as "[srv]:2222", while port 22 is looked up as plain "srv".
            HostKey[] known = jsch.getHostKeyRepository().getHostKey(port == 22 ? host : "[" + host + "]:" + port, null);
            // Strict checking applies only when a key is already recorded for this host.
            session.setConfig("StrictHostKeyChecking", known != null && known.length > 0 ? "yes" : "no");
            session.setConfig("ConnectTimeout", "30");
            if (compression) {
                session.setConfig("compression.s2c", "zlib@openssh.com,zlib,none");
                session.setConfig("compression.c2s", "zlib@openssh.com,zlib,none");
                session.setConfig("compression_level", "9");
            } else {
                session.setConfig("compression.s2c", "none");
                session.setConfig("compression.c2s", "none");
                session.setConfig("compression_level", "0");
            }
            // The password is set only when no key file is given.
            if (TextUtils.isEmpty(keyFile)) {
                if (password != null) {
                    session.setPassword(password);
                }
            }

            // Throws JSchException when the host key is rejected or authentication fails; callers
            // wrap it as an IOException.
            session.connect();
        }
    }

    private synchronized void disconnect() {
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    // Fetches fresh attributes from the server without touching the cache. lstat describes a link
    // itself, and readlink and stat then fill in its target. Returns null if no channel opens or
    // any call fails, including a dangling link whose stat throws.
    private StatEntry loadEntry(VfsPath root, VfsPath path) {
        ChannelSftp channel;
        try {
            channel = openChannel();
        } catch (IOException e) {
            return null;
        }
        try {
            StatEntry entry;
            try {
                String remotePath = resolvePath(root, path);
                entry = new StatEntry(remotePath, channel.lstat(remotePath));
                if (entry.attrs.isLink()) {
                    entry.link = channel.readlink(remotePath);
                    entry.linkAttrs = channel.stat(remotePath);
                }
            } catch (Exception e) {
                entry = null;
                e.printStackTrace();
            }
            return entry;
        } finally {
            releaseChannel(channel);
        }
    }

    // Checks the cache first; a null result is never cached, so a missing path is queried again on
    // every call.
    private StatEntry getEntry(VfsPath root, VfsPath path) {
        StatEntry entry = pathCache.get(path);
        if (entry == null) {
            entry = loadEntry(root, path);
            if (entry != null) {
                pathCache.put(path, entry);
            }
        }
        return entry;
    }

    @Override
    public boolean exists(VfsPath root, VfsPath path) {
        // The root always exists; any other path skips the cache and asks the server directly.
        if (root.isSamePath(path)) return true;
        return loadEntry(root, path) != null;
    }

    @Override
    public boolean isDirectory(VfsPath root, VfsPath path) {
        if (root.isSamePath(path)) return true;
        StatEntry entry = getEntry(root, path);
        return entry != null && entry.isDirectory();
    }

    @Override
    public boolean isFile(VfsPath root, VfsPath path) {
        // The root is treated as a directory, never as a file.
        if (root.isSamePath(path)) return false;
        StatEntry entry = getEntry(root, path);
        return entry != null && !entry.isDirectory();
    }

    @Override
    public boolean delete(VfsPath root, VfsPath path) {
        // The cached entry decides between rmdir and rm; a server-side failure, such as a
        // non-empty directory, yields false.
        StatEntry entry = getEntry(root, path);
        if (entry == null) return false;

        final ChannelSftp channel;
        try {
            channel = openChannel();
        } catch (IOException e) {
            return false;
        }
        try {
            if (entry.isDirectory()) {
                channel.rmdir(entry.path);
            } else {
                channel.rm(entry.path);
            }
            // The entry is evicted only after the server call succeeds.
            pathCache.remove(path);
        } catch (Exception ex) {
            return false;
        } finally {
            releaseChannel(channel);
        }
        return true;
    }

    @Override
    public boolean createFile(VfsPath root, VfsPath path) throws IOException {
        // Returns false instead of overwriting when the path is already known; put followed by
        // close writes an empty file.
        if (getEntry(root, path) != null) return false;

        final ChannelSftp channel = openChannel();
        try {
            channel.put(resolvePath(root, path)).close();
            return true;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            releaseChannel(channel);
        }
    }

    @Override
    public boolean makeDirectory(VfsPath root, VfsPath path) {
        // The override declares no IOException, so failures are rethrown unchecked through
        // sneakyThrow.
        try {
            if (getEntry(root, path) != null) return false;

            ChannelSftp channel = openChannel();
            try {
                String dir = resolvePath(root, path);
                channel.mkdir(dir);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            } finally {
                releaseChannel(channel);
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean changeMode(VfsPath root, final VfsPath path, int mode) throws IOException {
        // The root's mode is never changed; dropping the entry makes the next lookup read the new
        // permissions.
        if (root.isSamePath(path)) return false;
        StatEntry entry = getEntry(root, path);
        if (entry == null) return false;

        ChannelSftp channel = openChannel();
        try {
            channel.chmod(mode, entry.path);

            pathCache.remove(path);
            return true;

        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            releaseChannel(channel);
        }
    }

    @Override
    public boolean rename(VfsPath root, final VfsPath path, VfsPath dest) throws IOException {
        // Renames only within the same binding, refuses when the source is unknown or the
        // destination exists, and returns true once the server rename succeeds.
        if (path.getBinding() != dest.getBinding()) return false;
        StatEntry entry = getEntry(root, path);
        if (entry == null) return false;

        StatEntry existing = getEntry(root, dest);
        if (existing != null) return false;

        ChannelSftp channel = openChannel();
        try {

            String dstName = resolvePath(root, dest);
            String srcName = entry.path;

            channel.rename(srcName, dstName);

            // Only the source entry needs dropping: the destination was just found missing, and
            // missing paths are never cached.
            pathCache.remove(path);

        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            releaseChannel(channel);
        }
        return true;
    }

    @Override
    public File getWritableFile(VfsPath root, VfsPath path) throws IOException {
        // Remote files have no local File, so getLocalFile fails in the same way.
        throw new IOException("Can't supported");
    }

    @Override
    public File getLocalFile(VfsPath root, VfsPath path) throws IOException {
        return getWritableFile(root, path);
    }

    @Override
    public InputStream openStream(VfsPath root, VfsPath path) throws IOException {
        return openInput(root, path);
    }

    // The returned stream keeps the borrowed channel until it is closed. close releases the
    // channel even when the inner close throws, and if get fails the channel is released here
    // instead.
    @Override
    public InputStream openInput(VfsPath root, VfsPath path) throws IOException {
        StatEntry entry = getEntry(root, path);
        if (entry == null) throw new FileNotFoundException(path.getPath());

        ChannelSftp channel = openChannel();
        try {
            InputStream stream = channel.get(entry.path);

            return new InputStream() {

                @Override
                public int read() throws IOException {
                    return stream.read();
                }

                @Override
                public int read(byte[] b) throws IOException {
                    return stream.read(b);
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return stream.read(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    try {
                        stream.close();
                    } finally {
                        releaseChannel(channel);
                    }
                }
            };
        } catch (Exception e) {
            releaseChannel(channel);
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public OutputStream openOutput(VfsPath root, VfsPath path) throws IOException {
        // put creates or replaces the remote file; as in openInput, the channel stays with the
        // stream until close.
        ChannelSftp channel = openChannel();
        // The new content changes the file's size and time.
        pathCache.remove(path);
        try {
            final OutputStream stream = channel.put(resolvePath(root, path));
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    stream.write(b);
                }

                @Override
                public void write(byte[] b) throws IOException {
                    stream.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    stream.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    try {
                        stream.close();
                    } finally {
                        releaseChannel(channel);
                    }
                }
            };
        } catch (Exception e) {
            releaseChannel(channel);
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public long getSize(VfsPath root, VfsPath path) {
        // The root and unknown paths report 0; for a link this is the link's own size from lstat,
        // not its target's.
        if (root.isSamePath(path)) return 0;
        StatEntry entry = getEntry(root, path);
        if (entry != null) {
            return entry.attrs.getSize();
        }
        return 0;
    }

    @Override
    public long getModified(VfsPath root, VfsPath path) {
        // The root and unknown paths report 0. 1000L widens the int seconds to long before
        // multiplying, so 1,700,000,000 s becomes 1,700,000,000,000 ms without overflow.
        if (root.isSamePath(path)) return 0;
        StatEntry entry = getEntry(root, path);
        if (entry != null) {
            // SFTP gives seconds; every provider answers in milliseconds.
            return entry.attrs.getMTime() * 1000L;
        }
        return 0;
    }

    @Override
    public List<String> list(VfsPath root, final VfsPath path) {
        ChannelSftp channel;
        try {
            channel = openChannel();
        } catch (IOException e) {
            return new ArrayList<>();
        }
        final List<String> names = new ArrayList<>();
        try {
            final String remotePath = resolvePath(root, path);

            final List<StatEntry> dirEntries = new ArrayList<>();
            channel.ls(remotePath, new ChannelSftp.LsEntrySelector() {
                @Override
                public int select(ChannelSftp.LsEntry lsEntry) {
                    String name = lsEntry.getFilename();

                    if (".".equals(name)) return CONTINUE;
                    if ("..".equals(name)) return CONTINUE;

                    VfsPath child = path.resolve(name);
                    // The child path is joined by string, so parent /home/u and name a.txt give
                    // /home/u/a.txt.
                    StatEntry entry = new StatEntry(remotePath + "/" + name, lsEntry.getAttrs());
                    pathCache.put(child, entry);
                    // The entry is cached before its link fields are set; the loop below changes
                    // this same object, so the cached copy gets them too.
                    if (entry.attrs.isLink()) {
                        dirEntries.add(entry);
                    }
                    names.add(name);

                    return CONTINUE;
                }
            });

            // resolve symbolic links after the listing has finished
            for (StatEntry entry : dirEntries) {
                if (entry.attrs.isLink()) {
                    try {
                        entry.link = channel.readlink(entry.path);
                        entry.linkAttrs = channel.stat(entry.path);
                    } catch (SftpException ignore) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseChannel(channel);
        }
        return names;
    }

    @Override
    public boolean commit(VfsPath root, VfsPath path) {
        // Writes go straight to the server through the streams, so there is nothing to commit.
        return false;
    }

    @Override
    public StructStat getStat(VfsPath root, VfsPath path) {
        // Only permissions, size, access time and modification time are filled and the rest are
        // zero; the times stay in seconds, unlike getModified.
        if (root.isSamePath(path)) return null;
        StatEntry entry = getEntry(root, path);
        if (entry == null) return null;

        return new StructStat(0, 0, entry.attrs.getPermissions(), 0, 0, 0, 0, entry.attrs.getSize(),
                entry.attrs.getATime(), entry.attrs.getMTime(), 0, 0, 0);
    }

    @Override
    public boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public String getLinkTarget(VfsPath root, VfsPath path) {
        if (root.isSamePath(path)) {
            return null;
        }
        StatEntry entry = getEntry(root, path);
        if (entry == null) {
            return null;
        }
        return entry.link;
    }

    @Override
    public boolean copy(VfsPath root, VfsPath path, VfsPath target) {
        return false;
    }

    @Override
    public Object getArchiveOptions() {
        return null;
    }

    @Override
    public void close() {
        // Ending the session also ends the idle channel, so a later openChannel sees it
        // disconnected and reconnects.
        disconnect();
    }

    // Joins rootDir and the path relative to root, then collapses doubled slashes; rootDir /home/u
    // with a/b gives /home/u/a/b, and rootDir / with a/b gives /a/b. Each caller calls openChannel
    // first, which sets rootDir when it is null.
    private String resolvePath(VfsPath root, VfsPath path) {
        return ((!"/".equals(rootDir) ? rootDir + "/" : "/") + path.relativePathFrom(root)).replace("//", "/");
    }

    // Keeps the channel if the slot is empty and disconnects it otherwise, so at most one idle
    // channel survives; two streams closing in turn keep the first channel and drop the second.
    void releaseChannel(ChannelSftp channel) {
        if (!idleChannel.compareAndSet(null, channel)) {
            try {
                channel.disconnect();
            } catch (Exception ignored) {

            }
        }
    }

    // rethrows a checked exception from a method that does not declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
