/*
 * Binds an Operation into a row with progress. setItem, onChangeItem and invalidateAll set dirty
 * bits under a lock on this object, and executeBindings refreshes only the views those bits cover.
 * Bit 0x1 means the item was replaced, 0x2 to 0x10 stand for single property ids reported by the
 * item, and 0x20 is a full refresh. This lets a progress tick update the bar without rewriting the
 * texts.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowses.R;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.OperationState;

public final class OperationItemBinding extends BaseOperationItemBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		// The icon is found by its id in slot 5; the other five slots come from the layout's
		// binding tags.
		sViewsWithIds.put(R.id.icon, 5);
	}

	// listeners
	private OperationClickListener mOperationClickListener;
	/**
	 * Starts with all bits set until the constructor's invalidateAll leaves only 0x20.
	 */
	private long mDirtyFlags = -1L;
	// views
	private final RelativeLayout mRootLayout;

	public OperationItemBinding(DataBindingComponent bindingComponent, View root) {
		// Six slots: root, size text, progress bar, title, subtitle and icon, as the private
		// constructor casts them.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
	}

	private OperationItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, (ImageView) bindings[5],
				(ProgressBar) bindings[2],
				(TextView) bindings[3],
				(TextView) bindings[4],
				(TextView) bindings[1]);
		this.mRootLayout = (RelativeLayout) bindings[0];
		this.mRootLayout.setTag(null);
		this.progressBar.setTag(null);
		this.titleView.setTag(null);
		this.subtitleView.setTag(null);
		this.sizeView.setTag(null);
		setRootTag(root);
		invalidateAll();

	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			// 0x20 is part of every mask in executeBindings, so a full refresh rewrites all five
			// outputs.
			mDirtyFlags = 0x20L;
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
	public final void setItem(Operation Item) {
		// Registers the operation as observable local field 0, so its property notifications reach
		// onChangeItem.
		updateRegistration(0, Item);
		this.item = Item;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		// id of the bound variable
		notifyPropertyChanged(81);
		super.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Only variable id 81 is accepted; other ids return false.
		if (81 == variableId) {
			setItem((Operation) variable);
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

	// Maps the changed property id of the item to its dirty flag; 0 stands for all properties.
	private boolean onChangeItem(int fieldId) {
		// Each branch below sets its own bit. For example, id 79 sets 0x4, which meets only the
		// progress mask 0x25, so only the bar is redrawn.
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		// Id 19 sets 0x2, which falls only within mask 0x23, so only the state text in sizeView is
		// refreshed.
		if (fieldId == 19) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		}
		if (fieldId == 79) {
			synchronized (this) {
				mDirtyFlags |= 0x4L;
			}
			return true;
		}
		// Id 55 sets 0x8 for the title (mask 0x29), and id 56 sets 0x10 for the current file (mask
		// 0x31).
		if (fieldId == 55) {
			synchronized (this) {
				mDirtyFlags |= 0x8L;
			}
			return true;
		}
		if (fieldId == 56) {
			synchronized (this) {
				mDirtyFlags |= 0x10L;
			}
			return true;
		}
		return false;
	}

	@Override
	public final void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		int itemProgress = 0;
		Operation item = this.item;
		String itemStateToString = null;
		OperationClickListener rootLayoutClickListener = null;
		String itemCurrentFile = null;
		String itemTitle = null;

		// 0x3f is the union of all six bits; each block below reads a value only when its own mask
		// overlaps the snapshot.
		if ((dirtyFlags & 0x3fL) != 0) {
			if ((dirtyFlags & 0x23L) != 0) {
				OperationState itemState = null;

				if (item != null) {
					// read item.state
					itemState = item.state;
				}

				// A null state leaves the size text null, which clears it.
				if (itemState != null) {
					// read item.state.toString()
					itemStateToString = itemState.toString();
				}
			}
			// With no item, the progress stays 0 and the bar is reset to empty.
			if ((dirtyFlags & 0x25L) != 0 && item != null) {
				// read item.progress
				itemProgress = item.progress;
			}
			// The listener is attached only when the item or everything changed, never on a single
			// property change.
			if ((dirtyFlags & 0x21L) != 0 && item != null) {
				if (mOperationClickListener == null) {
					mOperationClickListener = new OperationClickListener();
				}
				mOperationClickListener.item = item;
				rootLayoutClickListener = mOperationClickListener;
			}
			if ((dirtyFlags & 0x31L) != 0 && item != null) {
				// read item.currentFile
				itemCurrentFile = item.currentFile;
			}
			if ((dirtyFlags & 0x29L) != 0 && item != null) {
				// read item.title
				itemTitle = item.title;
			}
		}
		if ((dirtyFlags & 0x21L) != 0) {
			this.mRootLayout.setOnClickListener(rootLayoutClickListener);
		}
		if ((dirtyFlags & 0x25L) != 0) {
			this.progressBar.setProgress(itemProgress);
		}
		if ((dirtyFlags & 0x29L) != 0) {
			TextViewBindingAdapter.setText(this.titleView, itemTitle);
		}
		if ((dirtyFlags & 0x31L) != 0) {
			TextViewBindingAdapter.setText(this.subtitleView, itemCurrentFile);
		}
		if ((dirtyFlags & 0x23L) != 0) {
			TextViewBindingAdapter.setText(this.sizeView, itemStateToString);
		}
	}

	public static final class OperationClickListener implements android.view.View.OnClickListener {
		Operation item;

		@Override
		public final void onClick(android.view.View view) {
			// clicking an operation does nothing
		}
	}
}
