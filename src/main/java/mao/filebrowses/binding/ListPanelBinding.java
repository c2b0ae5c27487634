/*
 * Base binding for a panel with a title, an image button, a list and a footer, driven by an
 * OpenFileViewModel that subclasses receive through setPanel.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowses.openfile.OpenFileViewModel;

public abstract class ListPanelBinding extends ViewDataBinding {
    protected OpenFileViewModel mPanel;

    public final ImageButton button;

    public final TextView footerText;

    public final RecyclerView list;

    public final TextView titleText;

    protected ListPanelBinding(DataBindingComponent _bindingComponent, View _root
        , ImageButton button, TextView titleText, RecyclerView list, TextView footerText) {
        // One observable slot is reserved for the panel model; the four view references are fixed
        // once the constructor runs.
        super(_bindingComponent, _root, 1);
        this.button = button;
        this.titleText = titleText;
        this.list = list;
        this.footerText = footerText;
    }
    public abstract void setPanel(OpenFileViewModel Panel);
}
