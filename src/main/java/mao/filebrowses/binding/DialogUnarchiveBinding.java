package mao.filebrowses.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.ui.browser.Labels;

/**
 * Base binding of the unarchive dialog; the views are fixed when the binding is built, and the
 * presenter is a Labels object.
 */
public abstract class DialogUnarchiveBinding extends ViewDataBinding {

    /**
     * Null until setPresenter runs. While it is null, the text listeners skip the write-back.
     */
    protected Labels mPresenter;
    public final LinearLayout pathLayout;
    public final TextView titleView;
    public final TextView pathView;

    /**
     * The subclass passes bindings 3, 2 and 1 in this order.
     */
    protected DialogUnarchiveBinding(DataBindingComponent _bindingComponent, View _root, LinearLayout pathLayout, TextView titleView, TextView pathView) {
        // One observable slot, which the presenter takes.
        super(_bindingComponent, _root, 1);
        this.pathLayout = pathLayout;
        this.titleView = titleView;
        this.pathView = pathView;
    }

    /**
     * Implementations register the presenter for change events and ask for a rebind.
     */
    public abstract void setPresenter(Labels presenter);
}
