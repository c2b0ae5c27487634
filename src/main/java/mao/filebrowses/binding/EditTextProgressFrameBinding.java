/*
 * Shows the progress bar, spinning indeterminately, while the bound TextDocument is busy, and
 * hides it otherwise. setEditorItem observes the document in slot 0. Any property change the
 * document reports marks a dirty bit, and executeBindings reads busy again. The edit text is only
 * located, never bound.
 */
package mao.filebrowses.binding;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.R;

public final class EditTextProgressFrameBinding extends mao.filebrowses.binding.EditTextProgressBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The edit text is found by its id rather than by a binding tag and lands in slot 2, so its
     * tag is left alone below.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    private final android.widget.FrameLayout root;
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.edit_text, 2);
    }

    public EditTextProgressFrameBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root_) {
        // Three slots: 0 is the root frame, 1 the progress bar and 2 the edit text.
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 3, sIncludes, sViewsWithIds));
    }
    private EditTextProgressFrameBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root_, java.lang.Object[] bindings) {
        super(bindingComponent, root_, (renrovik.commons.text.EditText) bindings[2]
            , (android.widget.ProgressBar) bindings[1]
            );
        this.root = (android.widget.FrameLayout) bindings[0];
        this.root.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root_);
        invalidateAll();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the document, and changes reported for other slots are ignored.
                return markDirtyForField(fieldId);
        }
        return false;
    }
    // Maps the changed property id of the editor item to its dirty bit
    private boolean markDirtyForField(int fieldId) {
        // Id 0, from notifyChange, sets 0x1 and id 1 sets 0x2. Both lead to the same busy read,
        // since the mask is 0x7.
        switch(fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 1: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setEditorItem(mao.filebrowses.plugin.editor.state.TextDocument editorItem) {
        updateRegistration(0, editorItem);
        this.editorItem = editorItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Variable id 40 is the one setVariable accepts.
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (40 == variableId) {
            setEditorItem((mao.filebrowses.plugin.editor.state.TextDocument) variable);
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
        int intVisibilityProgressBar = 0;
        boolean editorItemBusy = false;
        mao.filebrowses.plugin.editor.state.TextDocument editorItem = this.editorItem;

        // 0x7 covers both document bits and the first-pass bit 0x4, so any pending change re-reads
        // busy.
        if ((dirtyFlags & 0x7L) != 0) {


                // A null document reads as not busy, which hides the bar.
                if (editorItem != null) {
                    // read editorItem.busy
                    editorItemBusy = editorItem.busy;
                }
                // read editorItem.busy ? visible : gone
                intVisibilityProgressBar = (editorItemBusy) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.progressBar.setVisibility(intVisibilityProgressBar);
            // Indeterminate mode follows busy, so the bar is not animated while hidden.
            this.progressBar.setIndeterminate(editorItemBusy);
        }
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // The first pass needs only 0x4, which the mask includes.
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
}
