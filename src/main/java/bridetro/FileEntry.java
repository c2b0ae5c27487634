package bridetro;

import bridetro.remote.RemoteDataInput;
import bridetro.system.StructStat;

import java.io.IOException;

public final class FileEntry {
	public final String name;
	public final String link;
	public final StructStat stat;

	/**
	 * Wire order is mode, uid, gid, mtime, size, then name and link. It must match the sender
	 * byte for byte. All other StructStat fields stay 0.
	 */
	FileEntry(RemoteDataInput input) throws IOException {
		int st_mode = input.readInt();
		int st_uid = input.readInt();
		int st_gid = input.readInt();
		long st_mtime = input.readLong();
		long st_size = input.readLong();
		this.stat = new StructStat(0, 0, st_mode, 0, st_uid, st_gid, 0,
				st_size, 0, st_mtime, 0, 0, 0);
		this.name = input.readUTF();
		this.link = input.readUTF();
	}

	public FileEntry(StructStat stat, String name, String link) {
		this.stat = stat;
		this.name = name;
		this.link = link;
	}

	public final String toString() {
		return "FileEntry{name='" + name + '\'' + ", link='" + link + '\'' + ", stat=" + stat + '}';
	}
}
