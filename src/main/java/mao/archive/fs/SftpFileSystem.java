package mao.archive.fs;

import android.text.TextUtils;
import android.util.LruCache;

import com.jcraft.jsch.Buffer;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.Util;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.tallafen.path.VfsPath;
import org.a.a.storage.FileSystem;

@SuppressWarnings({"WeakerAccess", "unchecked"})
public final class SftpFileSystem implements FileSystem {
    private final String username;
    private final String host;
    private final int port;
    private final String password;
    private final String keyFile;
    private final String passphrase;
    private final String encoding;
    private final boolean compression;

    private volatile Session session;
    private String rootDir;
    private final LruCache<VfsPath, StatEntry> pathCache = new LruCache<>(3000);
    private AtomicReference<ChannelSftp> idleChannel = new AtomicReference<>(null);

    static final class StatEntry {
        final String path;
        final SftpATTRS attrs;
        String link;
        SftpATTRS linkAttrs;

        StatEntry(String path, SftpATTRS attrs) {
            this.path = path;
            this.attrs = attrs;
        }

        public boolean isDirectory() {
            if (linkAttrs != null) {
                return linkAttrs.isType(SftpATTRS.S_IFDIR);
            }
            return attrs.isType(SftpATTRS.S_IFDIR);
        }
    }

