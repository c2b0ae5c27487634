/*
 * Abstract view holder for a storage row with an overflow button, icon, numeric progress bar,
 * title and size text. The subclass finds these views in its layout and writes a StorageItem into
 * them through setItem.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.daimajia.numberprogressbar.NumberProgressBar;

import mao.filebrowses.ui.items.StorageItem;

public abstract class BaseProgressItemBinding extends ViewDataBinding {
	protected BaseProgressItemBinding(DataBindingComponent bindingComponent, View root,
			ImageButton overflowButton, ImageView iconView, NumberProgressBar progressBar, TextView titleView,
			TextView sizeView) {
		// Reserves one observable local field for the bound storage item, so changes to its
		// properties can trigger a rebind.
		super(bindingComponent, root, 1);
		this.overflowButton = overflowButton;
		this.iconView = iconView;
		this.progressBar = progressBar;
		this.titleView = titleView;
		this.sizeView = sizeView;
	}

	public final ImageButton overflowButton;
	public final ImageView iconView;
	public final NumberProgressBar progressBar;
	protected StorageItem item;
	public final TextView titleView;
	public final TextView sizeView;

	public abstract void setItem(StorageItem item);

}
