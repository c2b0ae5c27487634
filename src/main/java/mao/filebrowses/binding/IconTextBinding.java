/*
 * Base for bindings that show a ResolvedApp as an icon and a label: it holds both views and the
 * current item, and subclasses supply setItem. The 1 passed to the parent reserves one observable
 * slot.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.openfile.ResolvedApp;

public abstract class IconTextBinding extends ViewDataBinding {
    protected ResolvedApp mItem;

    public final ImageView icon;

    public final TextView label;

    protected IconTextBinding(DataBindingComponent _bindingComponent, View _root
        , ImageView icon, TextView label) {
        super(_bindingComponent, _root, 1);
        this.icon = icon;
        this.label = label;
    }
    public abstract void setItem(ResolvedApp Item);
}
