/*
 * Binds a running ResultTask to a progress layout. The bar shows the task's progress, and text
 * views show its current directory, path, title and current file. setState registers the task in
 * slot 0, and each of the task's property notifications sets its own bit in mDirtyFlags.
 * executeBindings then updates only the views whose mask holds a set bit. Bit 0x1 (a new task or a
 * whole-object change) and 0x40 (invalidateAll) are in every mask, so either one refreshes all
 * five bound views.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.tasks.ResultTask;

public final class ProgressBinding extends ProgressBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * All seven views are found through their binding tags, so no id table is needed.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1L;
    private final LinearLayout root;

    public ProgressBinding(DataBindingComponent bindingComponent,
                           View root) {
        // Seven slots: 0 is the root and 1 to 6 are the bound views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ProgressBinding(DataBindingComponent bindingComponent,
                            View root,
                            Object[] bindings) {
        // Slot order differs from parameter order: the bar is slot 6, and slots 3, 4, 1, 2 and 5
        // feed the text views in parameter order.
        super(bindingComponent, root
                , (ProgressBar) bindings[6]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[5]
        );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.progressBar.setTag(null);
        this.primaryText.setTag(null);
        this.secondaryText.setTag(null);
        this.tertiaryText.setTag(null);
        this.quaternaryText.setTag(null);
        this.percentText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit map, as the masks in executeBindings use it: 0x1 is id 0 (whole object), 0x2 is id 55
     * (title), 0x4 is id 58 (current directory), 0x8 is id 50 (path), 0x10 is id 56 (current file)
     * and 0x20 is id 79 (progress).
     */
    private boolean onStateChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 55) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 58) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 50) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 56) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 79) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Sets the variable state to the new value.
     */
    @Override
    public final void setState(ResultTask state){
        // Registering first moves observation from the old task to the new one, so updates from
        // the previous task no longer touch these views.
        updateRegistration(0, state);
        this.state = state;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 81 is the variable id that setVariable accepts.
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (81 == variableId) {
            setState((ResultTask) variable);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onStateChanged(fieldId);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        int stateProgress = 0;
        // The task is read through its Operation type, where the fields read below are accessible.
        Operation state = this.state;
        String statePath;
        String stateCurrentFile;
        String stateTitle;
        String stateCurrentDirectory;

        // 0x7f is the union of all seven bits; when none is set, nothing is read.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x61L) != 0 && state != null) {
                // Progress stays 0 when the task is null, which empties the bar.
                stateProgress = state.progress;
            }
            statePath = (dirtyFlags & 0x49L) != 0 && state != null ? state.path : null;
            stateCurrentFile = (dirtyFlags & 0x51L) != 0 && state != null ? state.currentFile : null;
            // Example: a title notification (id 55) sets 0x2. 0x2 & 0x43 is nonzero, so the title
            // is read and set, while 0x45, 0x49, 0x51 and 0x61 all miss and those views keep their
            // values.
            stateTitle = (dirtyFlags & 0x43L) != 0 && state != null ? state.title : null;
            stateCurrentDirectory = (dirtyFlags & 0x45L) != 0 && state != null ? state.currentDirectory : null;
        } else {
            stateCurrentDirectory = null;
            statePath = null;
            stateCurrentFile = null;
            stateTitle = null;
        }
        if ((dirtyFlags & 0x61L) != 0) {
            this.progressBar.setProgress(stateProgress);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            TextViewBindingAdapter.setText(this.primaryText, stateCurrentDirectory);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            TextViewBindingAdapter.setText(this.secondaryText, statePath);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            TextViewBindingAdapter.setText(this.tertiaryText, stateTitle);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            // percentText receives the task's current file, not a computed percentage.
            TextViewBindingAdapter.setText(this.percentText, stateCurrentFile);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x40 is in every mask above, so it refreshes every bound view.
                mDirtyFlags = 0x40L;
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
}
