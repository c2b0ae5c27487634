package org.a.a.storage;

import java.io.Closeable;

/**
 * Marker interface for closeable volumes.
 *
 */
public interface Volume extends Closeable {
}
