/*
 * Abstract base binding that holds an action row's button, icon, title and subtitle views, fixed
 * at construction, and gives ViewDataBinding one observed-field slot; it declares no bound
 * variable or setter.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ActionItemBaseBinding extends ViewDataBinding {

    public final ImageButton actionButton;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;


    protected ActionItemBaseBinding(DataBindingComponent _bindingComponent, View _root, ImageButton actionButton
        , ImageView iconView
        , TextView titleView
        , TextView subtitleView) {
        super(_bindingComponent, _root, 1);
        this.actionButton = actionButton;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
