/*
 * Base binding for a view that shows an operation's title: it keeps the title TextView and the
 * bound Operation, reserves one observable slot for the Operation, and leaves setOperation to a
 * subclass.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.operations.Operation;

public abstract class OperationBinding extends ViewDataBinding {

  public final TextView titleView;

  protected Operation operation;

  protected OperationBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
      TextView titleView) {
    super(_bindingComponent, _root, 1);
    this.titleView = titleView;
  }

  public abstract void setOperation(Operation operation);
}
