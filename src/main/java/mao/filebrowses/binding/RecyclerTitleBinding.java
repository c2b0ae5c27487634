/*
 * Binds an OpenFileViewModel to a layout with a title, a summary text and a RecyclerView, and
 * shows titleView only while the model's emptyState flag is true. The model itself is not
 * observed. Slot 0 follows its emptyState ObservableBoolean and is re-pointed on every rebind.
 * Flips of that flag set bit 0x1, setState sets 0x2 and invalidateAll sets 0x4. executeBindings
 * takes and clears the bits, then recomputes the visibility if any bit is set.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowses.R;
import mao.filebrowses.openfile.OpenFileViewModel;

public final class RecyclerTitleBinding extends RecyclerBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The summary text and the RecyclerView have ids but no expressions, and they take slots 2 and
     * 3.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private final RelativeLayout mboundView0;
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.rv_activities, 3);
    }

    public RecyclerTitleBinding(DataBindingComponent bindingComponent,
                                View root) {
        // Four slots: 0 is the root, 1 is titleView, and 2 and 3 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private RecyclerTitleBinding(DataBindingComponent bindingComponent,
                                 View root,
                                 Object[] bindings) {
        super(bindingComponent, root
                , (TextView) bindings[1]
                , (RecyclerView) bindings[3]
                , (TextView) bindings[2]
        );
        this.titleView.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    /**
     * emptyState is an ObservableBoolean, so its change events arrive as field id 0.
     */
    private boolean onStateChanged(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    
    /**
     * Sets the variable state to the new value.
     */
    @Override
    public final void setState(OpenFileViewModel state){
        // Stored without updateRegistration; executeBindings registers the model's emptyState flag
        // instead.
        this.state = state;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (40 == variableId) {
            setState((OpenFileViewModel) variable);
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
        ObservableBoolean stateIsEmpty = null;
        OpenFileViewModel state = this.state;
        int stateIsEmptyVisibleGone = 0;
        long stateDirtyFlags = dirtyFlags & 0x7L;

        if (stateDirtyFlags != 0) {
            if (state != null) {
                stateIsEmpty = state.emptyState;
            }
            // Passing null removes the observer when the model or flag is null, so a dropped model
            // stops driving the visibility.
            updateRegistration(0, stateIsEmpty);

            boolean isEmpty;
            if (stateIsEmpty != null) {
                isEmpty = stateIsEmpty.get();
            } else {
                // A null model or a null flag counts as not empty, so the title becomes View.GONE.
                isEmpty = false;
            }
            if (stateDirtyFlags != 0) {
                dirtyFlags |= isEmpty ? 0x10L : 0x8L;
            }

            // View.VISIBLE when isEmpty is set, View.GONE otherwise
            if (!isEmpty) {
                stateIsEmptyVisibleGone = View.GONE;
            }
        }
        // Example: with emptyState true the value stays 0, which is View.VISIBLE. setState alone
        // gives 0x2 & 0x7 = 0x2, so the visibility is applied again.
        if ((dirtyFlags & 0x7L) != 0) {
            this.titleView.setVisibility(stateIsEmptyVisibleGone);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, because invalidateAll leaves
            // 0x4 set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
