/*
 * Declares the progress layout's bar, five text views and its ResultTask variable for
 * ProgressBinding to fill. One observed-field slot is reserved for the task.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.operations.tasks.ResultTask;

public abstract class ProgressBindingBase extends ViewDataBinding {

    /**
     * Set only via setState, which in the subclass also subscribes to the task's property changes.
     */
    protected ResultTask state;
    public final ProgressBar progressBar;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView tertiaryText;
    public final TextView quaternaryText;
    public final TextView percentText;

    protected ProgressBindingBase(DataBindingComponent bindingComponent, View root, ProgressBar progressBar, TextView primaryText, TextView secondaryText, TextView tertiaryText, TextView quaternaryText, TextView percentText) {
        super(bindingComponent, root, 1);
        this.progressBar = progressBar;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.quaternaryText = quaternaryText;
        this.percentText = percentText;
    }

    public abstract void setState(ResultTask state);
}
