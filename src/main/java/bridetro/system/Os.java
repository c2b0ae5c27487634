/*
 * Gives POSIX-style file calls on java.nio's unix attribute view and java.io.File: stat and lstat
 * build a StructStat from the attribute map. The S_IS tests and getModeStr then decode the mode
 * word into the file type and ls-style text. Times come out in whole seconds, and block size and
 * block count are always 0. Calls marked SneakyThrows pass their IOExceptions to callers
 * unchecked.
 */
package bridetro.system;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * The few POSIX calls the file backends need, on java.nio's "unix" attribute view.
 */
public final class Os {
	/**
	 * Octal mask over the file-type bits of a mode; the three constants below are type values
	 * within it.
	 */
	private static final int S_IFMT = 0170000;
	private static final int S_IFLNK = 0120000;
	private static final int S_IFREG = 0100000;
	private static final int S_IFDIR = 0040000;

	private Os() {
	}

	public static StructStat lstat(String path) throws IOException {
		return stat(Paths.get(path), LinkOption.NOFOLLOW_LINKS);
	}

	@SneakyThrows
	public static StructStat stat(String path) {
		return stat(Paths.get(path));
	}

	/**
	 * Reads every unix attribute in one call; mode, uid, gid and size are cast directly, and the
	 * other numbers go through Number.
	 */
	private static StructStat stat(Path path, LinkOption... options) throws IOException {
		Map<String, Object> attrs = Files.readAttributes(path, "unix:*", options);
		return new StructStat(((Number) attrs.get("dev")).longValue(), ((Number) attrs.get("ino")).longValue(),
				(Integer) attrs.get("mode"), ((Number) attrs.get("nlink")).longValue(), (Integer) attrs.get("uid"),
				(Integer) attrs.get("gid"), ((Number) attrs.get("rdev")).longValue(), (Long) attrs.get("size"),
				seconds(attrs.get("lastAccessTime")), seconds(attrs.get("lastModifiedTime")),
				seconds(attrs.get("ctime")), 0, 0);
	}

	private static long seconds(Object time) {
		// A missing time becomes 0, and the others are cut to whole seconds, so 1999 ms gives 1.
		return time == null ? 0 : ((FileTime) time).toMillis() / 1000;
	}

	@SneakyThrows
	public static String readlink(String path) {
		return Files.readSymbolicLink(Paths.get(path)).toString();
	}

	@SneakyThrows
	public static void chmod(String path, int mode) {
		// Only the permission, setuid, setgid and sticky bits are passed, so 0100644 is set as
		// 0644.
		Files.setAttribute(Paths.get(path), "unix:mode", mode & 07777);
	}

	public static boolean rename(String oldPath, String newPath) {
		return new File(oldPath).renameTo(new File(newPath));
	}

	/** Mode as access(2): 0 asks whether the path exists, else the bits 4 (read), 2 (write), 1 (execute). */
	public static boolean access(String path, int mode) {
		Path p = Paths.get(path);
		// A bit is tested only when it is requested, so mode 6 checks read and write but not
		// execute.
		return Files.exists(p) && ((mode & 4) == 0 || Files.isReadable(p))
				&& ((mode & 2) == 0 || Files.isWritable(p)) && ((mode & 1) == 0 || Files.isExecutable(p));
	}

	public static boolean S_ISLNK(int mode) {
		return (mode & S_IFMT) == S_IFLNK;
	}

	public static boolean S_ISREG(int mode) {
		return (mode & S_IFMT) == S_IFREG;
	}

	public static boolean S_ISDIR(int mode) {
		return (mode & S_IFMT) == S_IFDIR;
	}

	/** Permission bits as ls shows them, e.g. "rwxr-sr-t". */
	public static CharSequence getPermStr(int mode) {
		char[] s = "rwxrwxrwx".toCharArray();
		for (int i = 0; i < 9; i++) {
			// 0400 >> i walks the owner, group and other bits from read down to execute, so 0754
			// gives "rwxr-xr--".
			if ((mode & (0400 >> i)) == 0) {
				s[i] = '-';
			}
		}
		special(s, 2, (mode & 04000) != 0, 's');
		special(s, 5, (mode & 02000) != 0, 's');
		special(s, 8, (mode & 01000) != 0, 't');
		return new String(s);
	}

	private static void special(char[] s, int index, boolean set, char c) {
		if (set) {
			// A special bit over an execute bit shows in lowercase and over a missing one in
			// uppercase, so 02644 gives "rw-r-Sr--".
			s[index] = s[index] == 'x' ? c : Character.toUpperCase(c);
		}
	}

	/** File type and permissions as ls -l shows them, e.g. "drwxr-xr-x". */
	public static String getModeStr(int mode) {
		// Unknown file types print '?', and 0040755 gives "drwxr-xr-x".
		char type = S_ISDIR(mode) ? 'd' : S_ISLNK(mode) ? 'l' : S_ISREG(mode) ? '-'
				: (mode & S_IFMT) == 0020000 ? 'c' : (mode & S_IFMT) == 0060000 ? 'b'
				: (mode & S_IFMT) == 0010000 ? 'p' : (mode & S_IFMT) == 0140000 ? 's' : '?';
		return type + getPermStr(mode).toString();
	}
}
