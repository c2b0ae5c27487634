package mao.filebrowses.binding;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.R;

/**
 * Binds the option bits of the editor state to four check boxes, in both directions.
 */
public final class ReplaceDialogBinding extends mao.filebrowses.binding.ReplaceOptionsBinding {
    private static final ViewDataBinding.b_2 sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    private final android.widget.ScrollView root;
    private long mDirtyFlags = -1L;

    static {
        // These labels carry no bound values; they are only looked up by id as indices 5 and 6.
        sViewsWithIds.put(R.id.tv_replace_enable, 5);
        sViewsWithIds.put(R.id.tv_close, 6);
    }

    public ReplaceDialogBinding(androidx.databinding.f bindingComponent, android.view.View root_) {
        // Seven views: 0 root, 1 match case, 2 wrap around, 3 regex, 4 whole word, 5 and 6 the
        // labels.
        this(bindingComponent, root_, a(bindingComponent, root_, 7, sIncludes, sViewsWithIds));
    }
    private ReplaceDialogBinding(androidx.databinding.f bindingComponent, android.view.View root_, java.lang.Object[] bindings) {
        super(bindingComponent, root_, (android.widget.CheckBox) bindings[1]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        this.matchCaseCheckBox.setTag(null);
        this.wholeWordCheckBox.setTag(null);
        this.regexCheckBox.setTag(null);
        this.wrapAroundCheckBox.setTag(null);
        this.root = (android.widget.ScrollView) bindings[0];
        this.root.setTag(null);
        a(root_);
        d();
    }

    @Override
    public final boolean a(int localFieldId, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return markDirtyForField(fieldId);
        }
        return false;
    }
    // Maps the changed property id of the editor state to its dirty bit
    private boolean markDirtyForField(int fieldId) {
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
        // The model itself is not observed; only its state, registered in c(), is.
        this.editorModel = editorModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        a(40);
        super.f();
    }

    @Override
    public final void c() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int regexViewVisibilityMModel = 0;
        boolean modelStateOptionsMWRAPMASK = false;
        boolean modelStateRegexViewVisibility = false;
        boolean modelStateOptionsMWHOLEWORDMASK = false;
        boolean modelStateOptionsMCASEMASK = false;
        mao.filebrowses.plugin.editor.state.EditorViewModel model = this.editorModel;
        mao.filebrowses.plugin.editor.state.EditorState modelState = null;

