/*
 * Holds the badge, icon and title views passed in by a concrete subclass, which implements setNode
 * to receive the TreeNode and update them.
 */
package mao.filebrowses.binding;

import androidx.databinding.ViewDataBinding;

/**
 * Base for a file tree row with badge, icon and title, bound to a TreeNode.
 */
public abstract class TreeNodeItemBinding extends ViewDataBinding {
    public final android.widget.ImageView badgeView;
    public final android.widget.ImageView iconView;
    public final android.widget.TextView titleView;
    /**
     * Protected so the subclass can read the current node when binding.
     */
    protected mao.filebrowses.plugin.editor.tree.TreeNode node;
    protected TreeNodeItemBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root_,
          android.widget.ImageView badgeView,

          android.widget.ImageView iconView,

          android.widget.TextView titleView) {
        // One observable slot is reserved for the subclass's use.
        super(bindingComponent, root_, 1);
        this.badgeView = badgeView;
        this.iconView = iconView;
        this.titleView = titleView;
    }
    public abstract void setNode(mao.filebrowses.plugin.editor.tree.TreeNode node);

}
