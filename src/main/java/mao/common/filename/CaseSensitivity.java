/*
 * Chooses whether two strings are compared with or without case, and gives each choice a display
 * name. SYSTEM compares ignoring case, like INSENSITIVE.
 */
package mao.common.filename;

import java.io.Serializable;

public enum CaseSensitivity implements Serializable  {
  /** Case sensitive. */
  SENSITIVE("Sensitive", true),
  /** Case insensitive. */
  INSENSITIVE("Insensitive", false),
  /** Use the system sensitivity. */
  SYSTEM("System", false);

  private final String displayName;
  /**
   * Enum constants serialize by name, so the constant read back still carries its flag despite
   * transient.
   */
  private transient final boolean caseSensitive;

  private CaseSensitivity(String name, boolean sensitive) {
    displayName = name;
    caseSensitive = sensitive;
  }

  public final int compare(String str1, String str2) {
    if (str1 == null  ||  str2 == null) {
      throw new NullPointerException("The strings must not be null");
    }
    // For "a" against "B", SENSITIVE gives a positive result ('a' sorts after 'B'), while the
    // other two give a negative one.
    if (caseSensitive) {
      return str1.compareTo(str2);
    } else {
      return str1.compareToIgnoreCase(str2);
    }
  }

  @Override
  public final String toString() {
    return displayName;
  }
}
