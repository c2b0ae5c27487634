/*
 * Receives notifications before and after a text change, each with action, position and flags.
 */
package android.jscintilla;

import androidx.annotation.Keep;

@Keep
public interface RenrovikTextWatcher {
    void beforeTextChanged(int action, int position, int flags);

    void onTextChanged(int action, int position, int flags);
}
