package mao.commons.text.keymap;

import android.text.Spannable;
import android.text.method.MetaKeyKeyListener;

/**
 * The selecting mode kept in the text, where MetaKeyHandler.getMetaState(text, META_SELECTING)
 * reads it.
 */
public final class MetaSelection extends MetaKeyHandler
{
    /**
     * Static helpers only, so instances are never made.
     */
    private MetaSelection() {
    }

    /** Drops the locked meta keys. */
    public static void resetLockedMeta(Spannable content)
    {
        MetaKeyKeyListener.resetLockedMeta(content);
    }

    public static int getSelectingState(Spannable content)
    {
        // 0 means selecting mode is off.
        return getMetaState(content, META_SELECTING);
    }

    public static void startSelecting(Spannable content)
    {
        startSelecting(null, content);
    }

    public static void stopSelecting(Spannable content)
    {
        stopSelecting(null, content);
    }
}
