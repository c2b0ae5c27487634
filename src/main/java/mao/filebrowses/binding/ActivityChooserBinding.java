/*
 * Binds an OpenFileViewModel to a list panel layout and shows the title text only while the
 * model's emptyState flag is set. setPanel, changes of that flag and invalidateAll each OR a bit
 * into mDirtyFlags and request a rebind. executeBindings then takes the bits, clears them and
 * applies the result. Only the emptyState ObservableBoolean is observed, in field slot 0, so a new
 * model is seen only through setPanel.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowses.R;
import mao.filebrowses.openfile.OpenFileViewModel;

public final class ActivityChooserBinding extends ListPanelBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views that have no binding expression to their slots in the array that
     * mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private final RelativeLayout mboundView0;
    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 0x4. The
     * bits are 0x1 for an emptyState change, 0x2 for a new panel and 0x4 for full invalidation.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.action_open_as, 3);
        sViewsWithIds.put(R.id.rv_activities, 4);
    }

    public ActivityChooserBinding(DataBindingComponent bindingComponent,
                                  View root) {
        // mapBindings fills five slots: 0 is the root, 1 the title text, and 2 to 4 come from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityChooserBinding(DataBindingComponent bindingComponent,
                                   View root,
                                   Object[] bindings) {
        super(bindingComponent, root
                , (ImageButton) bindings[3]
                , (TextView) bindings[1]
                , (RecyclerView) bindings[4]
                , (TextView) bindings[2]
        );
        // Clears the tag that mapBindings used to locate this view, so the view can carry other
        // tags.
        this.titleText.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        // Makes the first executeBindings apply every binding.
        invalidateAll();
    }

    /**
     * An ObservableBoolean reports its change as field id 0. Any other id is left unhandled and
     * causes no rebind.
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
     * Sets the variable panel to the new value.
     */
    @Override
    public final void setPanel(OpenFileViewModel panel){
        this.mPanel = panel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // 40 is the same variable id that setVariable accepts for the panel.
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (40 == variableId) {
            setPanel((OpenFileViewModel) variable);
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
        ObservableBoolean panelIsEmpty = null;
        OpenFileViewModel state = this.mPanel;
        int panelIsEmptyVisibleGone = 0;
        long stateDirtyFlags = dirtyFlags & 0x7L;

        if (stateDirtyFlags != 0) {
            if (state != null) {
                panelIsEmpty = state.emptyState;
            }
            // Re-points slot 0 at the current model's emptyState, or drops the observer when the
            // model or flag is null, so later flips reach onFieldChange.
            updateRegistration(0, panelIsEmpty);

            boolean isEmpty;
            // A null model or a null flag counts as not empty, so the title is hidden.
            if (panelIsEmpty != null) {
                isEmpty = panelIsEmpty.get();
            } else {
                isEmpty = false;
            }
            if (stateDirtyFlags != 0) {
                dirtyFlags |= isEmpty ? 0x10L : 0x8L;
            }

            // View.VISIBLE when isEmpty is set, View.GONE otherwise
            if (!isEmpty) {
                panelIsEmptyVisibleGone = View.GONE;
            }
        }
        // Any of the three bits triggers this. For example, setPanel alone gives 0x2 & 0x7 = 0x2,
        // so the visibility is applied again.
        if ((dirtyFlags & 0x7L) != 0) {
            this.titleText.setVisibility(panelIsEmptyVisibleGone);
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
            // Pending means any bit is set, including the 0x4 left by the constructor before the
            // first executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