    public SftpFileSystem(String username, String host, int port, String password, String keyFile, String passphrase, String encoding, String rootDir, boolean compression) throws IOException {
        this.username = username;
        this.host = host;
        this.port = port;
        this.password = password;
        this.keyFile = keyFile;
        this.passphrase = passphrase;
        this.encoding = encoding;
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

    private ChannelSftp openChannel() {
        ChannelSftp channel = idleChannel.getAndSet(null);
        if (channel == null || !channel.isConnected()) {
            try {
                connect();
                channel = (ChannelSftp) session.openChannel("sftp");
                channel.connect(1000 * 30);
                String encoding;
                String encoding0 = this.encoding;
                if (TextUtils.isEmpty(encoding0)) {
                    encoding0 = "UTF-8";
                }
                encoding = encoding0;
                if (!channel.isConnected()) {
                    throw new SftpException(ChannelSftp.SSH_FX_FAILURE, "The channel is not connected.");
                }
                if (!(channel.server_version < 3 || channel.server_version > 5) && !encoding.equals("UTF-8")) {
                    throw new SftpException(ChannelSftp.SSH_FX_FAILURE, "The encoding can not be changed for this sftp server.");
                }
                channel.fEncoding = encoding.equals("UTF-8") ? "UTF-8" : encoding;
                channel.fEncoding_is_utf8 = channel.fEncoding.equals("UTF-8");
                if (rootDir == null) {
                    rootDir = channel.n();
                }
            } catch (Exception e) {
                disconnect();
            }
        }
        return channel;
    }

    private synchronized void connect() throws JSchException {
        boolean connected = session != null && session.isConnected;
        if (!connected) {
            disconnect();
            JSch jsch = new JSch();
            if (!TextUtils.isEmpty(keyFile)) {
                String keyFile = this.keyFile;
                byte[] b = null;
                String passphrase = this.passphrase;
                if (passphrase != null) {
                    b = Util.str2byte(passphrase);
                }
                jsch.addIdentity(keyFile, b);
                if (b != null) {
                    Util.bzero(b);
                }
            }
            String username = this.username;
            String host = this.host;
            int port = this.port;
            if (host == null) {
                throw new JSchException("host must not be null.");
            }

            session = new Session(jsch, username, host, port);

            session.setConfig("PreferredAuthentications", "publickey,password");
            session.setConfig("StrictHostKeyChecking", "no");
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
            if (TextUtils.isEmpty(keyFile)) {
                if (password != null) {
                    session.password = Util.str2byte(password);
                }
            }

            session.connect();
        }
    }

    private synchronized void disconnect() {
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    private StatEntry loadEntry(VfsPath root, VfsPath path) {
        ChannelSftp channel = openChannel();
        try {
            StatEntry entry;
            try {
                String p = resolvePath(root, path);
                entry = new StatEntry(p, channel.g(p));
                if (entry.attrs.isType(SftpATTRS.S_IFLNK)) {
                    entry.link = channel.d(p);
                    entry.linkAttrs = channel.e(p);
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
        if (root.isSamePath(path)) return false;
        StatEntry entry = getEntry(root, path);
        return entry != null && !entry.isDirectory();
    }

    @Override
    public boolean delete(VfsPath root, VfsPath path) {
        StatEntry entry = getEntry(root, path);
        if (entry == null) return false;

        final ChannelSftp channel = openChannel();
        try {
            if (entry.isDirectory()) {
                try {
                    ((Channel.MyPipedInputStream) channel.io_in).updateReadSide();
                    Vector files = channel.glob_remote(channel.remoteAbsolutePath(entry.path));
                    int count = files.size();
                    ChannelSftp.Header header = channel.new Header();
                    for (int n = 0; n < count; n++) {
                        // SSH_FXP_RMDIR
                        channel.sendPacketPath((byte) 15, Util.str2byte((String) files.elementAt(n), channel.fEncoding));
                        header = channel.header(channel.buf, header);
                        int length = header.length;
                        int type = header.type;
                        channel.fill(channel.buf, length);
                        // expect SSH_FXP_STATUS
                        if (type != 101) {
                            throw new SftpException(ChannelSftp.SSH_FX_FAILURE, "");
                        }
                        int status = channel.buf.getInt();
                        if (status != 0) {
                            channel.throwStatusError(channel.buf, status);
                        }
                    }
                } catch (Exception e) {
                    if (e instanceof SftpException) throw (SftpException) e;
                    throw new SftpException("", e);
                }
            } else {
                try {
                    ((Channel.MyPipedInputStream) channel.io_in).updateReadSide();
                    Vector files = channel.glob_remote(channel.remoteAbsolutePath(entry.path));
                    int count = files.size();
                    ChannelSftp.Header header = channel.new Header();
                    for (int n = 0; n < count; n++) {
                        // SSH_FXP_REMOVE
                        channel.sendPacketPath((byte) 13, Util.str2byte((String) files.elementAt(n), channel.fEncoding));
                        header = channel.header(channel.buf, header);
                        int length = header.length;
                        int type = header.type;
                        channel.fill(channel.buf, length);
                        // expect SSH_FXP_STATUS
                        if (type != 101) {
                            throw new SftpException(ChannelSftp.SSH_FX_FAILURE, "");
                        }
                        int status = channel.buf.getInt();
                        if (status != 0) {
                            channel.throwStatusError(channel.buf, status);
                        }
                    }
                } catch (Exception e) {
                    if (e instanceof SftpException) throw (SftpException) e;
                    throw new SftpException("", e);
                }
            }
            pathCache.remove(path);
        } catch (Exception ex) {
            return false;
        } finally {
            releaseChannel(channel);
        }
        return true;
    }

    @Override
    public boolean createNewFile(VfsPath root, VfsPath path) throws IOException {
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
    public boolean mkdir(VfsPath root, VfsPath path) {
        try {
            if (getEntry(root, path) != null) return false;

            ChannelSftp channel = openChannel();
            try {
                String dir = resolvePath(root, path);
                try {
                    ((Channel.MyPipedInputStream) channel.io_in).updateReadSide();
                    byte[] bpath = Util.str2byte(channel.remoteAbsolutePath(dir), channel.fEncoding);
                    // SSH_FXP_MKDIR with empty attributes
                    channel.packet.reset();
                    channel.putHEAD((byte) 14, bpath.length + 9 + 4);
                    channel.buf.putInt(channel.seq++);
                    channel.buf.putString(bpath);
                    channel.buf.putInt(0);
                    channel.getSession().write(channel.packet, channel, bpath.length + 9 + 4 + 4);
                    ChannelSftp.Header header = channel.new Header();
                    header = channel.header(channel.buf, header);
                    int length = header.length;
                    int type = header.type;
                    channel.fill(channel.buf, length);
                    // expect SSH_FXP_STATUS
                    if (type != 101) {
                        throw new SftpException(ChannelSftp.SSH_FX_FAILURE, "");
                    }
                    int status = channel.buf.getInt();
                    if (status != 0) {
                        channel.throwStatusError(channel.buf, status);
                    }
                } catch (Exception e) {
                    if (e instanceof SftpException) throw (SftpException) e;
                    throw new SftpException("", e);
                }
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
    public boolean chmod(VfsPath root, final VfsPath path, int mode) throws IOException {
        if (root.isSamePath(path)) return false;
        StatEntry entry = getEntry(root, path);
        if (entry == null) return false;

        ChannelSftp channel = openChannel();
        try {
            String file = entry.path;
            try {
                ((Channel.MyPipedInputStream) channel.io_in).updateReadSide();
                Vector files = channel.glob_remote(channel.remoteAbsolutePath(file));
                int count = files.size();
                for (int n = 0; n < count; n++) {
                    String fpath = (String) files.elementAt(n);
                    SftpATTRS attrs = channel.f(fpath);
                    attrs.flags = 0x0;
                    attrs.flags |= SftpATTRS.SSH_FILEXFER_ATTR_PERMISSIONS;
                    attrs.permissions = (attrs.permissions & (~0xFFF)) | (mode & 0xFFF);

                    // SSH_FXP_SETSTAT, attributes written field by field
                    byte[] bpath = Util.str2byte(fpath, channel.fEncoding);
                    channel.packet.reset();
                    channel.putHEAD((byte) 9, bpath.length + 9 + attrs.length());
                    channel.buf.putInt(channel.seq++);
                    channel.buf.putString(bpath);
                    Buffer buffer = channel.buf;
                    buffer.putInt(attrs.flags);
                    if ((attrs.flags & 1) != 0) {
                        buffer.putLong(attrs.size);
                    }
                    if ((attrs.flags & 2) != 0) {
                        buffer.putInt(attrs.uid);
                        buffer.putInt(attrs.gid);
                    }
                    if ((attrs.flags & 4) != 0) {
                        buffer.putInt(attrs.permissions);
                    }
                    if ((attrs.flags & 8) != 0) {
                        buffer.putInt(attrs.atime);
                    }
                    if ((attrs.flags & 8) != 0) {
                        buffer.putInt(attrs.mtime);
                    }
                    if ((attrs.flags & 0x80000000) != 0) {
                        int pairs = attrs.extended.length / 2;
                        if (pairs > 0) {
                            for (int p = 0; p < pairs; p++) {
                                buffer.putString(Util.str2byte(attrs.extended[p * 2]));
                                buffer.putString(Util.str2byte(attrs.extended[p * 2 + 1]));
                            }
                        }
                    }
                    channel.getSession().write(channel.packet, channel, bpath.length + 9 + attrs.length() + 4);

                    ChannelSftp.Header header = channel.new Header();
                    header = channel.header(channel.buf, header);
                    int length = header.length;
                    int type = header.type;
                    channel.fill(channel.buf, length);
                    // expect SSH_FXP_STATUS
                    if (type != 101) {
                        throw new SftpException(ChannelSftp.SSH_FX_FAILURE, "");
                    }
                    int status = channel.buf.getInt();
                    if (status != 0) {
                        channel.throwStatusError(channel.buf, status);
                    }
                }
            } catch (Exception e) {
                if (e instanceof SftpException) throw (SftpException) e;
                throw new SftpException("", e);
            }

            pathCache.remove(path);
            return true;

        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            releaseChannel(channel);
        }
    }

    @Override
    public boolean rename(VfsPath root, final VfsPath path, VfsPath name) throws IOException {
        if (path.getHandle() != name.getHandle()) return false;
        StatEntry entry = getEntry(root, path);
        if (entry == null) return false;

        StatEntry dest = getEntry(root, name);
        if (dest != null) return false;

        ChannelSftp channel = openChannel();
        try {

            String dstName = resolvePath(root, name);
            String srcName = entry.path;

            if (channel.server_version < 2) {
                throw new SftpException(ChannelSftp.SSH_FX_OP_UNSUPPORTED, "The remote sshd is too old to support rename operation.");
            }

            try {
                ((Channel.MyPipedInputStream) channel.io_in).updateReadSide();
                String absSrc = channel.remoteAbsolutePath(srcName);
                String absDst = channel.remoteAbsolutePath(dstName);
                String uniqueSrc = channel.isUnique(absSrc);
                Vector matches = channel.glob_remote(absDst);
                int count = matches.size();
                if (count >= 2) {
                    throw new SftpException(ChannelSftp.SSH_FX_FAILURE, matches.toString());
                }
                String extension = null;
                String target;
                if (count == 1) {
                    target = (String) matches.elementAt(0);
                } else {
                    if (ChannelSftp.isPattern(absDst, (byte[][]) null)) {
                        throw new SftpException(ChannelSftp.SSH_FX_FAILURE, absDst);
                    }
                    target = Util.unquote(absDst);
                }

                byte[] bsrcName = Util.str2byte(uniqueSrc, channel.fEncoding);
                byte[] bdstName = Util.str2byte(target, channel.fEncoding);

                if (channel.extension_posix_rename) {
                    extension = "posix-rename@openssh.com";
                }

                channel.packet.reset();

                int len = bsrcName.length + 13 + bdstName.length;
                if (extension == null) {
                    // SSH_FXP_RENAME
                    channel.putHEAD((byte) 18, len);
                    channel.buf.putInt(channel.seq++);
                } else {
                    // SSH_FXP_EXTENDED
                    len += extension.length() + 4;
                    channel.putHEAD((byte) -56, len);
                    channel.buf.putInt(channel.seq++);
                    channel.buf.putString(Util.str2byte(extension));
                }

                channel.buf.putString(bsrcName);
                channel.buf.putString(bdstName);

                channel.getSession().write(channel.packet, channel, len + 4);
                ChannelSftp.Header header = channel.new Header();
                header = channel.header(channel.buf, header);
                int length = header.length;
                int type = header.type;
                channel.fill(channel.buf, length);
                // expect SSH_FXP_STATUS
                if (type != 101) {
                    throw new SftpException(ChannelSftp.SSH_FX_FAILURE, "");
                }
                int status = channel.buf.getInt();
                if (status != 0) {
                    channel.throwStatusError(channel.buf, status);
                }
            } catch (Exception e) {
                if (e instanceof SftpException) throw (SftpException) e;
                throw new SftpException("", e);
            }

            pathCache.remove(path);

        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            releaseChannel(channel);
        }
        return true;
    }

    @Override
    public File getFile(VfsPath root, VfsPath path) throws IOException {
        throw new IOException("Can't supported");
    }

    @Override
    public File getFileForWrite(VfsPath root, VfsPath path) throws IOException {
        return getFile(root, path);
    }

    @Override
    public InputStream getInputStream(VfsPath root, VfsPath path) throws IOException {
        return openInputStream(root, path);
    }

    @Override
    public InputStream openInputStream(VfsPath root, VfsPath path) throws IOException {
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
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public OutputStream openOutputStream(VfsPath root, VfsPath path) throws IOException {
        ChannelSftp channel = openChannel();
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
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public long length(VfsPath root, VfsPath path) {
        if (root.isSamePath(path)) return 0;
        StatEntry entry = getEntry(root, path);
        if (entry != null) {
            return entry.attrs.size;
        }
        return 0;
    }

    @Override
    public long lastModified(VfsPath root, VfsPath path) {
        if (root.isSamePath(path)) return 0;
        StatEntry entry = getEntry(root, path);
        if (entry != null) {
            return entry.attrs.mtime;
        }
        return 0;
    }

    @Override
    public List<String> list(VfsPath root, final VfsPath path) {
        ChannelSftp channel = openChannel();
        final List<String> names = new ArrayList<>();
        try {
            final String remotePath = resolvePath(root, path);

            final List<StatEntry> dirEntries = new ArrayList<>();
            channel.ls(remotePath, new ChannelSftp.LsEntrySelector() {
                @Override
                public int select(ChannelSftp.LsEntry lsEntry) {
                    String name = lsEntry.filename;

                    if (".".equals(name)) return CONTINUE;
                    if ("..".equals(name)) return CONTINUE;

                    VfsPath child = path.resolve(name);
                    StatEntry entry = new StatEntry(remotePath + "/" + name, lsEntry.attrs);
                    pathCache.put(child, entry);
                    if (entry.attrs.isType(SftpATTRS.S_IFLNK)) {
                        dirEntries.add(entry);
                    }
                    names.add(name);

                    return CONTINUE;
                }
            });

            // resolve symbolic links after the listing has finished
            for (StatEntry entry : dirEntries) {
                if (entry.attrs.isType(SftpATTRS.S_IFLNK)) {
                    try {
                        entry.link = channel.d(entry.path);
                        entry.linkAttrs = channel.e(entry.path);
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
    public boolean isHidden(VfsPath dir, VfsPath path) {
        return false;
    }

    @Override
    public StructStat stat(VfsPath root, VfsPath path) {
        if (root.isSamePath(path)) return null;
        StatEntry entry = getEntry(root, path);
        if (entry == null) return null;

        return new StructStat(0, 0, entry.attrs.permissions, 0, 0, 0, 0, entry.attrs.size,
                entry.attrs.atime, entry.attrs.mtime, 0, 0, 0);
    }

    @Override
    public boolean isLocal() {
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
    public String readLink(VfsPath root, VfsPath path) {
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
    public boolean link(VfsPath root, VfsPath path, VfsPath target) {
        return false;
    }

    @Override
    public Object getContext() {
        return null;
    }

    @Override
    public void close() {
        disconnect();
    }

    private String resolvePath(VfsPath root, VfsPath path) {
        return ((!"/".equals(rootDir) ? rootDir + "/" : "/") + path.relativePathFrom(root)).replace("//", "/");
    }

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
