/*
 * Holds the drawer layout's views and the binding of the app bar layout included in it, with one
 * observable slot; ActivityMainBinding supplies the located views.
 */
package mao.filebrowses.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DrawerContentBinding extends ViewDataBinding {

	public final AppBarMainBinding appBar;

	public final DrawerLayout drawer;

	public final RecyclerView navList;

	public final View navHeader;

	protected DrawerContentBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final AppBarMainBinding appBar,
			final DrawerLayout drawer, final RecyclerView navList, final View navHeader) {
		super(bindingComponent, root, 1);
		this.appBar = appBar;
		// Registers the app bar as a contained binding so its rebinds are driven from this parent.
		this.setContainedBinding(this.appBar);
		this.drawer = drawer;
		this.navList = navList;
		this.navHeader = navHeader;
	}
}
