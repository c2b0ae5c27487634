/*
 * Abstract view holder for a path row. The subclass hands over the action button, icon and two
 * text views found in its layout, and implements setItem to write a PathItem into them.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.ui.items.PathItem;

public abstract class BaseFileItemBinding extends ViewDataBinding {
	protected BaseFileItemBinding(DataBindingComponent bindingComponent, View root,
			ImageButton actionButton, ImageView iconView, TextView titleView, TextView subtitleView) {
		// Reserves one observable local field, which subclasses fill with the bound item.
		super(bindingComponent, root, 1);
		this.actionButton = actionButton;
		this.iconView = iconView;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
	}

	public final ImageButton actionButton;
	public final ImageView iconView;
	protected PathItem item;
	public final TextView titleView;
	public final TextView subtitleView;

	public abstract void setItem(PathItem item);

}
