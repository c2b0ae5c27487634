/*
 * Declares a layout with a title, a summary text and a RecyclerView, bound to an
 * OpenFileViewModel. One observed-field slot is reserved, and the subclass uses it for the model's
 * emptyState flag rather than for the model itself.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowses.openfile.OpenFileViewModel;

public abstract class RecyclerBindingBase extends ViewDataBinding {

    /**
     * Stored by setState without being registered, so changes to the model's other fields do not
     * trigger rebinds.
     */
    protected OpenFileViewModel state;
    public final TextView titleView;
    public final RecyclerView activitiesView;
    public final TextView summaryView;

    protected RecyclerBindingBase(DataBindingComponent bindingComponent, View root, TextView titleView, RecyclerView activitiesView, TextView summaryView) {
        super(bindingComponent, root, 1);
        this.titleView = titleView;
        this.activitiesView = activitiesView;
        this.summaryView = summaryView;
    }

    public abstract void setState(OpenFileViewModel state);
}
