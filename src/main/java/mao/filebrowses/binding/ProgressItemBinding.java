/*
 * Binds a StorageItem into a storage row with a usage bar. setItem and onChangeItem set dirty bits
 * under a lock on this object, and executeBindings reads the item and refreshes the views covered
 * by the snapshot. Bit 0x1 means the item changed, 0x2 means property 54 changed and 0x4 means a
 * full refresh. Property 54 updates only the size text; everything else waits for 0x1 or 0x4. The
 * two nested listener classes open the item or show its menu.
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

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.IOException;

import mao.filebrowses.R;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.items.CloudItem;
import mao.filebrowses.ui.items.StorageItem;

public final class ProgressItemBinding extends BaseProgressItemBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * No map is given, so mapBindings finds all six views by their binding tags.
	 */
	private static final SparseIntArray sViewsWithIds = null;

	// listeners
	private DetailClickListener mDetailClickListener;
	private MenuClickListener mMenuClickListener;
	/**
	 * Every bit is set at first; the constructor's invalidateAll then leaves only 0x4.
	 */
	private long mDirtyFlags = -1L;
	// views
	private final RelativeLayout mRootLayout;

	public ProgressItemBinding(DataBindingComponent bindingComponent, View root) {
		// Six slots: root, icon, size text, progress bar, title and overflow button, matching the
		// casts below.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
	}

	private ProgressItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, (ImageButton) bindings[5],
				(ImageView) bindings[1],
				(NumberProgressBar) bindings[3],
				(TextView) bindings[4],
				(TextView) bindings[2]);
		// Clears the tags that mapBindings relied on, now that the views are held in fields.
		this.overflowButton.setTag(null);
		this.iconView.setTag(null);
		this.mRootLayout = (RelativeLayout) bindings[0];
		this.mRootLayout.setTag(null);
		this.progressBar.setTag(null);
		this.titleView.setTag(null);
		this.sizeView.setTag(null);
		setRootTag(root);
		invalidateAll();

	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x4L;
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
	public final void setItem(StorageItem Item) {
		// Observes the item as local field 0, so its property notifications reach onChangeItem.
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
		// Only variable id 40 is bound here; other ids return false.
		if (40 == variableId) {
			setItem((StorageItem) variable);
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

	private boolean onChangeItem(int fieldId) {
		// 0 stands for a change of all properties
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		// Property 54 sets 0x2, which lies only inside mask 0x7, so just the size text is
		// rewritten. For example, a snapshot of 0x2 skips the 0x5 block entirely.
		if (fieldId == 54) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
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
		StorageItem item = this.item;
		String itemPath = null;
		int itemProgress = 0;
		DetailClickListener overflowButtonClickListener = null;
		MenuClickListener rootLayoutClickListener = null;
		int itemWritableCond = 0;
		String itemDescription = null;

		if ((dirtyFlags & 0x7L) != 0) {
			// read item.path
			itemPath = item != null ? item.path : null;

			// Bit 0x2 alone does not enter this block, so the description, usage, icon and
			// listeners are not recomputed on that change.
			if ((dirtyFlags & 0x5L) != 0) {
				boolean itemWritable = false;
				if (item != null) {
					// read item.description
					itemDescription = item.getDescription();
					// The usage percent is computed in double and then truncated. For example, 100
					// total and 25 free bytes give 75. When both are 0, the result is NaN, which
					// the int cast turns into 0.
					itemProgress = (int) ((double) (item.totalBytes - item.freeBytes) / item.totalBytes * 100.0);
					// read item.writable
					itemWritable = item.isWritable();
					if (mDetailClickListener == null) {
						mDetailClickListener = new DetailClickListener();
					}
					mDetailClickListener.item = item;
					overflowButtonClickListener = mDetailClickListener;
					if (mMenuClickListener == null) {
						mMenuClickListener = new MenuClickListener();
					}
					mMenuClickListener.item = item;
					rootLayoutClickListener = mMenuClickListener;
				}
				if ((dirtyFlags & 0x5L) != 0) {

					// These extra bits are set only on the local snapshot and do not reach
					// mDirtyFlags.
					if (itemWritable) {
						dirtyFlags |= 0x10L;
					} else {
						dirtyFlags |= 0x8L;
					}
				}

				// A writable storage hides the overflow button, and any other storage shows it.
				itemWritableCond = (itemWritable) ? View.GONE : View.VISIBLE;
			}
		}
		if ((dirtyFlags & 0x5L) != 0) {
			this.overflowButton.setOnClickListener(overflowButtonClickListener);
			this.overflowButton.setVisibility(itemWritableCond);
			// The icon is chosen only for a non-null item. A cloud item always gets the cloud
			// icon, and other storage gets the SD icon when its canonical path matches
			// BaseApp.externalStorageRoot.
			ImageView iconView = this.iconView;
			if (item instanceof StorageItem) {
				if (item instanceof CloudItem) {
					iconView.setImageResource(R.drawable.ic_nav_menu_cloud_white_24dp);
				} else {
					org.tallafen.path.VfsPath itemFile = item.getFile();
					try {
						if (org.tallafen.path.FileEntryFactory.fromPath(new File(itemFile.getPath()).getCanonicalPath()).isSamePath(BaseApp.externalStorageRoot)) {
							iconView.setImageResource(R.drawable.ic_nav_menu_sd_storage_white_24dp);
						}
					} catch (IOException e) {
						// the icon stays as it is
					}
				}
			}
			this.mRootLayout.setOnClickListener(rootLayoutClickListener);
			this.progressBar.setProgress(itemProgress);
			TextViewBindingAdapter.setText(this.titleView, itemDescription);
		}
		if ((dirtyFlags & 0x7L) != 0) {
			// Here the size text shows the item's path, and a null item clears it.
			TextViewBindingAdapter.setText(this.sizeView, itemPath);
		}
	}

	public static final class MenuClickListener implements android.view.View.OnClickListener {
		StorageItem item;

		@Override
		public final void onClick(android.view.View view) {
			// The tap is forwarded only when the item has a listener; otherwise it is dropped.
			if (this.item.listener != null)
				this.item.listener.onOpen(this.item);
		}
	}

	public static final class DetailClickListener implements android.view.View.OnClickListener {
		StorageItem item;

		@Override
		public final void onClick(android.view.View view) {
			// Passes the tapped overflow button to the item's showMenu.
			this.item.showMenu(view);
		}
	}
}
