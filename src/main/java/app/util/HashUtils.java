package app.util;

import android.net.Uri;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import mao.common.filename.FileNameUtils;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

public final class HashUtils {

	/** The digest of that name, or null where the platform has none. */
	public static MessageDigest getDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	public static void updateDigest(InputStream in, MessageDigest digest) throws IOException {
		// The stream is read to its end and is left open for the caller to close.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			// read may fill fewer than 8192 bytes, and only those are hashed.
			digest.update(buffer, 0, n);
		}
	}

	public static VfsPath fromUri(Uri uri) {
		return FileEntryFactory.fromPath(uri.getPath());
	}

	/** The root and the external storage. */
	public static Iterable<String> getStoragePaths() {
		return Arrays.asList("/", Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/** The path itself when nothing is there, else the first free sibling "name (n).ext". */
	public static VfsPath uniquePath(VfsPath path) {
		// Existence is checked here, so a file created at this path afterwards is not seen.
		if (!path.exists()) return path;
		String base = FileNameUtils.removeExtension(path.name);
		String extension = FileNameUtils.getExtension(path.name);
		// There is no upper bound: for example, with "a.txt" and "a (1).txt" taken, this gives "a
		// (2).txt".
		for (int i = 1; ; i++) {
			// A name without an extension gets no trailing dot, for example "notes (1)".
			VfsPath candidate = path.parent.resolve(base + " (" + i + ")"
					+ (extension.isEmpty() ? "" : "." + extension));
			if (!candidate.exists()) return candidate;
		}
	}
}