        if ((dirtyFlags & 0x7fL) != 0) {

                // The state is read from the model each pass, so replacing model.state takes
                // effect only on a new pass.
                if (model != null) {
                    // read model.state
                    modelState = model.state;
                }

                // Re-registers observation on every pass so a replaced state object is watched
                // instead of the old one; null stops observing.
                a(0, modelState);


            if ((dirtyFlags & 0x47L) != 0) {
                // Option bits: 4 match case, 2 wrap around, 0x200000 regex, 0x400000 whole word.
                modelStateOptionsMCASEMASK = modelState != null && (modelState.options & 4) == 4;
            }
            if ((dirtyFlags & 0x53L) != 0) {
                modelStateRegexViewVisibility = modelState != null && (modelState.options & 0x200000) == 0x200000;
                // These high bits sit above the 0x7f mask and are set only in the local copy, so
                // nothing reads them.
                dirtyFlags |= modelStateRegexViewVisibility ? 0x100L : 0x80L;
                // the whole word box is only shown while the regex box is checked
                regexViewVisibilityMModel = (modelStateRegexViewVisibility) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x4bL) != 0) {
                modelStateOptionsMWRAPMASK = modelState != null && (modelState.options & 2) == 2;
            }
            if ((dirtyFlags & 0x63L) != 0) {
                modelStateOptionsMWHOLEWORDMASK = modelState != null && (modelState.options & 0x400000) == 0x400000;
            }
        }
        if ((dirtyFlags & 0x47L) != 0) {

            androidx.databinding.a.b_2.a(this.matchCaseCheckBox, modelStateOptionsMCASEMASK);
        }
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.a.b_2.a(this.matchCaseCheckBox, matchCaseListener);
            androidx.databinding.a.b_2.a(this.wholeWordCheckBox, wholeWordListener);
            androidx.databinding.a.b_2.a(this.regexCheckBox, regexListener);
            androidx.databinding.a.b_2.a(this.wrapAroundCheckBox, wrapAroundListener);
        }
        if ((dirtyFlags & 0x63L) != 0) {

            androidx.databinding.a.b_2.a(this.wholeWordCheckBox, modelStateOptionsMWHOLEWORDMASK);
        }
        if ((dirtyFlags & 0x53L) != 0) {

            // The whole word box is hidden (GONE, not INVISIBLE) while regex is off, freeing its
            // space.
            this.wholeWordCheckBox.setVisibility(regexViewVisibilityMModel);
            androidx.databinding.a.b_2.a(this.regexCheckBox, modelStateRegexViewVisibility);
        }
        if ((dirtyFlags & 0x4bL) != 0) {

            androidx.databinding.a.b_2.a(this.wrapAroundCheckBox, modelStateOptionsMWRAPMASK);
        }
    }
    @Override
    public final void d() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        f();
    }

    @Override
    public final boolean e() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    // Listener Stub Implementations
    private androidx.databinding.h matchCaseListener = new androidx.databinding.h() {
        @Override
        public final void a() {
            boolean checked = matchCaseCheckBox.isChecked();
            mao.filebrowses.plugin.editor.state.EditorViewModel model = ReplaceDialogBinding.this.editorModel;
            if (model != null) {
                mao.filebrowses.plugin.editor.state.EditorState state = model.state;
                if (state != null) {
                    // Toggles only bit 4, leaving the other option bits as they were.
                    state.options = checked ? state.options | 4 : state.options & ~4;
                    // Notifies id 4, which maps to dirty bit 0x4 and refreshes the match case box.
                    state.a(4);
                }
            }
        }
    };

    private androidx.databinding.h wholeWordListener = new androidx.databinding.h() {
        @Override
        public final void a() {
            boolean checked = wholeWordCheckBox.isChecked();
            mao.filebrowses.plugin.editor.state.EditorViewModel model = ReplaceDialogBinding.this.editorModel;
            if (model != null) {
                mao.filebrowses.plugin.editor.state.EditorState state = model.state;
                if (state != null) {
                    state.setWholeWord(checked);
                }
            }
        }
    };

    private androidx.databinding.h regexListener = new androidx.databinding.h() {
        @Override
        public final void a() {
            boolean checked = regexCheckBox.isChecked();
            mao.filebrowses.plugin.editor.state.EditorViewModel model = ReplaceDialogBinding.this.editorModel;
            if (model != null) {
                mao.filebrowses.plugin.editor.state.EditorState state = model.state;
                if (state != null) {
                    if (checked) {
                        state.options |= 0x200000;
                    } else {
                        state.options &= ~0x200000;
                        // Turning regex off also clears whole word, so the hidden box never keeps
                        // a stale checked state.
                        state.setWholeWord(false);
                    }
                    // Notifies id 34, the regex bit 0x10, which also updates whole word
                    // visibility.
                    state.a(34);
                }
            }
        }
    };

    private androidx.databinding.h wrapAroundListener = new androidx.databinding.h() {
        @Override
        public final void a() {
            boolean checked = wrapAroundCheckBox.isChecked();
            mao.filebrowses.plugin.editor.state.EditorViewModel model = ReplaceDialogBinding.this.editorModel;
            if (model != null) {
                mao.filebrowses.plugin.editor.state.EditorState state = model.state;
                if (state != null) {
                    state.options = checked ? state.options | 2 : state.options & ~2;
                    // Notifies id 48, the wrap bit 0x8.
                    state.a(48);
                }
            }
        }
    };

}
