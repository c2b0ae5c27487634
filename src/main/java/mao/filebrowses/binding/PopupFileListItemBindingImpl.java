/*
 * Binds a tab-list row to its BrowserViewModel and to the ExplorerViewModel holding all entries.
 * The row shows the entry's root path and name, is checked when it is the current entry, and shows
 * the remove button only while more than one entry exists. Setters and observable callbacks set
 * bits in pendingDirtyFlags. executeBindings takes and clears them under the lock, re-registers
 * observers on the slots it reads and writes only the views whose masks intersect the bits. Clicks
 * go through two ClickPositionListener instances into onItemClick, which either removes the entry
 * and its saved state or selects it and closes the main popup.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.common.view.CheckableDividerRelativeLayout;
import mao.filebrowses.R;
import mao.filebrowses.db.FileStateRepositoryHolder;
import mao.filebrowses.db.model.FileState;
import mao.filebrowses.listeners.ClickPositionListener;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.MainActivity;
import mao.filebrowses.ui.browser.BrowserViewModel;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.ui.browser.DirectoryState;

public final class PopupFileListItemBindingImpl extends PopupFileListItemBinding implements ClickPositionListener.ItemClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 4 is the icon. mapBindings fills 5 slots, with the root layout at 0, sizeView at 1,
        // nameView at 2 and actionButton at 3, matching the casts in the constructor.
        sViewsWithIds.put(R.id.icon, 4);
    }

    private final View.OnClickListener removeClickListener;

    private final View.OnClickListener selectClickListener;

    private long pendingDirtyFlags = -1L;
    private final CheckableDividerRelativeLayout itemLayout;

    public PopupFileListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PopupFileListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ImageButton) bindings[3], (ImageView) bindings[4], (TextView) bindings[2], (TextView) bindings[1]);
        this.actionButton.setTag(null);
        this.itemLayout = (CheckableDividerRelativeLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.nameView.setTag(null);
        this.sizeView.setTag(null);
        setRootTag(root);
        // The 2 and 1 are the values onItemClick switches on: 2 is the remove action wired to the
        // button, 1 the select action wired to the whole row.
        this.removeClickListener = new ClickPositionListener(this, 2);
        this.selectClickListener = new ClickPositionListener(this, 1);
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
            // 0x20 is the initial-bind bit. Every mask in executeBindings() includes it, and it is
            // the only bit that installs the click listeners.
            pendingDirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots follow the updateRegistration calls in executeBindings() and setFileItem: 0 is
        // state.currentEntry, 1 the current entry object, 2 state.entries and 3 the row item,
        // setting bits 0x1, 0x2, 0x4 and 0x8.
        switch (localFieldId) {
            case 0 :
                return onChangeChooserItems(fieldId);
        case 1 :
            return onChangeChooserCurrentItem(fieldId);
        case 2 :
            return onChangeFileItem(fieldId);
        case 3 :
            return onChangeFileItemState(fieldId);
        }
        return false;
    }

    // Variable change
    @Override
    public final void setFileItem(BrowserViewModel item) {
        // Observing the item in slot 3 lets its property changes set 0x8, which refreshes both the
        // checked state and the texts.
        updateRegistration(3, item);
        this.fileItem = item;
        synchronized(this) {
            pendingDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    // Variable change
    @Override
    public final void setFileChooserState(ExplorerViewModel state) {
        // The state object itself is not observed; only the fields read from it in
        // executeBindings() are. Replacing it therefore needs this 0x10 bit to re-read them.
        this.fileChooserState = state;
        synchronized(this) {
            pendingDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (44 == variableId) {
            setFileItem((BrowserViewModel) variable);
            return true;
        } else if (9 == variableId) {
            setFileChooserState((ExplorerViewModel) variable);
            return true;
        }
        return false;
    }

    // State field change
    private boolean onChangeChooserItems(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                pendingDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeChooserCurrentItem(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                pendingDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeFileItem(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                pendingDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeFileItemState(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                pendingDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onItemClick(int position) {
        switch(position) {
            case 2: {

                ExplorerViewModel state = fileChooserState;
                BrowserViewModel item = fileItem;
                boolean fileChooserStateJavaLangObjectNull = (state) != null;
                if (fileChooserStateJavaLangObjectNull) {
                    // remove returns false when the item is not in the list, so a second click on
                    // the same row does nothing further.
                    if (state.entries.remove(item)) {
                        // The pager may keep its index, so no page change reports the tab it
                        // shows now.
                        state.currentEntry.set(state.entries.get(state.pageIndex.get()));
                        // Once the entry has left the list, its stored record is deleted by the
                        // saved state's entry id.
                        FileStateRepositoryHolder historyStore = state.historyStore;
                        FileState savedState = item.getSavedState();
                        historyStore.repository.deleteById(savedState.entryId);
                    }
                }
                break;
            }
            case 1: {

                ExplorerViewModel state = fileChooserState;
                BrowserViewModel item = fileItem;
                boolean fileChooserStateJavaLangObjectNull = (state) != null;
                if (fileChooserStateJavaLangObjectNull) {
                    // indexOf compares with equals. A result of -1 means the item is no longer in
                    // the list, and then neither the index nor the popup changes.
                    final int index = state.entries.indexOf(item);
                    if (index != -1) {
                        state.setCurrentIndex(index);

                        // The popup is dismissed only when the activity held in
                        // BaseActivity.currentActivity is a MainActivity and its popup is showing.
                        if (BaseActivity.currentActivity instanceof MainActivity) {
                            MainActivity activity = (MainActivity) BaseActivity.currentActivity;
                            if ((activity.popupWindow != null) && activity.popupWindow.isShowing()) {
                                activity.popupWindow.dismiss();
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = pendingDirtyFlags;
            pendingDirtyFlags = 0;
        }

        ExplorerViewModel state = fileChooserState;
        BrowserViewModel item = fileItem;
        int btnVisible = 0;
        String fileSize = null;
        DirectoryState dirState = null;
        boolean selected = false;
        String fileName = null;
        BrowserViewModel chooserCurrentItem = null;
        androidx.databinding.ObservableList<BrowserViewModel> chooserItemsList = null;
        int chooserItemsListSize = 0;
        androidx.databinding.ObservableField<BrowserViewModel> currentEntryField = null;
        boolean chooserItemsListSizeIntegerSize1 = false;
        if ((dirtyFlags & 0x3FL) != 0) {
            // Mask 0x3B is every low bit except 0x4. A changed current entry, a new state, a
            // changed row item or the initial bind re-reads the current entry and re-registers
            // slots 0 and 1.
            if ((dirtyFlags & 0x3BL) != 0) {
                if (state != null) {
                    currentEntryField = state.currentEntry;
                }
                updateRegistration(0, currentEntryField);
                if (currentEntryField != null) {
                    chooserCurrentItem = currentEntryField.get();
                }
                // Registering the current entry itself in slot 1 means its property changes also
                // recheck the row.
                updateRegistration(1, chooserCurrentItem);
            }

            if ((dirtyFlags & 0x34L) != 0) {
                if (state != null) {
                    chooserItemsList = state.entries;
                }
                updateRegistration(2, chooserItemsList);
                if (chooserItemsList != null) {
                    chooserItemsListSize = chooserItemsList.size();
                }
                // The remove button appears only with two or more entries. With one entry, or a
                // null state giving size 0, the button is GONE.
                chooserItemsListSizeIntegerSize1 = chooserItemsListSize > 1;
                if ((dirtyFlags & 0x34L) != 0) {
                    dirtyFlags |= (chooserItemsListSizeIntegerSize1) ? 0x80L : 0x40L;
                }
                btnVisible = chooserItemsListSizeIntegerSize1 ? View.VISIBLE : View.GONE;
            }
        }

        if ((dirtyFlags & 0x3BL) != 0) {
            // 0x28 is the row item bit or the initial bit. A null item, root state or root file
            // leaves both texts null.
            if ((dirtyFlags & 0x28L) != 0) {
                if (item != null) {
                    dirState = item.rootState;
                }

                org.tallafen.path.VfsPath file = null;
                if (dirState != null) {
                    file = dirState.root;
                }
                if (file != null) {
                    fileName = file.name;
                    fileSize = file.buildPath();
                }
            }
            // This is a reference comparison: the row is checked only when its item is the same
            // object as the current entry. With a null item and no current entry both are null,
            // and the row is checked.
            selected = (item == chooserCurrentItem);
        }

        if ((dirtyFlags & 0x20L) != 0) {
            this.actionButton.setOnClickListener(removeClickListener);
            this.itemLayout.setOnClickListener(selectClickListener);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            this.actionButton.setVisibility(btnVisible);
        }
        if ((dirtyFlags & 0x3BL) != 0) {
            this.itemLayout.setChecked(selected);
        }

        if ((dirtyFlags & 0x28L) != 0) {
            // nameView receives file.buildPath() and sizeView receives file.name. The values are
            // crossed relative to the view names.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, fileSize);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeView, fileName);
        }
    }

}
