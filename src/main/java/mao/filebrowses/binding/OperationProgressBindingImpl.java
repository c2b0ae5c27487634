/*
 * Shows an Operation's title and progress. setOperation registers the operation on slot 0; a
 * whole-object change sets bit 0x1 and property 79 sets 0x2. executeBindings refreshes the
 * progress view on any bit but picks the title only on a new operation or a full rebind (0x4), so
 * progress notices never touch the title.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import at.grabner.circleprogress.CircleProgressView;

import mao.filebrowses.R;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.util.SwitchMaps;

public final class OperationProgressBindingImpl extends OperationProgressBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The button is found by id into slot 3; the title and progress view come from binding
        // tags in slots 1 and 2.
        sViewsWithIds.put(R.id.button, 3);
    }

    private long mDirtyFlags = -1;
    private final FrameLayout mboundView0;

    public OperationProgressBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private OperationProgressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (AppCompatButton) bindings[3]
            , (TextView) bindings[1]
            , (CircleProgressView) bindings[2]
            );
        this.titleText.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-rebind bit and lies inside both masks in executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setOperation(Operation Operation) {
        // A null operation unregisters slot 0, so no notices arrive until a new one is set.
        updateRegistration(0, Operation);
        this.mOperation = Operation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (81 == variableId) {
            setOperation((Operation) variable);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeOperation(fieldId);
        }
        return false;
    }
    private boolean onChangeOperation(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 79) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int operationProgress = 0;
        Operation operation = mOperation;
        long progressFlags = dirtyFlags & 0x7L;

        // A null operation leaves progress at 0, so the view resets to zero.
        if (progressFlags != 0 && operation != null) {
            // read operation.progress
            operationProgress = operation.progress;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextView titleText = this.titleText;
            if (operation != null) {
                int title;
                // pick the title that belongs to the operation type
                switch (SwitchMaps.TYPES[operation.getType() - 1]) {
                    case 1:
                        title = R.string.extracting;
                        titleText.setText(title);
                        break;
                    case 2:
                        title = R.string.creating;
                        titleText.setText(title);
                        break;
                    default:
                        break;
                }
            }
        }
        if (progressFlags != 0) {
            // Applied whenever any bit is set, including for a new or null operation.
            this.progressView.setValue(operationProgress);
        }
    }
}
