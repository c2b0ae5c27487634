package mao.filebrowses.util;

import java.util.Collections;
import java.util.List;

import org.tallafen.path.h;

public final class PathUtils {

  /**
   * Returns an empty list when both paths are equal or the relative path cannot be computed; no
   * exception escapes.
   */
  public static List<String> relativePath(h root, h path) {
    if (root.c(path)) {
      return Collections.emptyList();
    }
    try {
      return org.a.a.c.a_2.a(path.a(root));
    } catch (Exception ignore) {
      return Collections.emptyList();
    }
  }
}
