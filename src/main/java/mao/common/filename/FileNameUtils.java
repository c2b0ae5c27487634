/*
 * Splits a file name into its extension and the rest. Only the part after the last '/' is searched
 * for the last '.'. A null name gives "" from both public methods.
 */
package mao.common.filename;

/** Util class to extract path parts.
 *
 * <p>Example:
 *
 * <pre>{@code
 * String path = "path/to/file.ext";
 * String suffix = FileNameUtils.getExtension(path);
 * String nameWithoutSuffix = FileNameUtils.removeExtension(path);
 * }
 * </pre>
 * */
public final class FileNameUtils {

  public static String getExtension(String filename) {
    if (filename == null) {
      return "";
    }
    int index = indexOfExtension(filename);
    if (index == -1) {
      return "";
    } else {
      return filename.substring(index + 1);
    }
  }

  public static String removeExtension(String filename) {
    if (filename == null) {
      return "";
    }
    int index = indexOfExtension(filename);
    if (index == -1) {
      return filename;
    } else {
      return filename.substring(0, index);
    }
  }

  /**
   * Returns the last '.' only if no '/' follows it. For "path/to/file.ext", the dot is at 12 and
   * the slash at 7, giving 12 and "ext". For "dir.v2/file", the dot is at 3 and the slash at 6,
   * giving -1. With neither character, -1 > -1 is false and -1 is returned.
   */
  private static int indexOfExtension(String filename) {
    if (filename == null) {
      return -1;
    }
    int extensionPos = filename.lastIndexOf('.');
    int lastSeparator = indexOfLastSeparator(filename);
    return lastSeparator > extensionPos ? -1 : extensionPos;
  }

  /**
   * Only '/' counts as a separator; a backslash is treated as part of the name.
   */
  private static int indexOfLastSeparator(String filename) {
    if (filename == null) {
      return -1;
    }
    return filename.lastIndexOf('/');
  }
}
