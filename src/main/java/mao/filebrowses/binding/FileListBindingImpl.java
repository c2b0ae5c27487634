/*
 * Binds one BrowserViewModel to a file list page and shows the empty-state text only when the
 * item's empty flag is set. setFileItem and property changes on the item set bits in
 * pendingDirtyFlags, and requestRebind schedules a pass. executeBindings takes the bits and clears
 * them under the lock, then updates the text's visibility. Bit 0x4 is the initial-bind bit that
 * invalidateAll sets.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mao.fastscroll.FastScrollRecyclerView;
import mao.filebrowses.R;
import mao.filebrowses.ui.browser.BrowserViewModel;

public final class FileListBindingImpl extends FileListBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // rv_file_page goes to slot 2 of the 3 that mapBindings fills; slot 0 is the root refresh
        // layout and slot 1 the empty text, matching the casts in the constructor.
        sViewsWithIds.put(R.id.rv_file_page, 2);
    }

    private long pendingDirtyFlags = -1L;
    public FileListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FileListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (SwipeRefreshLayout) bindings[0], (FastScrollRecyclerView) bindings[2], (TextView) bindings[1]);
        this.refreshLayout.setTag(null);
        this.emptyText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (pendingDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x4 is part of the 0x7 mask in executeBindings(), so a full invalidate refreshes the
            // visibility even when no item has been set.
            pendingDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFileItem(fieldId);
        }
        return false;
    }

    // Variable change
    @Override
    public final void setFileItem(BrowserViewModel item) {
        // Registers the item in slot 0, so its property changes reach onFieldChange as local field
        // 0.
        updateRegistration(0, item);
        this.fileItem = item;
        synchronized(this) {
            pendingDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (44 == variableId) {
            setFileItem((BrowserViewModel) variable);
            return true;
        }
        return false;
    }

    // State field change
    private boolean onChangeFileItem(int fieldId) {
        // Field id 0 means the whole item changed; both ids handled here lead to the same
        // visibility refresh.
        if (fieldId == 0) {
            synchronized(this) {
                pendingDirtyFlags |= 0x1L;
            }
            return true;
        }
        // A change reported with id 60 marks 0x2, which also triggers the visibility update in
        // executeBindings().
        if (fieldId == 60) {
            synchronized(this) {
                pendingDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        boolean visible = true;
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = pendingDirtyFlags;
            pendingDirtyFlags = 0;
        }

        BrowserViewModel item = fileItem;
        // The 0x7 mask covers the item bit 0x1, the property bit 0x2 and the initial bit 0x4. With
        // a null item isEmpty stays false, so the empty text is hidden.
        if ((dirtyFlags & 0x7L) != 0) {
            boolean isEmpty = false;
            if (item != null) {
                isEmpty = item.empty;
            }

            if ((dirtyFlags & 0x7L) != 0) {
                dirtyFlags |= (isEmpty) ? 0x10L : 0x8L;
            }
            visible = isEmpty;
        }

        if ((dirtyFlags & 0x7L) != 0) {
            this.emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
