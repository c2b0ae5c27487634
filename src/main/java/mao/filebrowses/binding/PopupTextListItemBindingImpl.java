/*
 * Binds one TextDocument and an EditorViewModel to a tab row in a popup list. The document is
 * observed in slot 0 and supplies the title and the checked state. The view model is stored but
 * not observed and is used only on clicks. Both click listeners are ClickPositionListeners built
 * with this binding and a code, 1 for the row and 2 for the close button, matching the cases of
 * onItemClick. onItemClick selects or closes the tab and then dismisses the editor's popups.
 */
package mao.filebrowses.binding;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.plugin.editor.TextEditorActivity;

/**
 * Binds one editor tab row: the row toggles to the tab, the close button closes it, and the
 * checked state follows the document's selected flag.
 */
public final class PopupTextListItemBindingImpl extends PopupTextListItemBinding implements mao.filebrowses.listeners.ClickPositionListener.ItemClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private final mao.common.view.CheckableRelativeLayout rootContainer;
    private final android.view.View.OnClickListener closeClickListener;
    private final android.view.View.OnClickListener toggleClickListener;
    /**
     * Starts as all ones so the first pass updates every view; invalidateAll() then narrows it to
     * the listener bit 0x10.
     */
    private long mDirtyFlags = -1;

    public PopupTextListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // Three slots: 0 is the row container, 1 the title and 2 the close button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PopupTextListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, java.lang.Object[] bindings) {
        super(bindingComponent, root, (android.widget.ImageButton) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.closeButton.setTag(null);
        this.rootContainer = (mao.common.view.CheckableRelativeLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // Created once here and attached on the first pass, so they live as long as the binding.
        this.closeClickListener = new mao.filebrowses.listeners.ClickPositionListener(this, 2);
        this.toggleClickListener = new mao.filebrowses.listeners.ClickPositionListener(this, 1);
        invalidateAll();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the document; the view model has no slot.
                return markDirtyForField(fieldId);
        }
        return false;
    }
    // Maps the changed property id of the editor state to its dirty bit
    private boolean markDirtyForField(int fieldId) {
        // Id 0 comes from notifyChange and refreshes both title and checked state through 0x1. Id
        // 62 refreshes only the checked state, and id 39 only the title.
        switch(fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 62: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 39: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setEditorFile(mao.filebrowses.plugin.editor.state.EditorViewModel editorFile) {
        // There is no updateRegistration here, so changes inside the view model never rebind this
        // row.
        this.editorFile = editorFile;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Id 9 is the view model's variable id in setVariable.
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setEditorState(mao.filebrowses.plugin.editor.state.TextDocument editorState) {
        // The document replaces any earlier one in slot 0.
        updateRegistration(0, editorState);
        this.editorState = editorState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Id 78 is the document's variable id in setVariable.
        notifyPropertyChanged(78);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (9 == variableId) {
            setEditorFile((mao.filebrowses.plugin.editor.state.EditorViewModel) variable);
            return true;
        } else if (78 == variableId) {
            setEditorState((mao.filebrowses.plugin.editor.state.TextDocument) variable);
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
        boolean selectedEditorState = false;
        java.lang.String displayNameEditorState = null;
        mao.filebrowses.plugin.editor.state.TextDocument editorState = this.editorState;

        // 0x1d joins document (0x1), selected (0x4), displayName (0x8) and the initial pass
        // (0x10); the view-model bit 0x2 alone triggers no view update.
        if ((dirtyFlags & 0x1dL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                // A null document leaves the title null and the row unchecked.
                if (editorState != null) {
                    // read editorState.displayName
                    displayNameEditorState = editorState.getDisplayName();
                }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                if (editorState != null) {
                    // read editorState.selected
                    selectedEditorState = editorState.selected;
                }
            }
        }
        // Only invalidateAll sets 0x10, so the listeners are set once.
        if ((dirtyFlags & 0x10L) != 0) {

            this.closeButton.setOnClickListener(closeClickListener);
            this.rootContainer.setOnClickListener(toggleClickListener);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.rootContainer.setChecked(selectedEditorState);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, displayNameEditorState);
        }
    }
    @Override
    public void onItemClick(int position) {
        // The codes match the ones given to the listeners in the constructor; any other code does
        // nothing.
        switch(position) {
            case 1: {
                mao.filebrowses.plugin.editor.state.EditorViewModel editorFile = this.editorFile;
                mao.filebrowses.plugin.editor.state.TextDocument editorState = this.editorState;

                boolean editorFileNotNull = (editorFile) != null;
                // Without a view model the click is ignored and the popups stay open.
                if (editorFileNotNull) {
                    int index = editorFile.indexOfPath(editorState.file);
                    // -1 means the file is not among the open tabs, so the selection is left
                    // unchanged. Example: a path found at index 2 selects tab 2.
                    if (index != -1)
                        editorFile.selectedIndex.set(index);

                    // Popups are dismissed only when the current activity is the text editor.
                    if (mao.filebrowses.ui.BaseActivity.currentActivity instanceof TextEditorActivity)
                        ((mao.filebrowses.plugin.editor.TextEditorActivity) mao.filebrowses.ui.BaseActivity.currentActivity).dismissPopups();
                }
                break;
            }
            case 2: {
                mao.filebrowses.plugin.editor.state.EditorViewModel editorFile = this.editorFile;
                mao.filebrowses.plugin.editor.state.TextDocument editorState = this.editorState;

                boolean editorFileNotNull = (editorFile) != null;
                if (editorFileNotNull) {
                    // The tab is closed by the document's file, and then the popups are dismissed
                    // as they are for selection.
                    editorFile.closeTab(editorState.file);

                    if (mao.filebrowses.ui.BaseActivity.currentActivity instanceof TextEditorActivity)
                        ((mao.filebrowses.plugin.editor.TextEditorActivity) mao.filebrowses.ui.BaseActivity.currentActivity).dismissPopups();
                }
                break;
            }
        }
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Sets only the first-pass bit, which is enough because every branch tests it.
                mDirtyFlags = 0x10L;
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
