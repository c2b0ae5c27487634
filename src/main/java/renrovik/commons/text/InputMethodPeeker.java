/*
 * Looks up InputMethodManager.peekInstance by reflection once, in a static initializer, and caches
 * the manager it returns.
 */
package renrovik.commons.text;

import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

public final class InputMethodPeeker {

  private static Method peekInstanceMethod;
  private static InputMethodManager inputMethodManager;

  static {
    try {
      Class inputMethodManagerClass = Class.forName("android.view.inputmethod.InputMethodManager");
      peekInstanceMethod = inputMethodManagerClass.getMethod("peekInstance");
    } catch (Exception e) { /* Ignored */ }
  }

  static InputMethodManager getInputMethodManager() {
    // Failures are swallowed and yield null; a null result is not cached, so the next call tries
    // the lookup again.
    if (inputMethodManager == null) {
      try {
        inputMethodManager = (InputMethodManager) peekInstanceMethod.invoke(null);
      } catch (Exception e) { /* Ignored */ }
    }
    return inputMethodManager;
  }
}
