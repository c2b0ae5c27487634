package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.operations.Operation;

public final class OperationBindingImpl extends OperationBinding  {

  private static final ViewDataBinding.b_2 sIncludes = null;
  private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout mboundView0;

  private long mDirtyFlags = -1L;

  public OperationBindingImpl(androidx.databinding.f bindingComponent, View root) {
    this(bindingComponent, root, a(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private OperationBindingImpl(androidx.databinding.f bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root
            , (TextView) bindings[1]
            );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.titleView.setTag(null);
    a(root);
    d();
  }

    @Override
    public final void d() {
        synchronized(this) {
            // 0x4 is the full-rebind bit; 0x1 is a new operation and 0x2 is property 55.
            mDirtyFlags = 0x4L;
        }
        f();
    }

    @Override
    public final boolean e() {
        synchronized(this) {
                return mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean a(int localFieldId, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return handleFieldChange(fieldId);
        }
        return false;
    }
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
        // Re-registers the observer on the new operation so property 55 marks this binding dirty.
        a(0, Operation);
        this.operation = Operation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        a(81);
        super.f();
    }

    @Override
    public final void c() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Operation operation = this.operation;
        String operationTitle = null;

        // Any dirty bit, including a full rebind, rewrites the title; a null operation gives a
        // null title.
        if ((dirtyFlags & 0x7L) != 0) {
                if (operation != null) {
                    operationTitle = operation.title;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.a.e.a(this.titleView, operationTitle);
        }
    }
}
