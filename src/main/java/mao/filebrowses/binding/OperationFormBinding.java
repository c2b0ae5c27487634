/*
 * Binds a RenameSettings model both ways to a rename form. The regex check box and three text
 * inputs show the model's useRegex, namePattern, replacement and searchText, and user edits flow
 * back through four InverseBindingListeners. Model changes arrive in onFieldChange as property ids
 * and become dirty bits, and executeBindings then rewrites only the affected inputs. Each inverse
 * listener writes and notifies only when the view's value differs from the model, so the rebind
 * caused by its own notification finds nothing new and the round trip ends.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import mao.filebrowses.R;
import mao.filebrowses.operations.rename.RenameSettings;

/**
 * Two-way form for RenameSettings. Bits: 0x1 model, 0x2 namePattern, 0x4 searchText, 0x8 useRegex,
 * 0x10 replacement, 0x20 full refresh.
 */
public final class OperationFormBinding extends FormBindingBase  {

    /**
     * Puts views found by layout id into binding slots 5 to 9, after the tagged views in slots 0
     * to 4, so mapBindings fills all ten slots.
     */
    private static final SparseIntArray sViewsWithIds;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tl_format, 5);
        sViewsWithIds.put(R.id.gl_format_helper, 6);
        sViewsWithIds.put(R.id.ll_search, 7);
        sViewsWithIds.put(R.id.tl_search, 8);
        sViewsWithIds.put(R.id.tl_replace, 9);
    }
    private long mDirtyFlags = -1;
    private final ScrollView scrollView;

    public OperationFormBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private OperationFormBinding(DataBindingComponent bindingComponent, View root, Object [] bindings) {
        // Slot 3 is the check box, 1 the name input, 4 the format input, 2 the replace input and 0
        // the scroll view; slots 5 to 9 come from sViewsWithIds.
        super(bindingComponent, root, 
            ((CheckBox) bindings[3]),
            ((TextInputEditText) bindings[1]),
            ((TextInputEditText) bindings[4]),
            ((TextInputEditText) bindings[2]),
            ((GridLayout) bindings[6]),
            ((LinearLayout) bindings[7]),
            ((TextInputLayout) bindings[5]),
            ((TextInputLayout) bindings[9]),
            ((TextInputLayout) bindings[8])
        );

        this.checkBox.setTag(null);
        this.nameInput.setTag(null);
        this.formatInput.setTag(null);
        this.replaceInput.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);

        setRootTag(root);
        invalidateAll();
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
    public final void invalidateAll() {
        synchronized(this) {
                // 0x20 is the full-refresh bit in every mask and also the only bit that attaches
                // the input listeners. The listeners are therefore set up on the constructor's
                // pass and on any later invalidateAll call.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }
    @Override
    public final void setFormModel(RenameSettings formModel) {
        // Registering the model in slot 0 makes its property notifications come back through
        // onFieldChange.
        updateRegistration(0, formModel);
        this.formModel = formModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 40 is the variable id that setVariable accepts.
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (40 == variableId) {
            setFormModel((RenameSettings) variable);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return setDirtyFlag(fieldId);
        }
        return false;
    }
    /**
     * The ids match the notifications sent by the inverse listeners: 31 namePattern (0x2), 61
     * searchText (0x4), 37 useRegex (0x8) and 7 replacement (0x10); 0 marks the whole model (0x1).
     * Other ids return false.
     */
    private boolean setDirtyFlag(int fieldId) {
            if (fieldId == 0) {
                synchronized(this) {
                    mDirtyFlags |= 0x1;
                }
                return true;
            }
            if (fieldId == 31) {
                synchronized(this) {
                    mDirtyFlags |= 0x2;
                }
                return true;
            }
            if (fieldId == 61) {
                synchronized(this) {
                    mDirtyFlags |= 0x4;
                }
                return true;
            }
            if (fieldId == 37) {
                synchronized(this) {
                    mDirtyFlags |= 0x8;
                }
                return true;
            }
            if (fieldId == 7) {
                synchronized(this) {
                    mDirtyFlags |= 0x10;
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
        CharSequence formModelReplacement = null;
        CharSequence formModelSearchText = null;
        CharSequence formModelNamePattern = null;
        boolean formModelUseRegex = false;
        RenameSettings formModel = this.formModel;

        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {


                    // The replacement comes from getReplacement(), the replacement field's own
                    // text, so a rebind after the listener fires leaves the typed text as it is.
                    if (formModel != null) {
                        // read formModel.getReplacement()
                        formModelReplacement = formModel.getReplacement();
                    }
            }
            // 0x29 is model, useRegex or full refresh; a null model leaves the box unchecked.
            if ((dirtyFlags & 0x29L) != 0) {


                    if (formModel != null) {
                        // read formModel.useRegex
                        formModelUseRegex = formModel.useRegex;
                    }
            }
            // 0x23 is model, namePattern or full refresh; a null model leaves the value null.
            if ((dirtyFlags & 0x23L) != 0) {


                    if (formModel != null) {
                        // read formModel.namePattern
                        formModelNamePattern = formModel.namePattern;
                    }
            }
            if ((dirtyFlags & 0x25L) != 0) {


                    if (formModel != null) {
                        // read formModel.searchText
                        formModelSearchText = formModel.searchText;
                    }
            }
        }
        // Example: ticking the box runs checkBoxListener, which sets useRegex and notifies 37.
        // That sets 0x8, which reaches only 0x29, so the pass sets the box to the state it already
        // has and no text input is touched.
        if ((dirtyFlags & 0x29L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.checkBox, formModelUseRegex);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Attached only on a full-refresh pass; between such passes the same listeners stay on
            // the same views.
            CompoundButtonBindingAdapter.setListeners(this.checkBox, null, checkBoxListener);
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, nameListener);
            TextViewBindingAdapter.setTextWatcher(this.formatInput, null, null, null, formatListener);
            TextViewBindingAdapter.setTextWatcher(this.replaceInput, null, null, null, replaceListener);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            TextViewBindingAdapter.setText(this.nameInput, formModelNamePattern);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // The format input shows the replacement and the replace input shows searchText. This
            // matches formatListener and replaceListener, which write back to those same model
            // fields.
            TextViewBindingAdapter.setText(this.formatInput, formModelReplacement);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.replaceInput, formModelSearchText);
        }
    }
    private InverseBindingListener checkBoxListener = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of formModel.useRegex
            boolean callbackArg_0 = checkBox.isChecked();
            RenameSettings formModel = OperationFormBinding.this.formModel;
            // The equality check ends the loop: the rebind triggered by notify 37 sets the same
            // checked state, and this listener then sees no difference.
            if (formModel != null && callbackArg_0 != formModel.useRegex) {
                formModel.useRegex = callbackArg_0;
                formModel.notifyPropertyChanged(37);
            }
        }
    };
    private InverseBindingListener formatListener = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of formModel.replacement
            String callbackArg_0 = TextViewBindingAdapter.getTextString(formatInput);
            RenameSettings formModel = OperationFormBinding.this.formModel;
            // Null text is ignored, and an unchanged value writes and notifies nothing. This
            // writes the replacement field directly while the forward pass reads getReplacement();
            // notify id 7 sets bit 0x10.
            if (formModel != null && callbackArg_0 != null && !callbackArg_0.equals(formModel.replacement)) {
                formModel.replacement = callbackArg_0;
                formModel.notifyPropertyChanged(7);
            }
        }
    };
    private InverseBindingListener nameListener = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of formModel.namePattern
            String callbackArg_0 = TextViewBindingAdapter.getTextString(nameInput);
            RenameSettings formModel = OperationFormBinding.this.formModel;
            // Example: typing "ab" into the name input sets namePattern to "ab" and notifies 31,
            // bit 0x2. The resulting pass writes "ab" back to the same input, and the next call
            // here finds it equal to namePattern and stops.
            if (formModel != null && callbackArg_0 != null && !callbackArg_0.equals(formModel.namePattern)) {
                formModel.namePattern = callbackArg_0;
                formModel.notifyPropertyChanged(31);
            }
        }
    };
    private InverseBindingListener replaceListener = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of formModel.searchText
            String callbackArg_0 = TextViewBindingAdapter.getTextString(replaceInput);
            RenameSettings formModel = OperationFormBinding.this.formModel;
            // Writes the replace input's text into searchText and notifies 61, bit 0x4, which
            // redraws only the replace input.
            if (formModel != null && callbackArg_0 != null && !callbackArg_0.equals(formModel.searchText)) {
                formModel.searchText = callbackArg_0;
                formModel.notifyPropertyChanged(61);
            }
        }
    };
}
