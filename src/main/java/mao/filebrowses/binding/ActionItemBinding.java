/*
 * Abstract binding for an action row: it keeps the button, icon, title and subtitle views fixed at
 * construction, stores the bound FileItem in mItem, and leaves setItem to the subclass, which in
 * ActionItemBindingImpl registers, stores and rebinds the item.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.ui.items.FileItem;

public abstract class ActionItemBinding extends ViewDataBinding {

    public final ImageButton actionButton;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    protected FileItem mItem;

    protected ActionItemBinding(DataBindingComponent _bindingComponent, View _root, ImageButton actionButton
        , ImageView iconView
        , TextView titleView
        , TextView subtitleView) {
        // One local-field slot is reserved; the subclass observes the item in slot 0.
        super(_bindingComponent, _root, 1);
        this.actionButton = actionButton;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
    public abstract void setItem(FileItem item);

}
