package mao.commons.text.keymap;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

/**
 * Edits text on key events, as Android's KeyListener does.
 */
public interface KeyHandler
{
    /**
     * Returns true when the key was handled, as KeyListener does.
     */
    boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event);

    boolean onKeyMultiple(View view, Editable content, KeyEvent event);
}
