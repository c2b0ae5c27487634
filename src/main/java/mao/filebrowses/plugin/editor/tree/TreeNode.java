/*
 * Represents one row of the project tree: a path, its depth, whether it is a file, and its parent
 * node, which is null for a project root. setExpanded sends property 36 only when the value
 * changes, and the view model uses that to load or remove children. A long press on a directory
 * shows a popup menu, and each choice is forwarded to the listener. Two nodes are equal when their
 * paths match and their parent chains are equal.
 */
package mao.filebrowses.plugin.editor.tree;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.databinding.BaseObservable;

import mao.filebrowses.R;

import org.tallafen.path.VfsPath;

public final class TreeNode extends BaseObservable
    {
    /**
     * Writing this field directly sends no notification; only setExpanded notifies.
     */
    public boolean expanded;

    public final int depth;

    public final boolean isFile;

    public final VfsPath path;

    public TreeNode parent;

    public NodeListener listener;

    public TreeNode (TreeNode parent, int depth, boolean isFile, VfsPath path)
        {
        this.parent = parent;
        this.depth = depth;
        this.isFile = isFile;
        this.path = path;
        }

    public final boolean isRoot ()
        {
        return parent == null;
        }

    public final void setExpanded (boolean expanded)
        {
        if (this.expanded != expanded)
            {
            this.expanded = expanded;
            notifyPropertyChanged(36);
            }
        }

    /**
     * Returns false without showing a menu when isFile is true, which lets the caller handle
     * the long press.
     */
    public final boolean showContextMenu (View view)
        {
        if (isFile)
            {
            return false;
            }

        PopupMenu popup = new PopupMenu(view.getContext(), view);

        // Only project roots get the remove entry; every directory gets the new file and new
        // folder entries.
        if (isRoot())
            {
            popup.getMenu().add(0, R.id.remove_project_folder, 0, R.string.remove_project_folder);
            }

        popup.getMenu().add(0, R.id.new_file, 0, R.string.new_file);
        popup.getMenu().add(0, R.id.new_folder, 0, R.string.new_folder);

        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        popup.show();

        return true;
        }

    private boolean onMenuItemSelected (MenuItem item)
        {
        int id = item.getItemId();
        switch (id)
            {
            case R.id.remove_project_folder:
                // With no listener set, the choice is ignored, but the click is still reported as
                // handled.
                if (listener != null) listener.onRemove(this);
                break;
            case R.id.new_file:
                if (listener != null) listener.onCreateFile(this);
                break;
            case R.id.new_folder:
                if (listener != null) listener.onCreateFolder(this);
                break;
            }
        return true;
        }

    @Override
    public final boolean equals (Object o)
        {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TreeNode node = (TreeNode) o;

        // The parent comparison recurses up to the roots, so nodes with the same path under
        // different parents are not equal.
        return ((parent != null) ? parent.equals(node.parent) : node.parent == null)
            && path.isSamePath(node.path);
        }

    @Override
    public final int hashCode ()
        {
        // Combines the same parent chain; a root gives 31 * 0 + path.hashCode(), which is just
        // path.hashCode().
        int result = (parent != null) ? parent.hashCode() : 0;
        result = 31 * result + path.hashCode();
        return result;
        }

    public interface NodeListener
        {
        void onOpen (TreeNode node);

        void onRemove (TreeNode node);

        void onCreateFile (TreeNode node);

        void onCreateFolder (TreeNode node);
        }
    }
