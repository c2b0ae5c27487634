/*
 * Binds a MountItem into a cloud row. setItem stores the item and sets a dirty bit, and the data
 * binding framework later runs executeBindings, which writes the path and name into the two texts
 * and installs listeners that open the item or show its menu. The dirty bits are shared by
 * setItem, onChangeItem, invalidateAll and executeBindings under a lock on this object. Bit 0x1
 * means the item changed and 0x2 means a full refresh, and any bit still set makes
 * hasPendingBindings return true.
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
import mao.filebrowses.ui.items.MountItem;

public final class CloudItemBinding extends BaseCloudItemBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		// Only the icon is looked up by its id, into slot 4; mapBindings fills the other slots
		// from the layout's binding tags.
		sViewsWithIds.put(R.id.icon, 4);
	}

	// listeners
	private DetailClickListener mDetailClickListener;
	private ActionClickListener mActionClickListener;
	/**
	 * Starts with every bit set; the constructor's invalidateAll then narrows it to the
	 * full-refresh bit.
	 */
	private long mDirtyFlags = -1L;
	// views
	private final RelativeLayout mRootLayout;

	public CloudItemBinding(DataBindingComponent bindingComponent, View root) {
		// Five slots: root layout, subtitle, title, action button and icon, in the order the
		// private constructor casts them.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}

	private CloudItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, (ImageButton) bindings[3],
				(ImageView) bindings[4],
				(TextView) bindings[2],
				(TextView) bindings[1]);
		// Clears the tags that mapBindings used to find these views; the icon was found by id, so
		// its tag is left alone.
		this.actionButton.setTag(null);
		this.mRootLayout = (RelativeLayout) bindings[0];
		this.mRootLayout.setTag(null);
		this.titleView.setTag(null);
		this.subtitleView.setTag(null);
		setRootTag(root);
		// Sets the full-refresh bit, so the first pass writes every view and clears the texts and
		// listeners while no item is set.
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
	public final void setItem(MountItem Item) {
		// Registers the item as observable local field 0, so its property changes arrive in
		// onFieldChange.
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
		// Only variable id 40 is handled; any other id returns false, telling the caller that the
		// variable was not bound here.
		if (40 == variableId) {
			setItem((MountItem) variable);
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
	 * A change reported with field id 0 means all properties changed and marks the row dirty;
	 * every other id is ignored and returns false.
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
			// Takes and clears the flags in one locked step, so a change that arrives during the
			// bind sets a fresh bit for the next pass.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		String itemFilePath = null;
		MountItem item = this.item;
		DetailClickListener actionButtonClickListener = null;
		ActionClickListener rootLayoutClickListener = null;
		String itemFileName = null;

		// With no item, every value stays null, and the block below clears both texts and removes
		// both click listeners.
		if ((dirtyFlags & 0x3L) != 0 && item != null) {
			// read item.file.name
			itemFileName = item.file.name;
			// read item.file.buildPath()
			itemFilePath = item.file.buildPath();
			// The listeners are created once and then reused; each bind only swaps their item.
			if (mDetailClickListener == null) {
				mDetailClickListener = new DetailClickListener();
			}
			mDetailClickListener.item = item;
			actionButtonClickListener = mDetailClickListener;
			if (mActionClickListener == null) {
				mActionClickListener = new ActionClickListener();
			}
			mActionClickListener.item = item;
			if (item != null) {
				rootLayoutClickListener = mActionClickListener;
			}
		}
		if ((dirtyFlags & 0x3L) != 0) {
			this.actionButton.setOnClickListener(actionButtonClickListener);
			this.mRootLayout.setOnClickListener(rootLayoutClickListener);
			TextViewBindingAdapter.setText(this.titleView, itemFilePath);
			TextViewBindingAdapter.setText(this.subtitleView, itemFileName);
		}
	}

	public static final class ActionClickListener implements android.view.View.OnClickListener {
		MountItem item;

		@Override
		public final void onClick(android.view.View view) {
			// The open request is forwarded only when the item has a listener; otherwise the click
			// does nothing.
			if (this.item.listener != null)
				this.item.listener.onOpen(this.item);
		}
	}

	public static final class DetailClickListener implements android.view.View.OnClickListener {
		MountItem item;

		@Override
		public final void onClick(android.view.View view) {
			// Passes the clicked action button to the item's showMenu.
			this.item.showMenu(view);
		}
	}
}
