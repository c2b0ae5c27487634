/*
 * Runs a root helper process for file access. It copies the native binary for the device's ABI
 * from the app's assets into app-private storage, starts it through su with a socket path and a
 * pid file path, and points FileBackend at that socket. If a helper already answers on the socket,
 * no new one is started; if su fails, FileBackend is switched back to local access. stopDaemon
 * asks the helper to exit and returns FileBackend to local mode.
 */
package bridetro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

public class RootShell {
	/**
	 * Holds only the application context taken in the constructor, so this static field keeps no
	 * Activity alive.
	 */
	@SuppressLint("StaticFieldLeak")
	private static volatile RootShell instance;

	/**
	 * Runs once per instance; installed is set in finally even when copying fails, so a failed
	 * copy is not retried. The asset is picked by primary ABI, such as arm64-v8a/betoold.
	 */
	private synchronized void install(Context context) {
		if (installed) {
			return;
		}
		try {
			InputStream is = context.getAssets().open(
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI)
							+ "/betoold");
			try (FileOutputStream os = context.openFileOutput("betoold", Context.MODE_PRIVATE)) {
				copyStream(is, os);
			} catch (Throwable t) {
				try {
					is.close();
				} catch (Throwable t2) {
					t.addSuppressed(t2);
				}
				throw t;
			}
			is.close();
		} catch (IOException e) {
			Log.e(TAG, "install betoold exception: " + e.getMessage());
		} finally {
			new File(binaryPath).setExecutable(true);
			installed = true;
		}
	}

	public static void stopDaemon() {
		// Each pass takes a backend, sends 0xFF if it is a socket backend, and closes it rather
		// than returning it to the pool.
		for (int i = 0; i < 2; i++) {
			try (FileBackend backend = FileBackend.getInstance()) {
				if (backend instanceof FileBackend.SocketFileAccess) {
					FileBackend.SocketFileAccess access = (FileBackend.SocketFileAccess) backend;
					access.lock.lock();
					try {
						access.output.write(0xFF);
						access.output.flush();
					} finally {
						access.lock.unlock();
					}
				}
			} catch (IOException ignore) {}
		}
		// Later getInstance calls then return the local backend.
		FileBackend.setSocketPath(null);
	}

	private void startDaemon() {
		install(context);
		// The path is set before connecting so getInstance tries the socket; a successful
		// connection means a helper is already running.
		FileBackend.setSocketPath(socketPath);
		FileBackend backend = FileBackend.getInstance();
		if (backend instanceof FileBackend.SocketFileAccess) {
			FileBackend.putInstance(backend);
		} else {
			// putInstance ignores the local backend, so nothing is pooled on this branch.
			FileBackend.putInstance(backend);
			try {
				Process proc = Runtime.getRuntime().exec("su");
				Writer writer = new OutputStreamWriter(proc.getOutputStream());
				String command = String.format(Locale.ENGLISH, "%s %s %s", binaryPath, socketPath, pidPath);
				writer.write(command);
				writer.write('\n');
				writer.flush();
				writer.close();
				// Blocks until su exits, which is why startInBackground runs this on its own
				// thread.
				proc.waitFor();
				if (proc.exitValue() != 0) {
					throw new IOException("su process exit exception " + proc.exitValue());
				}
			} catch (Exception e) {
				// Any failure, including a nonzero su exit, clears the path so FileBackend stays
				// on local access.
				FileBackend.setSocketPath(null);
			}
		}
	}

	public final void startInBackground() {
		new Thread(this::startDaemon).start();
	}

	private final Context context;
	private final String socketPath, pidPath, binaryPath;

	private RootShell(Context context) {
		this.context = context.getApplicationContext();
		File filesDir = this.context.getFilesDir();
		socketPath = new File(filesDir, "betoold-su.sock").getAbsolutePath();
		pidPath = new File(filesDir, "betoold-su.pid").getAbsolutePath();
		binaryPath = new File(filesDir, "betoold").getAbsolutePath();
	}

	private volatile boolean installed = false;

	public static RootShell getInstance(Context context) {
		// Double-checked against a volatile field; only the first caller's context is used.
		if (instance == null) {
			synchronized (RootShell.class) {
				if (instance == null) {
					instance = new RootShell(context);
				}
			}
		}
		return instance;
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		int n;
		byte[] buf = new byte[8096];
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	public static final String TAG = "bridetro.c";
}
