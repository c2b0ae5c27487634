/*
 * Declares the app bar layout's view references and its ExplorerViewModel variable for a subclass,
 * which fills the references at inflation and implements setMainViewModel(); the superclass is
 * given five observable slots for that subclass to register.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import mao.common.view.BottomToolbar;
import mao.common.view.ScrollTabLayout;
import mao.filebrowses.ui.browser.ExplorerViewModel;

public abstract class AppBarMainBinding extends ViewDataBinding {

	public final BottomToolbar bottomToolbar;

	public final Toolbar toolbar;

	public final AppBarLayout appBar;

	/**
	 * Assigned by implementations of setMainViewModel(); null until then.
	 */
	protected ExplorerViewModel mainViewModel;

	public final ViewPager viewPager;

	public final RelativeLayout contentContainer;

	public final View divider;

	public final ScrollTabLayout tabLayout;

	/**
	 * Views arrive already located and cast by the subclass, in parameter order rather than field
	 * order.
	 */
	protected AppBarMainBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final AppBarLayout appBar,
								final BottomToolbar bottomToolbar, final ViewPager viewPager, final ScrollTabLayout tabLayout,
								final View divider, final Toolbar toolbar, final RelativeLayout contentContainer) {
		super(bindingComponent, root, 5);
		this.appBar = appBar;
		this.bottomToolbar = bottomToolbar;
		this.viewPager = viewPager;
		this.tabLayout = tabLayout;
		this.divider = divider;
		this.toolbar = toolbar;
		this.contentContainer = contentContainer;
	}

	public abstract void setMainViewModel(ExplorerViewModel MainViewModel);
}
