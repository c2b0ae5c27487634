package mao.commons.text.keymap;

import android.text.Editable;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;

/**
 * Meta key state kept in the text, on Android's MetaKeyKeyListener: getMetaState gives 1 for a
 * pressed key and 2 for a locked one.
 */
public abstract class MetaKeyHandler extends MetaKeyKeyListener
{
    /**
     * Brings shift and alt as kept in the text in line with the event: a key the event no longer
     * holds is dropped unless it is locked.
     */
    static void updateMetaState(Editable content, KeyEvent event)
    {
        // Only the pressed state 1 is dropped here. A locked key (2) survives every event until
        // resetLockedMeta.
        if (!event.isShiftPressed() && getMetaState(content, META_SHIFT_ON) == 1)
            clearMetaKeyState(content, META_SHIFT_ON);
        if (!event.isAltPressed() && getMetaState(content, META_ALT_ON) == 1)
            clearMetaKeyState(content, META_ALT_ON);
    }
}
