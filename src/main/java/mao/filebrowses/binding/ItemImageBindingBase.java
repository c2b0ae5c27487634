/*
 * Declares the image row's icon and name views and its FileItem variable for a subclass to bind.
 * The 1 passed to ViewDataBinding reserves one observed-field slot, which the item uses.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.ui.chooser.FileItem;

public abstract class ItemImageBindingBase extends ViewDataBinding {

    /**
     * Set only through setState, which in the subclass also registers it for change tracking.
     */
    protected FileItem state;
    public final ImageView iconView;
    public final TextView nameView;

    protected ItemImageBindingBase(DataBindingComponent bindingComponent, View root, ImageView iconView, TextView nameView) {
        super(bindingComponent, root, 1);
        this.iconView = iconView;
        this.nameView = nameView;
    }

    public abstract void setState(FileItem state);
}
