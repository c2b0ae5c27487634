/*
 * Abstract view holder for an operation row: an icon, a progress bar and title, subtitle and size
 * texts. A subclass locates these views in its layout and fills them from an Operation through
 * setItem.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.operations.Operation;

public abstract class BaseOperationItemBinding extends ViewDataBinding {
	protected BaseOperationItemBinding(DataBindingComponent bindingComponent, View root,
			ImageView iconView, ProgressBar progressBar, TextView titleView, TextView subtitleView, TextView sizeView) {
		// Reserves one observable local field, so changes to the bound operation's properties can
		// reach the subclass.
		super(bindingComponent, root, 1);
		this.iconView = iconView;
		this.progressBar = progressBar;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
		this.sizeView = sizeView;
	}

	public final ImageView iconView;
	protected Operation item;
	public final ProgressBar progressBar;
	public final TextView titleView;
	public final TextView subtitleView;
	public final TextView sizeView;

	public abstract void setItem(Operation item);

}
