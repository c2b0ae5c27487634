/*
 * Abstract view holder for a cloud mount row. The subclass passes in the action button, icon and
 * two text views it found in the row layout, and implements setItem to write a MountItem into
 * them.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.ui.items.MountItem;

public abstract class BaseCloudItemBinding extends ViewDataBinding {
	protected BaseCloudItemBinding(DataBindingComponent bindingComponent, View root,
			ImageButton actionButton, ImageView iconView, TextView titleView, TextView subtitleView) {
		// Reserves one observable local field, the slot that subclasses use for the bound item.
		super(bindingComponent, root, 1);
		this.actionButton = actionButton;
		this.iconView = iconView;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
	}

	public final ImageButton actionButton;
	public final ImageView iconView;
	protected MountItem item;
	public final TextView titleView;
	public final TextView subtitleView;

	public abstract void setItem(MountItem item);

}
