package mao.filebrowses.plugin.editor.state;

import androidx.databinding.BaseObservable;

/**
 * Holds editor flags as a bit set; property 64 is notified on each change.
 */
public final class EditorState extends BaseObservable
    {
    public int flags;

    public EditorState ()
        {
        }

    /**
     * Sets or clears only bit 0x00400000 and leaves the other flags untouched. It notifies even
     * when the bit did not change.
     */
    public final void setPosix (boolean posix)
        {
        int f = flags;
        if (posix)  f = f | 0x00400000;
        else  f = f & ~0x00400000;
        flags = f;
        notifyPropertyChanged(64);
        }
    }
