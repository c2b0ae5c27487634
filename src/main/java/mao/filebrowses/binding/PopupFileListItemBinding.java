/*
 * Abstract base for one row of the popup tab list. It holds the row's button, icon and two text
 * views, plus two variables: the row's BrowserViewModel and the ExplorerViewModel that owns all
 * entries.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.ui.browser.BrowserViewModel;
import mao.filebrowses.ui.browser.ExplorerViewModel;

public abstract class PopupFileListItemBinding extends ViewDataBinding  {

    public final ImageButton actionButton;
    public final ImageView iconView;
    public final TextView nameView;
    public final TextView sizeView;

    protected PopupFileListItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, ImageButton actionButton, ImageView iconView, TextView nameView, TextView sizeView) {
        // The 4 is the number of observed slots: the current entry field, the current entry, the
        // entries list and the row item.
        super(bindingComponent, root, 4);
        this.actionButton = actionButton;
        this.iconView = iconView;
        this.nameView = nameView;
        this.sizeView = sizeView;
    }


    public abstract void setFileItem(BrowserViewModel item);
    protected BrowserViewModel fileItem;

    public abstract void setFileChooserState(ExplorerViewModel state);
    protected ExplorerViewModel fileChooserState;

}
