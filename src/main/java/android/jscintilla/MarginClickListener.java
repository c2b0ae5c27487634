/*
 * Receives left and right clicks in a margin, with position, modifier state and margin index.
 */
package android.jscintilla;

import androidx.annotation.Keep;

@Keep
public interface MarginClickListener {
    void onMarginClick(int position, int modifiers, int margin);

    void onMarginRightClick(int position, int modifiers, int margin);
}
