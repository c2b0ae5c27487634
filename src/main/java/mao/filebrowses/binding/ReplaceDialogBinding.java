/*
 * Binds the search options of an EditorViewModel's state to four check boxes, in both directions.
 * setModel stores the model and marks bit 0x2. executeBindings then reads model.state, observes it
 * in slot 0, and decodes the option bits of its flags into each box's checked state and into the
 * POSIX box's visibility. When the user toggles a box, an inverse listener changes the flags on
 * the state and notifies a property id, whose dirty bit limits the next pass to the affected
 * boxes. The two labels are located but never bound.
 */
package mao.filebrowses.binding;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.R;

public final class ReplaceDialogBinding extends mao.filebrowses.binding.ReplaceOptionsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The two labels are found by id, so unlike the four boxes their tags are not cleared.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    private final android.widget.ScrollView root;
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.tv_replace_enable, 5);
        sViewsWithIds.put(R.id.tv_close, 6);
    }

    public ReplaceDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root_) {
        // Seven views: 0 root, 1 match case, 2 whole word (bit 2), 3 regex, 4 POSIX (bit 0x400000), 5 and 6 the
        // labels.
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 7, sIncludes, sViewsWithIds));
    }
    private ReplaceDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root_, java.lang.Object[] bindings) {
        super(bindingComponent, root_, (android.widget.CheckBox) bindings[1]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        this.matchCaseCheckBox.setTag(null);
        this.posixCheckBox.setTag(null);
        this.regexCheckBox.setTag(null);
        this.wholeWordCheckBox.setTag(null);
        this.root = (android.widget.ScrollView) bindings[0];
        this.root.setTag(null);
        setRootTag(root_);
        invalidateAll();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 holds the model's state, not the model itself.
        switch (localFieldId) {
            case 0 :
                return markDirtyForField(fieldId);
        }
        return false;
    }
    // Maps the changed property id of the editor state to its dirty bit
    private boolean markDirtyForField(int fieldId) {
        // Bits: 0x1 whole state, 0x2 model set, 0x4 match case, 0x8 whole word, 0x10 regex, 0x20
        // POSIX, 0x40 first pass. Every box's mask includes 0x1, 0x2 and 0x40, so a new model or a
        // notifyChange refreshes all four boxes.
        switch(fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 4: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 48: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 34: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 64: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setModel(mao.filebrowses.plugin.editor.state.EditorViewModel editorModel) {
        // The model itself is not observed; only its state, registered in executeBindings(), is.
        this.editorModel = editorModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Id 40 is also the only id setVariable accepts.
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (40 == variableId) {
            setModel((mao.filebrowses.plugin.editor.state.EditorViewModel) variable);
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
        int regexViewVisibilityMModel = 0;
        boolean modelStateOptionsMWHOLEWORDMASK = false;
        boolean modelStateRegexViewVisibility = false;
        boolean modelStateOptionsMPOSIXMASK = false;
        boolean modelStateOptionsMCASEMASK = false;
        mao.filebrowses.plugin.editor.state.EditorViewModel model = this.editorModel;
        mao.filebrowses.plugin.editor.state.EditorState modelState = null;

        // 0x7f covers every bit, so every pass re-reads model.state.
        if ((dirtyFlags & 0x7fL) != 0) {

                if (model != null) {
                    // read model.state
                    modelState = model.state;
                }

                // Registers whatever state the model holds now, so a state swapped on the model is
                // observed from this pass on. A null model or state leaves nothing observed.
                updateRegistration(0, modelState);


            if ((dirtyFlags & 0x47L) != 0) {
                // Option bits: 4 match case, 2 whole word, 0x200000 regex, 0x400000 POSIX (bare parentheses group).
                modelStateOptionsMCASEMASK = modelState != null && (modelState.flags & 4) == 4;
            }
            if ((dirtyFlags & 0x53L) != 0) {
                modelStateRegexViewVisibility = modelState != null && (modelState.flags & 0x200000) == 0x200000;
                dirtyFlags |= modelStateRegexViewVisibility ? 0x100L : 0x80L;
                // the POSIX box is only shown while the regex box is checked
                regexViewVisibilityMModel = (modelStateRegexViewVisibility) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x4bL) != 0) {
                modelStateOptionsMWHOLEWORDMASK = modelState != null && (modelState.flags & 2) == 2;
            }
            if ((dirtyFlags & 0x63L) != 0) {
                modelStateOptionsMPOSIXMASK = modelState != null && (modelState.flags & 0x400000) == 0x400000;
            }
        }
        if ((dirtyFlags & 0x47L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.matchCaseCheckBox, modelStateOptionsMCASEMASK);
        }
        // Only invalidateAll sets 0x40, so the listeners are attached once.
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.matchCaseCheckBox, null, matchCaseListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.posixCheckBox, null, posixListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.regexCheckBox, null, regexListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.wholeWordCheckBox, null, wholeWordListener);
        }
        if ((dirtyFlags & 0x63L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.posixCheckBox, modelStateOptionsMPOSIXMASK);
        }
        if ((dirtyFlags & 0x53L) != 0) {

            // The POSIX box is hidden (GONE, not INVISIBLE) while regex is off, freeing its
            // space.
            this.posixCheckBox.setVisibility(regexViewVisibilityMModel);
            // The regex box and the POSIX visibility share the 0x53 branch, so both follow the
            // regex bit together.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.regexCheckBox, modelStateRegexViewVisibility);
        }
        if ((dirtyFlags & 0x4bL) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.wholeWordCheckBox, modelStateOptionsMWHOLEWORDMASK);
        }
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x40 alone, which every branch tests.
                mDirtyFlags = 0x40L;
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
    // Listener Stub Implementations
    private androidx.databinding.InverseBindingListener matchCaseListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = matchCaseCheckBox.isChecked();
            mao.filebrowses.plugin.editor.state.EditorViewModel model = ReplaceDialogBinding.this.editorModel;
            if (model != null) {
                mao.filebrowses.plugin.editor.state.EditorState state = model.state;
                if (state != null) {
                    // Only bit 4 changes and the other bits are kept. Example: flags of 0x200000
                    // with the box checked become 0x200004, and id 4 then marks bit 0x4.
                    state.flags = checked ? state.flags | 4 : state.flags & ~4;
                    state.notifyPropertyChanged(4);
                }
            }
        }
    };

    private androidx.databinding.InverseBindingListener posixListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = posixCheckBox.isChecked();
            mao.filebrowses.plugin.editor.state.EditorViewModel model = ReplaceDialogBinding.this.editorModel;
            if (model != null) {
                mao.filebrowses.plugin.editor.state.EditorState state = model.state;
                if (state != null) {
                    // POSIX changes go through setPosix, which decides how the flags and
                    // notifications change.
                    state.setPosix(checked);
                }
            }
        }
    };

    private androidx.databinding.InverseBindingListener regexListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = regexCheckBox.isChecked();
            mao.filebrowses.plugin.editor.state.EditorViewModel model = ReplaceDialogBinding.this.editorModel;
            if (model != null) {
                mao.filebrowses.plugin.editor.state.EditorState state = model.state;
                if (state != null) {
                    if (checked) {
                        // Setting regex leaves the POSIX bit as it was, and the POSIX box becomes
                        // visible again on the next pass.
                        state.flags |= 0x200000;
                    } else {
                        state.flags &= ~0x200000;
                        // Turning regex off also clears POSIX, so the hidden box never keeps
                        // a stale checked state.
                        state.setPosix(false);
                    }
                    // Notifies id 34, the regex bit 0x10, which also updates the POSIX box
                    // visibility.
                    state.notifyPropertyChanged(34);
                }
            }
        }
    };

    private androidx.databinding.InverseBindingListener wholeWordListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = wholeWordCheckBox.isChecked();
            mao.filebrowses.plugin.editor.state.EditorViewModel model = ReplaceDialogBinding.this.editorModel;
            if (model != null) {
                mao.filebrowses.plugin.editor.state.EditorState state = model.state;
                if (state != null) {
                    // Only bit 2 changes and the other bits are kept.
                    state.flags = checked ? state.flags | 2 : state.flags & ~2;
                    // Notifies id 48, the whole word bit 0x8.
                    state.notifyPropertyChanged(48);
                }
            }
        }
    };

}
