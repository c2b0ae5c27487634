/*
 * Binds a simple row that has no data variables. The constructor maps the icon, title, subtitle
 * and overflow button by id and hands them to the base class. executeBindings writes nothing to
 * the views, so the dirty flags only track whether a pass is pending, for hasPendingBindings.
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

import mao.filebrowses.R;

public final class SimpleItemBinding extends ActionItemBaseBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		// Slots 1 to 4 are filled by view id, in the order the private constructor casts them to
		// the base class fields; slot 0 is the root.
		sViewsWithIds.put(R.id.icon, 1);
		sViewsWithIds.put(R.id.title, 2);
		sViewsWithIds.put(R.id.tv_subtitle, 3);
		sViewsWithIds.put(R.id.action_overflow, 4);
	}

	/**
	 * All bits start set until the constructor's invalidateAll leaves only 0x2.
	 */
	private long mDirtyFlags = -1L;
	// views
	private final RelativeLayout mRootLayout;

	public SimpleItemBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}

	private SimpleItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, (ImageButton) bindings[4],
				(ImageView) bindings[1],
				(TextView) bindings[2],
				(TextView) bindings[3]);
		this.mRootLayout = (RelativeLayout) bindings[0];
		this.mRootLayout.setTag(null);
		setRootTag(root);
		// Requests a first pass, which only clears the flags because there is nothing to bind.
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
	public boolean setVariable(int variableId, Object variable) {
		// The layout declares no variables.
		return true;
	}

	// Called when an observed field changes; only local field 0 is observed.
	@Override
	protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
		case 0:
			// A change on local field 0 with id 0 sets bit 0x1; any other id returns false and
			// leaves the flags unchanged.
			return setDirtyFlag(fieldId);
		}
		return false;
	}

	private boolean setDirtyFlag(int fieldId) {
		switch (fieldId) {
		// 0 stands for a change of all properties
		case 0 : {
				synchronized (this) {
					mDirtyFlags |= 0x1L;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public final void executeBindings() {
		synchronized (this) {
			// Clearing the flags is the whole pass: no views are written, and hasPendingBindings
			// turns false.
			mDirtyFlags = 0;
		}
	}
}
