/*
 * Binds the main screen: a drawer layout whose content includes the app bar layout as a child
 * binding, plus a navigation header and list found by id. It declares no variables of its own, so
 * its dirty flags only record that a rebind is pending. executeBindings() and hasPendingBindings()
 * forward to the app bar binding, so the pair rebinds and reports as one.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowses.R;

public final class ActivityMainBinding extends DrawerContentBinding {
	/**
	 * Sized to the five bound views; the static block records that the drawer at index 0 includes
	 * app_bar_main, whose binding lands at index 3.
	 */
	private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);

	private static final SparseIntArray sViewsWithIds;

	private final RelativeLayout contentRoot;

	private long dirtyFlags = -1L;

	public ActivityMainBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root) {
		// mapBindings fills five slots: 0 drawer, 1 content root, 2 nav header, 3 app bar binding,
		// 4 nav list; the constructor below casts each by that index.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}

	private ActivityMainBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
		super(bindingComponent, root, (AppBarMainBinding) bindings[3], (DrawerLayout) bindings[0],
				(RecyclerView) bindings[4], (View) bindings[2]);
		drawer.setTag(null);
		contentRoot = (RelativeLayout) bindings[1];
		contentRoot.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	private boolean handleFieldChange(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 1L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
		if (localFieldId != 0) {
			return false;
		}
		return handleFieldChange(fieldId);
	}

	@Override
	public final boolean setVariable(final int variableId, final Object variable) {
		// The layout declares no variables.
		return true;
	}

	@Override
	public final void executeBindings() {
		synchronized (this) {
			dirtyFlags = 0L;
		}
		executeBindingsOn(appBar);
	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 2L;
		}
		// The child is invalidated before requestRebind() is called, so the scheduled pass also
		// refreshes the app bar.
		appBar.invalidateAll();
		requestRebind();
	}

	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0L) {
				return true;
			}
		}
		// Pending work in the included app bar counts as pending here even when this binding's own
		// flags are clear.
		return appBar.hasPendingBindings();
	}

	static {
		sIncludes.setIncludes(0, new String[]{"app_bar_main"}, new int[]{3}, new int[]{R.layout.app_bar_main});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.nav_header, 2);
		sViewsWithIds.put(R.id.expand_menu, 4);
	}
}
