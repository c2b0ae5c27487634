/*
 * Binds one ResolvedApp to a checkable row with an icon and a label. setItem and the item's change
 * notices set bits in mDirtyFlags; executeBindings then reads the label, resolve info and selected
 * state, loads the icon and sets the text and checked state. It also attaches a click listener
 * that hands the tap to the item's own listener.
 */
package mao.filebrowses.binding;

import android.content.pm.ResolveInfo;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import mao.common.view.CheckableRelativeLayout;
import mao.filebrowses.openfile.ResolvedApp;

public final class AppItemBinding extends IconTextBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Created on first use and reused across passes; each pass points it at the current item.
     */
    private AppItemBinding.ClickHandler mItemClickHandler;
    private long mDirtyFlags = -1;
    private final CheckableRelativeLayout mboundView0;

    public AppItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AppItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            );
        this.icon.setTag(null);
        this.mboundView0 = (CheckableRelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.label.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-rebind bit; 0x1 marks a new item and 0x2 marks property 21 of
                // the item.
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
    public final void setItem(ResolvedApp Item) {
        // Registering the item on slot 0 routes its notices to onFieldChange; a null item
        // unregisters the slot.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (26 == variableId) {
            setItem((ResolvedApp) variable);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeItem(fieldId);
        }
        return false;
    }
    private boolean onChangeItem(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 21) {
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
        ResolvedApp item = mItem;
        boolean itemChecked = false;
        java.lang.String itemLabel = null;
        long checkedFlags = dirtyFlags & 0x7L;
        ResolveInfo itemInfo;
        AppItemBinding.ClickHandler itemClickHandler;

        if (checkedFlags != 0) {
            // Label, resolve info and click handler need 0x5, a new item or a full rebind; with a
            // null item all three stay null, so the row gets no text and no click listener.
            if ((dirtyFlags & 0x5L) != 0 && item != null) {
                // read item.label
                itemLabel = item.label;
                // read item.resolveInfo
                itemInfo = item.resolveInfo;
                AppItemBinding.ClickHandler handler = mItemClickHandler;
                if (handler == null) {
                    handler = new AppItemBinding.ClickHandler();
                    mItemClickHandler = handler;
                }
                handler.value = item;
                itemClickHandler = item != null ? handler : null;
            } else {
                itemClickHandler = null;
                itemInfo = null;
            }
            if (item != null) {
                // read item.selected
                itemChecked = item.selected;
            }
        } else {
            itemClickHandler = null;
            itemInfo = null;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            ImageView icon = this.icon;
            if (itemInfo != null) {
                // Glide loads the icon from the resolve info's activityInfo with disk caching
                // turned off. When the resolve info is null the icon view is left as it was.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(icon.getContext()).load(itemInfo.activityInfo).apply(options).into(icon);
            }
            this.mboundView0.setOnClickListener(itemClickHandler);
            TextViewBindingAdapter.setText(this.label, itemLabel);
        }
        if (checkedFlags != 0) {
            this.mboundView0.setChecked(itemChecked);
        }
    }
    public static final class ClickHandler implements android.view.View.OnClickListener {
        ResolvedApp value;

        @Override
        public final void onClick(android.view.View view) {
            // Set only while an item is bound; a tap does nothing when the item has no listener.
            ResolvedApp item = value;
            if (item.listener != null) {
                item.listener.onSelected(item);
            }
        }
    }

}
