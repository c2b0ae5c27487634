package mao.filebrowses.plugin.editor.state;

import androidx.databinding.BaseObservable;

/**
 * Holds the search flags sent with a find or replace as a bit set; setPosix notifies property 64.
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
        if (posix)  flags = flags | 0x00400000;
        else  flags = flags & ~0x00400000;
        notifyPropertyChanged(64);
        }
    }
