/*
 * Holds one chooser row: a path, its display name, a flag that routes taps to navigation, and the
 * listener that receives those taps.
 */
package mao.filebrowses.ui.chooser;

import org.tallafen.path.VfsPath;

public final class FileItem extends androidx.databinding.BaseObservable {
    public final String name;
    public final VfsPath path;

    public final boolean isParent;
    public FileItemListener listener;

    public FileItem(VfsPath path, String name, boolean isParent) {
        this.path = path;
        this.name = name;
        this.isParent = isParent;
    }

    public interface FileItemListener {
        void onItemClick(FileItem item);
    }
}
