package mao.archive.unrar;

/**
 * One entry of a rar archive as listed by RarFile. Names use '/' between segments.
 */
public final class RarEntry {
    private final String name;
    private final boolean directory;
    private final long size;
    private final long time;

    /**
     * Package-private, so only RarFile creates entries.
     */
    RarEntry(String name, boolean directory, long size, long time) {
        this.name = name;
        this.directory = directory;
        this.size = size;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * The uncompressed size in bytes.
     */
    public long getSize() {
        return size;
    }

    /**
     * The modification time in milliseconds.
     */
    public long getTime() {
        // Taken from the header's modification Date.
        return time;
    }
}
