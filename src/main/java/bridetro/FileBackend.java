/*
 * Gives file operations one API with two backends: one calls the local filesystem directly, and
 * the other forwards each operation over a Unix-domain socket to a helper process and reads its
 * reply. A null socket path selects the local backend. Otherwise getInstance hands out a socket
 * backend, reusing the single connection parked by putInstance or opening a new one. Socket
 * requests share one stream pair, so each request holds the backend's lock from writing its opcode
 * to reading the whole reply. Streams from openRead and openWrite keep that lock until they are
 * closed, and they frame file data on the same socket.
 */
package bridetro;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import bridetro.remote.RemoteDataInput;
import bridetro.remote.RemoteDataOutput;
import bridetro.system.Os;
import bridetro.system.StructStat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class FileBackend implements Closeable {

	static final char separator = File.separatorChar;
	/**
	 * Null selects LocalFileAccess; any other value is the filesystem socket path that getInstance
	 * connects to.
	 */
	private static volatile String socketPath;
	/**
	 * Holds at most one idle socket backend; getAndSet and compareAndSet let threads take or park
	 * it without a lock.
	 */
	private static final AtomicReference<FileBackend> instance = new AtomicReference<>(null);

	/**
	 * The caller gets exclusive use of the returned backend and should hand it back through
	 * putInstance or close it. A pooled socket backend taken here stays out of the pool until
	 * then.
	 */
	public static FileBackend getInstance() {
		if (socketPath == null) {
			return LocalFileAccess.INSTANCE;
		} else {
			// Taking the pooled backend empties the slot, so two threads never receive the same
			// connection; if the slot was empty, a new connection is opened.
			FileBackend backend = instance.getAndSet(null);
			if (backend == null) {
				try {
					backend = new SocketFileAccess(socketPath);
				} catch (IOException e) {
					// When the socket can't be connected, for example because nothing listens at
					// the path, work falls back to the local filesystem.
					backend = LocalFileAccess.INSTANCE;
				}
			}
			return backend;
		}
	}

	public static void putInstance(FileBackend instance) {
		// The local backend is a shared singleton with nothing to release, so it is never pooled
		// or closed.
		if (instance == LocalFileAccess.INSTANCE) {
			return;
		} else if (!FileBackend.instance.compareAndSet(null, instance)) {
			try {
				instance.close();
			} catch (IOException ignore){
			}
		}
	}

	public static void setSocketPath(String socketPath) {
		// Changing the path leaves any pooled connection in place: while the path is non-null
		// getInstance still reuses it, and while it is null the connection is not handed out.
		FileBackend.socketPath = socketPath;
	}

	public abstract List<FileEntry> listFiles(String path);

	public abstract boolean chmod(String path, int perm) throws IOException;

	public abstract boolean rename(String from, String to);

	public abstract FileEntry stat(String path) throws IOException;

	public abstract FileEntry lstat(String path) throws IOException;

	public abstract boolean createFile(String path) throws IOException;

	public abstract boolean mkdirs(String path);

	public abstract boolean delete(String path);

	public abstract boolean exists(String path) throws IOException;

	public abstract InputStream openRead(String path) throws IOException;

	public abstract OutputStream openWrite(String path) throws IOException;

	public static final class LocalFileAccess extends FileBackend {

		/**
		 * Has no state, so one shared instance serves every caller.
		 */
		static final FileBackend INSTANCE = new LocalFileAccess();

		/**
		 * lstat describes a symbolic link itself rather than its target, and readlink fills link
		 * only for links; every other entry gets a null link.
		 */
		private static FileEntry statEntry(String dir, String name) throws IOException {
			// The root has no parent: its path is the separator alone.
			String path = dir == null ? File.separator : dir + separator + name;
			StructStat stat = Os.lstat(path);
			String link = Os.S_ISLNK(stat.st_mode) ? Os.readlink(path) : null;
			return new FileEntry(stat, name, link);
		}

		@Override
		public final List<FileEntry> listFiles(String path) {
			// File.list returns null when the path is not a directory or can't be read, and that
			// becomes an empty list here rather than an error.
			String[] childNames = new File(path).list();
			if (childNames == null) {
				return Collections.emptyList();
			}
			List<FileEntry> fileEntries = new ArrayList<>(childNames.length);
			for (String name : childNames) {
				// A child that vanishes or can't be examined between listing and lstat is left out
				// instead of failing the whole listing.
				try {
					fileEntries.add(statEntry(path, name));
				} catch (IOException ignore) {
				}
			}
			return fileEntries;
		}

		@Override
		public final boolean chmod(String path, int perm) {
			Os.chmod(path, perm);
			return true;
		}

		@Override
		public final boolean rename(String from, String to) {
			return Os.rename(from, to);
		}

		@Override
		public final FileEntry stat(String path) {
			// Rebuilds the path from parent and name as statEntry does: "/sdcard/a" gives parent
			// "/sdcard" and name "a", and the FileEntry keeps only "a".
			File file = new File(path);
			String dir = file.getParent();
			String name = file.getName();
			path = dir == null ? File.separator : dir + separator + name;
			StructStat stat = Os.stat(path);
			String link = Os.S_ISLNK(stat.st_mode) ? Os.readlink(path) : null;
			return new FileEntry(stat, name, link);
		}

		@Override
		public final FileEntry lstat(String path) throws IOException {
			File file = new File(path);
			return statEntry(file.getParent(), file.getName());
		}

		@Override
		public final void close() {
		}

		@Override
		public final boolean createFile(String path) throws IOException {
			return new File(path).createNewFile();
		}

		@Override
		public final boolean mkdirs(String path) {
			return new File(path).mkdirs();
		}

		@Override
		public final boolean delete(String path) {
			return new File(path).delete();
		}

		@Override
		public final boolean exists(String path) {
			return Os.access(path, 0);
		}

		@Override
		public InputStream openRead(String path) throws FileNotFoundException {
			return new FileInputStream(path);
		}

		@Override
		public OutputStream openWrite(String path) throws FileNotFoundException {
			return new FileOutputStream(path);
		}
	}

	/**
	 * Each request writes a one-byte opcode and its arguments, flushes, then reads a boolean
	 * status first. The helper must answer in the same order or the shared stream loses alignment
	 * for every later request.
	 */
	public final static class SocketFileAccess extends FileBackend {

		private final LocalSocket socket;
		private final RemoteDataInput input;
		/**
		 * Package-visible along with lock so RootShell.stopDaemon can send its own opcode under
		 * the same lock.
		 */
		final RemoteDataOutput output;
		final Lock lock;

		/**
		 * Connects to a filesystem-namespace Unix socket. An IOException here, as when nothing
		 * listens at the path, is what getInstance turns into the local fallback.
		 */
		private SocketFileAccess(String socketPath) throws IOException {
			lock = new ReentrantLock();
			socket = new LocalSocket();
			socket.connect(new LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM));
			input = new RemoteDataInput(socket.getInputStream());
			output = new RemoteDataOutput(socket.getOutputStream());
		}

		@Override
		public final List<FileEntry> listFiles(String path) {
			// Held from the opcode write until the reply is fully read, so requests from different
			// threads can't interleave on the shared streams.
			lock.lock();
			try {
				output.write(0x00);
				output.writeUTF(path);
				output.flush();
				List<FileEntry> list = new ArrayList<>(100);
				// The reply is a run of entries, each preceded by true and ended by false; two
				// files arrive as true, entry, true, entry, false.
				while (input.readBoolean()) {
					list.add(new FileEntry(input));
				}
				return list;
			} catch (IOException e) {
				return Collections.emptyList();
			} finally {
				lock.unlock();
			}
		}

		@Override
		public final boolean chmod(String path, int perm) throws IOException {
			lock.lock();
			try {
				output.write(0x06);
				output.writeUTF(path);
				output.writeInt(perm);
				output.flush();
				return input.readBoolean();
			} finally {
				lock.unlock();
			}
		}

		@Override
		public final boolean rename(String from, String to) {
			lock.lock();
			try {
				output.write(0x05);
				output.writeUTF(from);
				output.writeUTF(to);
				output.flush();
				return input.readBoolean();
			} finally {
				lock.unlock();
			}
		}

		@Override
		public final FileEntry stat(String path) throws IOException {
			lock.lock();
			try {
				output.write(0x02);
				output.writeUTF(path);
				output.flush();
				// A false status means the path couldn't be examined, and it is reported as null.
				if (!input.readBoolean()) {
					return null;
				}
				return new FileEntry(input);
			} finally {
				lock.unlock();
			}
		}

		@Override
		public final FileEntry lstat(String path) throws IOException {
			lock.lock();
			try {
				output.write(0x01);
				output.writeUTF(path);
				output.flush();
				if (!input.readBoolean()) {
					return null;
				}
				return new FileEntry(input);
			} finally {
				lock.unlock();
			}
		}

		@Override
		public final void close() {
			// Each close has its own try, so a failure on one stream still lets the other stream
			// and the socket be closed.
			try {
				input.close();
			} catch (IOException ignore) {
			}
			try {
				output.close();
			} catch (IOException ignore) {
			}
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}

		@Override
		public final boolean createFile(String path) {
			lock.lock();
			try {
				output.write(0x03);
				output.writeUTF(path);
				output.flush();
				return input.readBoolean();
			} finally {
				lock.unlock();
			}
		}

		public final boolean mkdirs(String path) {
			lock.lock();
			try {
				this.output.write(0x04);
				this.output.writeUTF(path);
				this.output.flush();
				return this.input.readBoolean();
			} finally {
				lock.unlock();
			}
		}

		@Override
		public final boolean delete(String path) {
			lock.lock();
			try {
				output.write(0x08);
				output.writeUTF(path);
				output.flush();
				return input.readBoolean();
			} finally {
				lock.unlock();
			}
		}

		@Override
		public final boolean exists(String path) throws IOException {
			lock.lock();
			try {
				// Unlike the other single-path requests, this one sends one more byte after the
				// path before flushing.
				output.write(0x0A);
				output.writeUTF(path);
				output.writeByte(0);
				output.flush();
				return input.readBoolean();
			} finally {
				lock.unlock();
			}
		}

		// The lock stays held until the returned stream is closed.
		@Override
		public InputStream openRead(String path) throws IOException {
			lock.lock();
			try {
				output.write(0x0B);
				output.writeUTF(path);
				output.flush();
				if (!input.readBoolean()) {
					// On refusal the helper sends an errno; it is read before throwing so the
					// stream stays aligned.
					int errno = input.readInt();
					throw new IOException("Can't read, errno = " + errno);
				}
				// The helper announces the file's byte count up front, and ChunkedInputStream
				// reads exactly that many raw bytes from the socket.
				long length = input.readLong();
				// The stream now owns the lock and releases it in close. A ReentrantLock can only
				// be unlocked by its holder, so close must run on this same thread.
				return new ChunkedInputStream(lock, input, length);
			} catch (IOException e) {
				// No stream takes the lock over, so it is given back here.
				lock.unlock();
				throw e;
			}
		}

		// The lock stays held until the returned stream is closed.
		@Override
		public OutputStream openWrite(String path) throws IOException {
			lock.lock();
			try {
				output.write(0x0C);
				output.writeUTF(path);
				output.flush();
				if (!input.readBoolean()) {
					int errno = input.readInt();
					throw new IOException("Can't write, errno = " + errno);
				}
				// The stream now owns the lock; its close sends the end mark and unlocks.
				return new ChunkedOutputStream(lock, output);
			} catch (IOException e) {
				// No stream takes the lock over, so it is given back here.
				lock.unlock();
				throw e;
			}
		}

		// Writes length-prefixed chunks; a zero-length chunk marks the end.
		final static class ChunkedOutputStream extends OutputStream {

			private final RemoteDataOutput out;
			private final Lock lock;
			/**
			 * Lets close write the end mark and release the lock only once.
			 */
			volatile boolean closed = false;
			/**
			 * Reused by write(int) so single-byte writes don't allocate.
			 */
			byte[] buffer = new byte[1];

			ChunkedOutputStream(Lock lock, RemoteDataOutput out) {
				this.lock = lock;
				this.out = out;
			}

			@Override
			public final void close() throws IOException {
				if (closed) {
					return;
				}
				closed = true;
				try {
					// The end mark is sent now: nothing else may follow to flush it.
					out.writeShort(0);
					out.flush();
				} finally {
					lock.unlock();
				}
			}

			@Override
			protected final void finalize() throws Throwable {
				super.finalize();
				close();
			}

			@Override
			public final void write(int b) throws IOException {
				buffer[0] = (byte) b;
				write(buffer, 0, 1);
			}

			@Override
			public final void write(byte[] b) throws IOException {
				write(b, 0, b.length);
			}

			@Override
			public final void write(byte[] b, int offset, int length) throws IOException {
				// Splits data into chunks of at most 32768 bytes, each preceded by its length via
				// writeShort; 70000 bytes go out as 32768, 32768 and 4464. A zero length writes
				// nothing, so it can't be mistaken for the end mark.
				while (length > 0) {
					int len = Math.min(32768, length);
					out.writeShort(len);
					out.write(b, offset, len);
					length -= len;
					offset += len;
				}
			}
		}

		final static class ChunkedInputStream extends InputStream {

			private final InputStream source;
			private final Lock lock;
			/**
			 * Set on the first close, so the drain and unlock happen once, including when read
			 * calls close at the end of data.
			 */
			private volatile boolean closed = false;
			byte[] singleByte = new byte[1];
			int position = 0;
			/**
			 * remaining counts the announced bytes not yet read out and drives both end-of-stream
			 * and draining.
			 */
			private long remaining, length;

			ChunkedInputStream(Lock lock, InputStream source, long length) {
				this.lock = lock;
				this.source = source;
				this.remaining = length;
				this.length = length;
			}

			@Override
			public final int available() {
				// Reports the unread byte count, capped at Integer.MAX_VALUE because a file's
				// length can exceed what an int holds.
				long remaining = this.remaining;
				if (remaining > Integer.MAX_VALUE) {
					return Integer.MAX_VALUE;
				} else {
					return (int) remaining;
				}
			}

			@Override
			public final void close() throws IOException {
				if (closed) {
					return;
				}
				closed = true;
				try {
					// Drain unread bytes so the socket stays in sync.
					if (remaining > 0) {
						// Reads through read, which stops at the announced length. For example,
						// 5000 unread bytes use a 2048-byte buffer and arrive as 2048, 2048 and
						// 904 before -1. The close that read triggers at zero returns early
						// because closed is already set.
						int n = (int) Math.min(2048, remaining);
						byte[] buf = new byte[n];
						while (read(buf, 0, n) != -1) {
						}
					}
				} finally {
					lock.unlock();
					// Zeroing remaining makes any later read return -1, even if draining failed
					// partway.
					remaining = 0;
				}
			}

			@Override
			protected final void finalize() throws Throwable {
				super.finalize();
				close();
			}

			@Override
			public final int read() throws IOException {
				int n = read(singleByte, 0, 1);
				if (n == 1) {
					// Masks to 0..255 so a byte such as 0xFF isn't mistaken for the -1 end marker.
					return singleByte[0] & 0xff;
				} else {
					return -1;
				}
			}

			@Override
			public final int read(byte[] b, int off, int len) throws IOException {
				long remaining = this.remaining;
				if (remaining == 0) {
					return -1;
				}
				if (len <= 0) {
					return 0;
				}
				// Never asks the socket for more than the announced bytes, so data belonging to
				// the next reply is not consumed.
				if (len > remaining) {
					len = (int) remaining;
				}
				// source may return fewer bytes than asked, and only bytes actually read are
				// subtracted.
				int n = source.read(b, off, len);
				if (n > 0) {
					this.remaining -= n;
					this.position += n;
				}
				if (this.remaining == 0) {
					// Reaching the announced length closes the stream at once, which returns the
					// lock even before the caller's own close.
					close();
				}
				return n;
			}
		}
	}
}
