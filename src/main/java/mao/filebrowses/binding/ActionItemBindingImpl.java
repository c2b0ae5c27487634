/*
 * Fills an action row from a FileItem and keeps it current. setItem and the item's property
 * notifications set bits in dirtyFlags, and executeBindings later consumes them: the subtitle
 * shows item.entry.title, the title shows item.entry.path.buildPath(), the action button calls
 * showMenu on the item, and a tap on the row calls the item's listener.onOpen. invalidateAll sets
 * bit 0x8, which refreshes every view.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowses.R;
import mao.filebrowses.ui.items.FileItem;

public final class ActionItemBindingImpl extends ActionItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The icon is looked up by id into slot 4 rather than by a binding tag.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 4);
    }

    private final RelativeLayout rootLayout;
    /**
     * Created on first bind and then reused; each rebind only retargets them to the current item.
     */
    private ActionItemBindingImpl.ItemClickListener itemClickListener;
    private ActionItemBindingImpl.MenuClickListener menuClickListener;

    /**
     * 0x1: item replaced or all its fields changed; 0x2: field 57; 0x4: field 14; 0x8: full
     * refresh. The -1 start is overwritten by invalidateAll in the constructor.
     */
    private long dirtyFlags = -1L;

    public ActionItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 root layout, 1 subtitle, 2 title, 3 action button, 4 icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        super(bindingComponent, root, (ImageButton) bindings[3]
            , (ImageView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.actionButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setItem(FileItem item) {
        // Slot 0 matches the localFieldId case in onFieldChange; registering a new item drops the
        // observation of the previous one.
        updateRegistration(0, item);
        this.mItem = item;
        synchronized(this) {
        dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (40 == variableId) {
            setItem((FileItem) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
            return onChangeItem(fieldId);
        }
        return false;
    }
    /**
     * Field 57 dirties only the subtitle (mask 0xb) and field 14 only the title (mask 0xd); other
     * ids return false and schedule nothing.
     */
    private boolean onChangeItem(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 57) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
                return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
                return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and clearing under the lock means a change that lands while views are being
        // updated sets fresh bits for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        String entrySummary = null;
        FileItem item = mItem;
        String itemEntryPathGetBaseName = null;
        ActionItemBindingImpl.ItemClickListener actionButtonClickListener = null;
        ActionItemBindingImpl.MenuClickListener rootLayoutClickListener = null;

        // Each mask is a trigger plus 0x1 and 0x8: a field-14 change leaves 0x4, which passes 0xd
        // but not 0xb or 0x9, so only the title is recomputed.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xbL) != 0) {

                    if (item != null) {
                        // read item.entry.title
                        entrySummary = item.entry.title;
                    }
            }
            if ((dirtyFlags & 0x9L) != 0) {

                    // With a null item both listeners stay null, so the setOnClickListener calls
                    // below remove earlier listeners.
                    if (item != null) {
                        actionButtonClickListener = this.itemClickListener;
                        if (actionButtonClickListener == null) {
                            actionButtonClickListener = new ActionItemBindingImpl.ItemClickListener();
                            this.itemClickListener = actionButtonClickListener;
                        }
                        // Retargets the cached listener to the new item instead of allocating one.
                        actionButtonClickListener.value = item;
                        if (item == null) {
                            actionButtonClickListener = null;
                        }
                        rootLayoutClickListener = this.menuClickListener;
                        if (rootLayoutClickListener == null) {
                            rootLayoutClickListener = new ActionItemBindingImpl.MenuClickListener();
                            this.menuClickListener = rootLayoutClickListener;
                        }
                        rootLayoutClickListener.value = item;
                        if (item == null) {
                            rootLayoutClickListener = null;
                        }
                    }
            }
            if ((dirtyFlags & 0xdL) != 0) {

                    // read item.entry.path
                    if(item != null) {
                        // A null path leaves the title text null, which clears the title view.
                        org.tallafen.path.VfsPath path = item.entry.path;
                        if(path != null) {
                            itemEntryPathGetBaseName = path.buildPath();
                        }
                    }
            }
        }
        // Field 57 and 14 changes skip this, so listeners are rewired only on an item swap, a
        // whole-object change or a full refresh.
        if ((dirtyFlags & 9L) != 0) {

            this.actionButton.setOnClickListener(actionButtonClickListener);
            this.rootLayout.setOnClickListener(rootLayoutClickListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.titleView, itemEntryPathGetBaseName);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setText(this.subtitleView, entrySummary);
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public static final class ItemClickListener implements android.view.View.OnClickListener{
        FileItem value;
        @Override
        public void onClick(android.view.View arg0) {
            // value is set in executeBindings before the listener is attached to a view.
            this.value.showMenu(arg0);
        }
    }
    public static final class MenuClickListener implements android.view.View.OnClickListener{
        FileItem value;
        @Override
        public void onClick(android.view.View arg0) {
            FileItem item = this.value;
            if (item.listener != null) {
                item.listener.onOpen(item);
            }
        }
    }
}
