/*
 * Binds a FileEntry to a checkable list row: the summary as title, the path as subtitle, the
 * selection as the row's checked state, and an icon loaded by FileIconLoader. Taps on the row and
 * the icon go through three reusable listener objects that forward to the entry's own listener.
 * Setting the item, or a property change on it, ORs bits into mDirtyFlags and requests a rebind.
 * executeBindings takes and clears the bits and updates only the views they reach. The bits are
 * 0x1 item, 0x2 selected, 0x4 path, 0x8 summary and 0x10 full refresh.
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
import mao.filebrowses.ui.browser.FileEntry;
import mao.filebrowses.util.FileIconLoader;

public final class ItemCheckableBinding extends ItemBindingBase {

    // views
    private final CheckableDividerRelativeLayout root;
    // variables
    private ItemCheckableBinding.ItemClickListener clickListener;
    /**
     * The listener objects are kept across rebinds, so a reused row keeps one instance of each and
     * only retargets its value.
     */
    private ItemCheckableBinding.ItemLongClickListener longClickListener;
    private ItemCheckableBinding.CheckClickListener checkClickListener;

    /**
     * All bits are set until the constructor's invalidateAll narrows them to the full-refresh bit
     * 16 (0x10).
     */
    private long mDirtyFlags = -1;

    public ItemCheckableBinding(DataBindingComponent bindingComponent, View root) {
        // Maps four views: slot 0 is the root layout, 1 the icon, 2 the subtitle and 3 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ItemCheckableBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((ImageView) bindings[1]), ((TextView) bindings[3]), ((TextView) bindings[2]));
        this.icon.setTag(null);
        this.root = (CheckableDividerRelativeLayout) bindings[0];
        this.root.setTag(null);
        this.title.setTag(null);
        this.subtitle.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public final void setFileItemModel(FileEntry fileItem) {
        // Registering slot 0 makes property changes on the entry arrive in onFieldChange, and
        // passing a new entry moves that registration to it.
        updateRegistration(0, fileItem);
        this.file = fileItem;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        // 11 is the variable id that setVariable accepts.
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (11 == variableId) {
            setFileItemModel((FileEntry) variable);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return setDirtyFlag(fieldId);
        }
        return false;
    }

    /**
     * Property ids map to bits: 0 is the whole entry (0x1), 21 selected (0x2), 39 path (0x4) and
     * 55 summary (0x8), judged by the masks that read each field. Other ids return false and cause
     * no rebind.
     */
    private boolean setDirtyFlag(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        }
        if (fieldId == 21) {
            synchronized (this) {
                mDirtyFlags |= 0x2;
            }
            return true;
        }
        if (fieldId == 39) {
            synchronized (this) {
                mDirtyFlags |= 0x4;
            }
            return true;
        }
        if (fieldId == 55) {
            synchronized (this) {
                mDirtyFlags |= 0x8;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String fileItemPath = null;
        boolean fileItemSelected = false;
        ItemCheckableBinding.ItemClickListener clickListenerFileItem = null;
        ItemCheckableBinding.ItemLongClickListener longClickListenerFileItem = null;
        ItemCheckableBinding.CheckClickListener checkClickListenerFileItem = null;
        FileEntry fileItem = this.file;
        String fileItemSummary = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x15L) != 0) {
                if (fileItem != null) {
                    // read fileItem.path
                    fileItemPath = fileItem.path;
                }
            }
            // Listeners are rebuilt only for an item change or a full refresh (0x11). With a null
            // entry they stay null, so the views below get null listeners and any earlier ones are
            // cleared.
            if ((dirtyFlags & 0x11L) != 0) {
                if (fileItem != null) {
                    // reuse the listeners, pointing them at the current item
                    clickListenerFileItem = this.clickListener;
                    if (clickListenerFileItem == null) {
                        clickListenerFileItem = new ItemClickListener();
                        this.clickListener = clickListenerFileItem;
                    }
                    // Retargeting the shared listener is what lets a reused row call back with its
                    // current entry.
                    clickListenerFileItem.value = fileItem;
                    longClickListenerFileItem = this.longClickListener;
                    if (longClickListenerFileItem == null) {
                        longClickListenerFileItem = new ItemLongClickListener();
                        this.longClickListener = longClickListenerFileItem;
                    }
                    longClickListenerFileItem.value = fileItem;
                    checkClickListenerFileItem = this.checkClickListener;
                    if (checkClickListenerFileItem == null) {
                        checkClickListenerFileItem = new CheckClickListener();
                        this.checkClickListener = checkClickListenerFileItem;
                    }
                    checkClickListenerFileItem.value = fileItem;
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {


                if (fileItem != null) {
                    // read fileItem.summary
                    fileItemSummary = fileItem.summary;
                }
            }
            // A null entry leaves selected false, so the row shows as unchecked.
            if ((dirtyFlags & 0x13L) != 0) {


                if (fileItem != null) {
                    // read fileItem.selected
                    fileItemSelected = fileItem.selected;
                }
            }
        }
        // The icon is reloaded only when the entry itself changes or on a full refresh, not on
        // selection, path or summary changes. With a null entry the old image stays.
        if ((dirtyFlags & 0x11L) != 0) {
            // Tapping the icon calls onRangeSelect, while tapping the row calls onClick; a long
            // press on either calls onLongClick.
            this.icon.setOnClickListener(checkClickListenerFileItem);
            this.icon.setOnLongClickListener(longClickListenerFileItem);
            if (fileItem != null) {
                FileIconLoader.loadFileIcon(this.icon, fileItem.file, fileItem.directory);
            }
            this.root.setOnClickListener(clickListenerFileItem);
            this.root.setOnLongClickListener(longClickListenerFileItem);
        }
        // Example: toggling the selection notifies id 21 and sets 0x2. 0x2 reaches only mask 0x13,
        // so only the checked state is redrawn.
        if ((dirtyFlags & 0x13L) != 0) {
            this.root.setChecked(fileItemSelected);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.title, fileItemSummary);
        }
        if ((dirtyFlags & 0x15) != 0) {
            TextViewBindingAdapter.setText(this.subtitle, fileItemPath);
        }
    }

    // Listener Stub Implementations
    public static final class ItemClickListener implements View.OnClickListener {

        FileEntry value;

        @Override
        public final void onClick(View view) {
            FileEntry fileItem = this.value;
            // This listener reaches a view only after value has been set to a non-null entry. An
            // entry without a listener ignores the tap.
            if (fileItem.listener != null) {
                fileItem.listener.onClick(fileItem);
            }
        }
    }

    public static final class ItemLongClickListener implements View.OnLongClickListener {

        FileEntry value;

        @Override
        public final boolean onLongClick(View view) {
            FileEntry fileItem = this.value;
            if (fileItem.listener != null) {
                fileItem.listener.onLongClick(fileItem);
            }
            // Returns true even when the entry has no listener, so the long press is consumed and
            // no click follows it.
            return true;
        }
    }

    public static final class CheckClickListener implements View.OnClickListener {

        FileEntry value;

        @Override
        public final void onClick(View view) {
            FileEntry fileItem = this.value;
            if (fileItem.listener != null) {
                fileItem.listener.onRangeSelect(fileItem);
            }
        }
    }

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

}
