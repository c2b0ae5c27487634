/*
 * Splits a VfsPath's path relative to a root into its segment names, and returns an empty list
 * when both are the same path or when any step throws.
 */
package mao.filebrowses.util;

import java.util.Collections;
import java.util.List;

import org.tallafen.path.VfsPath;
import org.tallafen.path.util.PathSplitter;

public final class PathUtils {

  public static List<String> relativePath(VfsPath root, VfsPath path) {
    if (root.isSamePath(path)) {
      return Collections.emptyList();
    }
    try {
      return PathSplitter.split(path.relativePathFrom(root));
    } catch (Exception ignore) {
      return Collections.emptyList();
    }
  }
}
