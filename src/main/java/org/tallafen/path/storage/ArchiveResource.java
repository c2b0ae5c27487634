package org.tallafen.path.storage;

import java.io.Closeable;

/** What a mounted archive or server holds open; closing releases it. */
public interface ArchiveResource extends Closeable {
}
