/*
 * Binds a CharsetSettings object to the password dialog in both directions. setState registers the
 * object in slot 0, and its change events and invalidateAll set bits in mDirtyFlags.
 * executeBindings maps each bit to the views that depend on it, so a charset change rewrites only
 * the charset view. The two InverseBindingListener fields carry edits from the views back to the
 * object, and the notifications they send return through onFieldChange as the same bits.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputEditText;

import mao.filebrowses.R;
import mao.filebrowses.ui.browser.CharsetSettings;

/**
 * Binds the password dialog: the password field mirrors state.password, the second value view mirrors
 * state.charset, and the first and third show settings flags as Yes or No.
 */
public final class PasswordDialogBinding extends PasswordDialogBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The four row layouts have ids but no expressions, and they land in slots 5 to 8 of the
     * bindings array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // Writes text typed into the password field back to state.password
    private InverseBindingListener passwordFieldandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public final void onChange() {
            String text = TextViewBindingAdapter.getTextString(PasswordDialogBinding.this.passwordField);
            CharsetSettings state = PasswordDialogBinding.this.state;
            // The equality check stops a loop. Setting the text from the model fires this watcher,
            // and without the check the same value would be written back and notified again,
            // causing another rebind.
            if (state != null && !text.equals(state.password)) {
                state.password = text;
                // 65 is the password id that onStateChanged turns into bit 0x4.
                state.notifyPropertyChanged(65);
            }
        }
    };
    // Writes text of the second value view back to state.charset
    private InverseBindingListener valueSecondandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public final void onChange() {
            String text = TextViewBindingAdapter.getTextString(PasswordDialogBinding.this.valueSecond);
            CharsetSettings state = PasswordDialogBinding.this.state;
            if (state != null && !text.equals(state.charset)) {
                state.charset = text;
                // 49 is the charset id that onStateChanged turns into bit 0x2.
                state.notifyPropertyChanged(49);
            }
        }
    };
    /**
     * -1 marks everything dirty until the constructor's invalidateAll replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;
    private final RelativeLayout root;

    static {
        sViewsWithIds.put(R.id.ll_charset, 5);
        sViewsWithIds.put(R.id.ll_default_password, 6);
        sViewsWithIds.put(R.id.ll_readonly, 7);
        sViewsWithIds.put(R.id.ll_changed, 8);
    }

    public PasswordDialogBinding(DataBindingComponent bindingComponent,
                                 View root) {
        // Nine slots: 0 is the root, 1 to 4 are the bound views, and 5 to 8 are the rows from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private PasswordDialogBinding(DataBindingComponent bindingComponent,
                                  View root,
                                  Object[] bindings) {
        // The row slots are passed in the order 8, 5, 6, 7 to fill rowFirst through rowFourth.
        super(bindingComponent, root
                , (TextInputEditText) bindings[2]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[6]
                , (LinearLayout) bindings[7]
                , (TextView) bindings[4]
                , (TextView) bindings[1]
                , (TextView) bindings[3]
        );
        this.passwordField.setTag(null);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.valueFirst.setTag(null);
        this.valueSecond.setTag(null);
        this.valueThird.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit map: 0x1 whole state or any field (id 0), 0x2 charset (49), 0x4 password (65);
     * invalidateAll uses 0x8.
     */
    private boolean onStateChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 49) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 65) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Sets the variable state to the new value.
     */
    @Override
    public final void setState(CharsetSettings state){
        // Registering before storing moves the observer off the old settings object, so its later
        // changes no longer mark this dialog dirty.
        updateRegistration(0, state);
        this.state = state;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 77 is the variable id that setVariable accepts.
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (77 == variableId) {
            setState((CharsetSettings) variable);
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
        CharsetSettings state = this.state;
        CharSequence stateCharset = null;
        CharSequence statePassword;
        String stateSettingsModifiedYesNo;
        String stateSettingsReadOnlyYesNo;

        // Masks per view: 0xd password (state, password, invalidate), 0xb charset, 0x9 Yes/No rows,
        // which change only when the whole state is swapped or invalidated.
        if ((dirtyFlags & 0xfL) != 0) {
            // A null state gives null, which clears the password field instead of leaving old
            // text.
            statePassword = (dirtyFlags & 0xdL) != 0 && state != null ? state.password : null;
            if ((dirtyFlags & 0x9L) != 0 && state != null) {
                // valueFirst shows settings.modified and valueThird shows settings.readOnly, each
                // as Yes or No.
                stateSettingsModifiedYesNo = state.settings.modified ? "Yes" : "No";
                stateSettingsReadOnlyYesNo = state.settings.readOnly ? "Yes" : "No";
            } else {
                stateSettingsModifiedYesNo = null;
                stateSettingsReadOnlyYesNo = null;
            }
            if ((dirtyFlags & 0xbL) != 0 && state != null) {
                stateCharset = state.charset;
            }
        } else {
            statePassword = null;
            stateSettingsModifiedYesNo = null;
            stateSettingsReadOnlyYesNo = null;
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.passwordField, statePassword);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The watchers are installed only on bit 0x8. invalidateAll sets that bit, and the
            // constructor always calls it, so the watchers are attached once; a new state object
            // does not add them again.
            TextViewBindingAdapter.setTextWatcher(this.passwordField, null, null, null, passwordFieldandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.valueSecond, null, null, null, valueSecondandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.valueFirst, stateSettingsModifiedYesNo);
            TextViewBindingAdapter.setText(this.valueThird, stateSettingsReadOnlyYesNo);
        }
        // Example: typing in valueSecond runs the charset listener, which notifies 49 and so sets
        // 0x2. 0x2 & 0xb is nonzero, so only valueSecond is set again; 0x2 & 0xd is zero, so the
        // password field is untouched.
        if ((dirtyFlags & 0xbL) != 0) {
            TextViewBindingAdapter.setText(this.valueSecond, stateCharset);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x8 alone is enough, because every mask in executeBindings includes it.
                mDirtyFlags = 0x8L;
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
