package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowses.R;

/**
 * Root activity layout; holds no variables of its own and only forwards rebinding to the included
 * app bar.
 */
public final class ActivityMainBinding extends DrawerContentBinding {
	private static final ViewDataBinding.b_2 sIncludes = new ViewDataBinding.b_2();

	private static final SparseIntArray sViewsWithIds;

	private final RelativeLayout contentRoot;

	private long dirtyFlags = -1L;

	public ActivityMainBinding(final androidx.databinding.f bindingComponent, final View root) {
		// 5 views: drawer at 0, content root at 1, header at 2, app bar include at 3 and nav list
		// at 4, matching the table set up in the static block.
		this(bindingComponent, root, a(bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}

	private ActivityMainBinding(final androidx.databinding.f bindingComponent, final View root, final Object[] bindings) {
		super(bindingComponent, root, (AppBarMainBinding) bindings[3], (DrawerLayout) bindings[0],
				(RecyclerView) bindings[4], (View) bindings[2]);
		drawer.setTag(null);
		contentRoot = (RelativeLayout) bindings[1];
		contentRoot.setTag(null);
		a(root);
		d();
	}

	private boolean handleFieldChange(int localFieldId) {
		if (localFieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 1L;
			}
			return true;
		}
		return false;
	}

	@Override
	public final boolean a(final int localFieldId, final int fieldId) {
		if (localFieldId != 0) {
			return false;
		}
		return handleFieldChange(fieldId);
	}

	@Override
	public final void c() {
		synchronized (this) {
			// No expressions to evaluate; clearing the flags and then rebinding the app bar is the
			// whole pass.
			dirtyFlags = 0L;
		}
		a(appBar);
	}

	@Override
	public final void d() {
		synchronized (this) {
			dirtyFlags = 2L;
		}
		// The child is invalidated before f() is called, so the scheduled pass also refreshes the
		// app bar.
		appBar.d();
		f();
	}

	@Override
	public final boolean e() {
		synchronized (this) {
			if (dirtyFlags != 0L) {
				return true;
			}
		}
		// Pending work in the included app bar also counts as pending here.
		return appBar.e();
	}

	static {
		// Include at layout index 0 maps app_bar_main to binding slot 3, which the constructor
		// casts to AppBarMainBinding.
		sIncludes.a(0, new String[]{"app_bar_main"}, new int[]{3}, new int[]{R.layout.app_bar_main});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.nav_header, 2);
		sViewsWithIds.put(R.id.expand_menu, 4);
	}
}
