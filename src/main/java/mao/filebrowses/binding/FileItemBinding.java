/*
 * Binds a PathItem into a file row. setItem stores the item and sets a dirty bit, and
 * executeBindings later writes the built path and the name into the two texts and attaches a
 * select listener to the action button. The flags are guarded by a lock on this object: bit 0x1
 * means the item changed and 0x2 means a full refresh.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowses.R;
import mao.filebrowses.ui.items.PathItem;

public final class FileItemBinding extends BaseFileItemBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		// The icon is found by its id in slot 4; the remaining slots come from binding tags in the
		// layout.
		sViewsWithIds.put(R.id.icon, 4);
	}

	// listeners
	private ItemClickListener mItemClickListener;
	/**
	 * All bits start set, and the constructor's invalidateAll reduces them to the full-refresh
	 * bit.
	 */
	private long mDirtyFlags = -1L;
	// views
	private final RelativeLayout mRootLayout;

	public FileItemBinding(DataBindingComponent bindingComponent, View root) {
		// Five slots: root layout, subtitle, title, action button and icon, matching the casts in
		// the private constructor.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}

	private FileItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, (ImageButton) bindings[3],
				(ImageView) bindings[4],
				(TextView) bindings[2],
				(TextView) bindings[1]);
		// Drops the tags that mapBindings used to locate these views.
		this.actionButton.setTag(null);
		this.mRootLayout = (RelativeLayout) bindings[0];
		this.mRootLayout.setTag(null);
		this.titleView.setTag(null);
		this.subtitleView.setTag(null);
		setRootTag(root);
		// The first pass runs with the full-refresh bit, so the views are written even before any
		// item is set.
		invalidateAll();

	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void setItem(PathItem Item) {
		// Registers the item as observable local field 0, the only one reserved by the base class.
		updateRegistration(0, Item);
		this.item = Item;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		// id of the bound variable
		notifyPropertyChanged(40);
		super.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Any variable id other than 40 returns false, so the caller can tell that this binding
		// ignored it.
		if (40 == variableId) {
			setItem((PathItem) variable);
			return true;
		}
		return false;
	}

	// Called when an observed field changes; only local field 0 (the item) is observed.
	@Override
	protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
		case 0:
			return onChangeItem(fieldId);
		}
		return false;
	}

	/**
	 * Only field id 0 marks the row dirty, so any property change of the item refreshes all of its
	 * views at once.
	 */
	private boolean onChangeItem(int fieldId) {
		// 0 stands for a change of all properties
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	@Override
	public final void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Snapshotting and clearing under the lock means that a change made while binding is
			// kept for the next pass.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		PathItem item = this.item;
		ItemClickListener itemItemClickListener = null;
		String itemPathName = null;
		String itemPathBuildPath = null;

		// When the item is null, the action button loses its listener and both texts are set to
		// null.
		if ((dirtyFlags & 0x3L) != 0 && item != null) {
			// read item.path.name
			itemPathName = item.path.name;
			// One listener instance is kept and reused; each bind only points it at the current
			// item.
			if (mItemClickListener == null) {
				mItemClickListener = new ItemClickListener();
			}
			mItemClickListener.item = item;
			if (item != null) {
				itemItemClickListener = mItemClickListener;
			}
			// read item.path.buildPath()
			itemPathBuildPath = item.path.buildPath();
		}
		if ((dirtyFlags & 0x3L) != 0) {
			// Only the action button gets a listener, and the root layout is left without one.
			this.actionButton.setOnClickListener(itemItemClickListener);
			TextViewBindingAdapter.setText(this.titleView, itemPathBuildPath);
			TextViewBindingAdapter.setText(this.subtitleView, itemPathName);
		}
	}

	public static final class ItemClickListener implements android.view.View.OnClickListener {
		PathItem item;

		@Override
		public final void onClick(android.view.View view) {
			// The select request goes through only when the item has a listener; with none, the
			// tap is ignored.
			if (this.item.listener != null)
				this.item.listener.onSelect(this.item);
		}
	}
}
