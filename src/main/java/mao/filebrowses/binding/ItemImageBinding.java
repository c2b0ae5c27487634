/*
 * Binds a FileItem to a list row. The name view shows the item's name, the icon view gets an icon
 * loaded from its path and parent flag, and a click on the row reaches the item's own listener.
 * setState registers the item itself in slot 0, so a new item and any change notification from it
 * both set bit 0x1, and invalidateAll sets 0x2. executeBindings rebinds all views when either bit
 * is present, reusing one click listener object across items.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.common.view.CheckableDividerRelativeLayout;
import mao.filebrowses.ui.chooser.FileItem;
import mao.filebrowses.util.FileIconLoader;

public final class ItemImageBinding extends ItemImageBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id lookup is needed; mapBindings finds all three views through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Created on the first bind and then re-pointed at each new item, so rebinding a recycled row
     * allocates no new listener.
     */
    private ItemClickListener mListenerClick;
    /**
     * -1 marks everything dirty until the constructor's invalidateAll sets 0x2.
     */
    private long mDirtyFlags = -1L;
    private final CheckableDividerRelativeLayout mboundView0;

    public ItemImageBinding(DataBindingComponent bindingComponent,
                            View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemImageBinding(DataBindingComponent bindingComponent,
                             View root,
                             Object[] bindings) {
        super(bindingComponent, root
                , (ImageView) bindings[1]
                , (TextView) bindings[2]
        );
        this.iconView.setTag(null);
        this.mboundView0 = (CheckableDividerRelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameView.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only field id 0 is handled. Notifications for specific FileItem property ids return false
     * and cause no rebind.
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
    public final void setState(FileItem state){
        // Registering before storing the item moves the observer from the previous item to this
        // one, so a change on an item no longer shown does not mark this row dirty.
        updateRegistration(0, state);
        this.state = state;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 26 matches the variable id in setVariable.
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (26 == variableId) {
            setState((FileItem) variable);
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
        FileItem state = this.state;
        ItemClickListener stateClickListener = null;
        // 0x3 covers a new or changed item (0x1) and invalidateAll (0x2).
        long stateDirtyFlags = dirtyFlags & 0x3L;
        String stateName;

        if (stateDirtyFlags != 0 && state != null) {
            ItemClickListener listener = this.mListenerClick;
            if (listener == null) {
                listener = new ItemClickListener();
                this.mListenerClick = listener;
            }
            // Example: a row recycled from item A to item B keeps the same listener, whose state
            // now points at B, so a click reports B.
            listener.state = state;
            if (state != null) {
                stateClickListener = listener;
            }
            stateName = state.name;
        } else {
            // With no item, the name is cleared, and below the row's click listener is set to
            // null.
            stateName = null;
        }
        if (stateDirtyFlags != 0) {
            ImageView iconView = this.iconView;
            // The icon is loaded only for a real item; with a null state the icon view is left
            // unchanged.
            if (state != null) {
                FileIconLoader.loadFileIcon(iconView, state.path, state.isParent);
            }

            this.mboundView0.setOnClickListener(stateClickListener);
            TextViewBindingAdapter.setText(this.nameView, stateName);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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

    // Forwards clicks on the row to the item's own listener
    public static final class ItemClickListener implements View.OnClickListener {
        /**
         * Set by executeBindings before this listener is attached to the row, so it is non-null
         * whenever a click arrives.
         */
        FileItem state;
        
        @Override
        public final void onClick(View view){
            FileItem state = this.state;
            // An item without a listener ignores the click.
            if (state.listener != null)
                state.listener.onItemClick(state);
        }
    }
}
