/*
 * Base binding for a progress display that shows an Operation through a title, a circular progress
 * view and a button; subclasses supply setOperation.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import at.grabner.circleprogress.CircleProgressView;

import mao.filebrowses.operations.Operation;

public abstract class OperationProgressBinding extends ViewDataBinding {
    protected Operation mOperation;

    public final AppCompatButton button;

    public final TextView titleText;

    public final CircleProgressView progressView;

    protected OperationProgressBinding(DataBindingComponent _bindingComponent, View _root
        , AppCompatButton button, TextView titleText, CircleProgressView progressView) {
        // The parent gets one observable slot, which lets an implementation watch the operation
        // for changes.
        super(_bindingComponent, _root, 1);
        this.button = button;
        this.titleText = titleText;
        this.progressView = progressView;
    }
    public abstract void setOperation(Operation Operation);
}
