/*
 * Binds one file tree row to a TreeNode: the path name becomes the title, an icon is loaded for
 * file or folder, the badge is hidden for files, and the row's checked state mirrors whether the
 * node is expanded. setNode() registers the node for change notifications; changes then set bits
 * that executeBindings() reads to decide which views to refresh. Clicks and long clicks go through
 * two reusable listener objects that are pointed at the current node on each rebind.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.common.view.CheckableRelativeLayout;
import mao.filebrowses.plugin.editor.tree.TreeNode;
import mao.filebrowses.util.FileIconLoader;

public final class TreeNodeItemBindingImpl extends TreeNodeItemBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;

	private static final SparseIntArray sViewsWithIds = null;

	private LongClickListener longClickHandler;

	private ToggleClickListener clickHandler;

	private final CheckableRelativeLayout itemRoot;

	/**
	 * Starts with every bit set, so the first pass of executeBindings() refreshes every view before
	 * any change is recorded.
	 */
	private long dirtyFlags = -1L;

	public TreeNodeItemBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}

	private TreeNodeItemBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
		super(bindingComponent, root, (ImageView) bindings[2], (ImageView) bindings[1], (TextView) bindings[3]);
		iconView.setTag(null);
		badgeView.setTag(null);
		itemRoot = (CheckableRelativeLayout) bindings[0];
		itemRoot.setTag(null);
		titleView.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	/**
	 * Field 0 sets bit 1 and refreshes every view; field 36 sets only bit 2, which only the 7 mask
	 * contains, so just the checked state is redrawn.
	 */
	private boolean handleFieldChange(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 1L;
			}
			return true;
		}
		if (fieldId == 36) {
			synchronized (this) {
				dirtyFlags |= 2L;
			}
			return true;
		}
		return false;
	}

	@Override
	public final void setNode(final TreeNode node) {
		// Re-registers the observed node in slot 0 before storing it, so later changes to the new
		// node reach onFieldChange and a replaced node no longer does.
		updateRegistration(0, node);
		this.node = node;
		synchronized (this) {
			dirtyFlags |= 1L;
		}
		notifyPropertyChanged(63);
		super.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		if (63 == variableId) {
			setNode((TreeNode) variable);
			return true;
		}
		return false;
	}

	@Override
	protected final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
		switch (localFieldId) {
			case 0: {
				return handleFieldChange(fieldId);
			}
		}
		return false;
	}

	@Override
	public final void executeBindings() {
		int badgeViewVISIBLE = 0;
		long dirtyFlags;
		int badgeViewGONE;
		String titleViewString = null;
		boolean nodeExpanded = false;
		ToggleClickListener nodeClickListener = null;
		LongClickListener nodeLongClickListener = null;
		TreeNode node;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0L;
		}
		node = this.node;
		if ((dirtyFlags & 7L) != 0) {
			if (node != null) {
				nodeExpanded = node.expanded;
			}
		}
		// Both listener objects are created on first use and afterwards only retargeted, so
		// rebinding a recycled row to another node allocates nothing.
		if ((dirtyFlags & 5L) != 0) {
			if (node != null) {
				if (longClickHandler == null) {
					longClickHandler = new LongClickListener();
				}
				longClickHandler.node = node;
				nodeLongClickListener = longClickHandler;
				org.tallafen.path.VfsPath nodePath = node.path;
				if (clickHandler == null) {
					clickHandler = new ToggleClickListener();
				}
				clickHandler.node = node;
				nodeClickListener = clickHandler;
				boolean nodeIsFile = node.isFile;
				if ((dirtyFlags & 5L) != 0) {
					if (nodeIsFile) {
						dirtyFlags |= 16L;
					} else {
						dirtyFlags |= 8L;
					}
				}
				if (nodePath != null) {
					titleViewString = nodePath.name;
				}
				// Files hide the badge but keep its space, because INVISIBLE is used rather
				// than GONE; folders leave it at 0, which is VISIBLE.
				if (nodeIsFile) {
					badgeViewVISIBLE = View.INVISIBLE;
				}
			}
			// With no node the badge value stays 0, so the badge shows, and the title and both row
			// listeners below are set to null.
			badgeViewGONE = badgeViewVISIBLE;
		} else {
			badgeViewGONE = 0;
		}
		if ((dirtyFlags & 5L) != 0) {
			if (node != null) {
				// The third argument is true for folders; with a null node no icon call is made,
				// so the view keeps its previous image.
				FileIconLoader.loadFileIcon(iconView, node.path, !node.isFile);
			}
			badgeView.setVisibility(badgeViewGONE);
			itemRoot.setOnClickListener(nodeClickListener);
			itemRoot.setOnLongClickListener(nodeLongClickListener);
			androidx.databinding.adapters.TextViewBindingAdapter.setText(titleView, titleViewString);
		}
		if ((dirtyFlags & 7L) != 0) {
			// Checked follows expanded; with no node it is false.
			itemRoot.setChecked(nodeExpanded);
		}
	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			// A full rebind sets only bit 4, which satisfies both the 5 and 7 masks in
			// executeBindings().
			dirtyFlags = 4L;
		}
		requestRebind();
	}

	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			return dirtyFlags != 0L;
		}
	}

	/**
	 * Returns showContextMenu()'s result as the consumed flag, so false lets the long click fall
	 * through; node must be set before any long click arrives.
	 */
	public final static class LongClickListener implements View.OnLongClickListener {
		TreeNode node;

		@Override
		public final boolean onLongClick(final View view) {
			return node.showContextMenu(view);
		}
	}

	/**
	 * Flips expanded on every click, then calls the node's optional listener with onOpen() for
	 * both expanding and collapsing.
	 */
	public final static class ToggleClickListener implements View.OnClickListener {
		TreeNode node;

		@Override
		public final void onClick(final View view) {
			TreeNode node = this.node;
			node.setExpanded(!node.expanded);
			if (node.listener != null) {
				node.listener.onOpen(node);
			}
		}
	}
}
