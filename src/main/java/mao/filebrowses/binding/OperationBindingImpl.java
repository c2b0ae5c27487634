/*
 * Shows an Operation's title in a TextView and refreshes it when the operation is replaced or
 * reports a change. setOperation registers the object in slot 0, so its notifications reach
 * onFieldChange, which sets dirty bits; executeBindings then copies the title across. Bit 0x1
 * means a new object or property 0, 0x2 means property 55, and 0x4 means a full refresh from
 * invalidateAll.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.operations.Operation;

public final class OperationBindingImpl extends OperationBinding  {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout mboundView0;

  /**
   * Every bit is set until the constructor's invalidateAll replaces the value with 0x4, so
   * hasPendingBindings is true from the start.
   */
  private long mDirtyFlags = -1L;

  public OperationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private OperationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root
            , (TextView) bindings[1]
            );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.titleView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because 0x4 lies in the 0x7 mask, so that bit alone
            // refreshes the title.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
                return mDirtyFlags != 0;
        }
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return handleFieldChange(fieldId);
        }
        return false;
    }
    /**
     * Returns false for any property other than 0 and 55, so those notifications cause no rebind.
     */
    private boolean handleFieldChange(int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 55:
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    public final void setOperation(Operation Operation) {
        updateRegistration(0, Operation);
        this.operation = Operation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 81 is accepted; a value of another type fails the cast.
        if (81 == variableId) {
            setOperation((Operation) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Operation operation = this.operation;
        String operationTitle = null;

        // Any of the three bits rereads the title; with a null operation the title stays null and
        // the TextView is cleared.
        if ((dirtyFlags & 0x7L) != 0) {
                if (operation != null) {
                    operationTitle = operation.title;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, operationTitle);
        }
    }
}
