/*
 * Keeps a Unix mode editor in step with an IndexState whose index field holds the mode.
 * setIndexState observes the state in slot 0, onChangeIndexState turns each reported property id
 * into one dirty bit, and executeBindings recomputes only the checkboxes and texts whose masks
 * match. In the other direction, each checkbox listener sets or clears its own bit of
 * indexState.index and reports that checkbox's property id, while the octal text listener parses
 * the typed digits and replaces the whole index. Flag 0x8000 from invalidateAll refreshes every
 * view and is the only pass that attaches the listeners.
 */
package mao.filebrowses.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import bridetro.system.Os;
import mao.filebrowses.ui.browser.IndexState;

/**
 * Binds the permission editor: twelve checkboxes each map to one bit of indexState.index, an octal
 * EditText shows and edits the low twelve bits, and a TextView shows the symbolic string from
 * Os.getPermStr.
 */
public final class PermissionsBindingImpl extends PermissionsBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view is found by id alone; all fifteen views are located through binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private final ScrollView scrollView;
    // 伪双向绑定
    private InverseBindingListener groupReadListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = groupReadCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            // With no state bound, the click changes only the checkbox itself.
            if ((indexState != null)) {
                // Clearing with &= ~32 touches no other bit, so the other eleven boxes and any
                // higher bits keep their values.
                if (checked) {indexState.index |= 32;} else {indexState.index &= ~32;}
                indexState.notifyPropertyChanged(35);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Bit 4 (octal 004), other read; id 53 maps back to flag 0x80.
     */
    private InverseBindingListener otherReadListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = otherReadCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 4;} else {indexState.index &= ~4;}
                indexState.notifyPropertyChanged(53);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Bit 256 (octal 0400), owner read; id 20 maps back to flag 0x2.
     */
    private InverseBindingListener ownerReadListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = ownerReadCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 256;} else {indexState.index &= ~256;}
                indexState.notifyPropertyChanged(20);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Bit 1024 (octal 02000), set-group-ID; id 2 maps back to flag 0x800.
     */
    private InverseBindingListener setgidListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = setgidCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 1024;} else {indexState.index &= ~1024;}
                indexState.notifyPropertyChanged(2);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Bit 2048 (octal 04000), set-user-ID; id 47 maps back to flag 0x400.
     */
    private InverseBindingListener setuidListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = setuidCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 2048;} else {indexState.index &= ~2048;}
                indexState.notifyPropertyChanged(47);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Bit 512 (octal 01000), sticky; id 30 maps back to flag 0x1000.
     */
    private InverseBindingListener stickyListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = stickyCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 512;} else {indexState.index &= ~512;}
                indexState.notifyPropertyChanged(30);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Bit 16 (octal 020), group write; id 66 maps back to flag 0x20.
     */
    private InverseBindingListener groupWriteListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = groupWriteCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 16;} else {indexState.index &= ~16;}
                indexState.notifyPropertyChanged(66);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Bit 2 (octal 002), other write; id 22 maps back to flag 0x100.
     */
    private InverseBindingListener otherWriteListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = otherWriteCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 2;} else {indexState.index &= ~2;}
                indexState.notifyPropertyChanged(22);
                indexState.notifyChanged();
            }

        }
    };
    /**
     * Bit 128 (octal 0200), owner write; id 25 maps back to flag 0x4.
     */
    private InverseBindingListener ownerWriteListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = ownerWriteCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 128;} else {indexState.index &= ~128;}
                indexState.notifyPropertyChanged(25);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Bit 8 (octal 010), group execute; id 29 maps back to flag 0x40.
     */
    private InverseBindingListener groupExecuteListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = groupExecuteCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 8;} else {indexState.index &= ~8;}
                indexState.notifyPropertyChanged(29);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Bit 1 (octal 001), other execute; id 46 maps back to flag 0x200.
     */
    private InverseBindingListener otherExecuteListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = otherExecuteCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 1;} else {indexState.index &= ~1;}
                indexState.notifyPropertyChanged(46);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Bit 64 (octal 0100), owner execute; id 71 maps back to flag 0x8.
     */
    private InverseBindingListener ownerExecuteListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = ownerExecuteCheckBox.isChecked();
            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                if (checked) {indexState.index |= 64;} else {indexState.index &= ~64;}
                indexState.notifyPropertyChanged(71);
                indexState.notifyChanged();
            }
        }
    };
    /**
     * Parses the edited octal text into the whole mode; for example "0755" becomes 493 and
     * replaces index.
     */
    private InverseBindingListener textListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            CharSequence text = TextViewBindingAdapter.getTextString(PermissionsBindingImpl.this.octalText);

            IndexState indexState = PermissionsBindingImpl.this.indexState;
            if ((indexState != null)) {
                // Fewer than four characters is treated as unfinished input, so "755" changes
                // nothing; five digits such as "12345" are accepted and give 5349, and a digit
                // like 8 throws and is caught below.
                if (!TextUtils.isEmpty(text) && text.length()>=4) {
                    try {
                        int newOctal = Integer.valueOf(text.toString(), 8);
                        // The comparison stops a loop: executeBindings writes the formatted mode
                        // back into octalText, which fires this listener again, and an equal value
                        // must not notify once more.
                        if(indexState.index != newOctal) {
                            indexState.index = newOctal;
                            // notifyChange reports the whole object; if that arrives as field id
                            // 0, onChangeIndexState sets 0x1 and every checkbox and both texts are
                            // recomputed.
                            indexState.notifyChange();
                        }
                    } catch (NumberFormatException e) {
                        // keep the current mode on invalid input
                    }
                }
            }
        }
    };
    /**
     * Flags 0x2 to 0x1000 each belong to one checkbox, 0x2000 to the octal text, 0x4000 to the
     * symbolic text, 0x1 to a new state or a whole-object change, and 0x8000 to the full refresh;
     * the -1 start is replaced by invalidateAll in the constructor.
     */
    private long dirtyFlags = -1L;

    public PermissionsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Fifteen slots: the root ScrollView at 0 and fourteen tagged views at 1 to 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private PermissionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast order must match the parameter order of the PermissionsBinding constructor,
        // which assigns the view fields.
        super(bindingComponent, root, (CheckBox) bindings[4]
            , (CheckBox) bindings[7]
            , (CheckBox) bindings[1]
            , (CheckBox) bindings[11]
            , (CheckBox) bindings[10]
            , (CheckBox) bindings[12]
            , (CheckBox) bindings[5]
            , (CheckBox) bindings[8]
            , (CheckBox) bindings[2]
            , (CheckBox) bindings[6]
            , (CheckBox) bindings[9]
            , (CheckBox) bindings[3]
            , (EditText) bindings[13]
            , (TextView) bindings[14]);
        this.groupReadCheckBox.setTag(null);
        this.otherReadCheckBox.setTag(null);
        this.ownerReadCheckBox.setTag(null);
        this.setgidCheckBox.setTag(null);
        this.setuidCheckBox.setTag(null);
        this.stickyCheckBox.setTag(null);
        this.groupWriteCheckBox.setTag(null);
        this.otherWriteCheckBox.setTag(null);
        this.ownerWriteCheckBox.setTag(null);
        this.groupExecuteCheckBox.setTag(null);
        this.otherExecuteCheckBox.setTag(null);
        this.ownerExecuteCheckBox.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.octalText.setTag(null);
        this.permText.setTag(null);
        setRootTag(root);
        // Sets 0x8000 and schedules the first pass, which is the one that attaches every listener.
        invalidateAll();
    }


    @Override
    public void setIndexState(IndexState indexState) {
        // Slot 0 must agree with the localFieldId switch in onFieldChange, which sends changes to
        // onChangeIndexState.
        updateRegistration(0, indexState);
        // The field is replaced before the flag is set, so the next executeBindings reads the new
        // state.
        this.indexState = indexState;
        synchronized(this) {
            dirtyFlags |= 0x1;
        }
        // 70 is the variable id that setVariable accepts for the state.
        notifyPropertyChanged(70);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (70 == variableId) {
            setIndexState((IndexState) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered, so any other localFieldId is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeIndexState(fieldId);
        }
        return false;
    }
    // Maps a changed property id of the index state to its dirty flag
    private boolean onChangeIndexState(int fieldId) {
        // Each id mirrors the id the matching checkbox listener reports, for example the
        // owner-read listener reports 20 and 20 sets 0x2; ids 13 and 27 have no listener here and
        // refresh only the octal and symbolic texts. Unknown ids return false and schedule
        // nothing.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 20) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 25) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 71) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 35) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 66) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 29) {
            synchronized(this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 53) {
            synchronized(this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 22) {
            synchronized(this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == 46) {
            synchronized(this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        } else if (fieldId == 47) {
            synchronized(this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        } else if (fieldId == 2) {
            synchronized(this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        } else if (fieldId == 30) {
            synchronized(this) {
                dirtyFlags |= 0x1000L;
            }
            return true;
        } else if (fieldId == 13) {
            synchronized(this) {
                dirtyFlags |= 0x2000L;
            }
            return true;
        } else if (fieldId == 27) {
            synchronized(this) {
                dirtyFlags |= 0x4000L;
            }
            return true;

        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and reset in one locked step, so a listener that dirties the state during
        // this pass sets bits the next pass will see.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }


        // Defaults of false and null mean that with no state bound, every checkbox is unchecked
        // and both texts are cleared.
        boolean ownerReadCheckBoxIsChecked = false;
        String octalTextConvertedTextString = null;
        boolean ownerWriteCheckBoxIsChecked = false;
        boolean groupExecuteCheckBoxIsChecked = false;
        boolean otherWriteCheckBoxIsChecked = false;
        CharSequence permTextStr = null;
        boolean setgidCheckBoxIsChecked = false;
        boolean otherExecuteCheckBoxIsChecked = false;
        boolean ownerExecuteCheckBoxIsChecked = false;
        boolean otherReadCheckBoxIsChecked = false;
        boolean groupReadCheckBoxIsChecked = false;
        boolean setuidCheckBoxIsChecked = false;
        boolean stickyCheckBoxIsChecked = false;
        boolean groupWriteCheckBoxIsChecked = false;
        IndexState indexState = this.indexState;

        // Each mask is the view's own flag plus 0x1 and 0x8000; for example owner read uses 0x8003
        // = 0x8000 | 0x2 | 0x1, so only a state swap, a whole-object change, a full refresh or
        // property id 20 recomputes it.
        if ((dirtyFlags & 0xffffL) != 0) {
            if ((dirtyFlags & 0x8041L) != 0) {
                if (indexState!=null) {
                    // For example index 493 (octal 0755) gives 493 & 8 = 8, so group execute is
                    // checked, while 493 & 16 = 0 leaves group write unchecked.
                    groupExecuteCheckBoxIsChecked = (indexState.index & 8) == 8;
                }
            }
            if ((dirtyFlags & 0x8005L) != 0) {
                if (indexState!=null) {
                    ownerWriteCheckBoxIsChecked = (indexState.index & 128) == 128;
                }
            }
            if ((dirtyFlags & 0x8009L) != 0) {
                if (indexState!=null) {
                    ownerExecuteCheckBoxIsChecked = (indexState.index & 64) == 64;
                }
            }
            if ((dirtyFlags & 0x8021L) != 0) {
                if (indexState!=null) {
                    groupWriteCheckBoxIsChecked = (indexState.index & 16) == 16;
                }
            }
            if ((dirtyFlags & 0xa001L) != 0) {
                // four-digit octal mode, e.g. 0755
                if (indexState!=null) {
                    // Masking with 0xfff drops any higher bits set from typed text, so index 5349
                    // is shown as "2345".
                    octalTextConvertedTextString = String.format("%04o", indexState.index & 0xfff);
                }

            }
            if ((dirtyFlags & 0x8401L) != 0) {
                if (indexState!=null) {
                    setuidCheckBoxIsChecked = (indexState.index & 2048) == 2048;
                }
            }
            if ((dirtyFlags & 0x8003L) != 0) {
                if (indexState!=null) {
                    ownerReadCheckBoxIsChecked = (indexState.index & 256) == 256;
                }
            }

            if ((dirtyFlags & 0x9001L) != 0) {
                if (indexState!=null) {
                    stickyCheckBoxIsChecked = (indexState.index & 512) == 512;
                }
            }
            if ((dirtyFlags & 0x8011L) != 0) {
                if (indexState!=null) {
                    groupReadCheckBoxIsChecked = (indexState.index & 32) == 32;
                }
            }
            if ((dirtyFlags & 0x8101L) != 0) {
                if (indexState!=null) {
                    otherWriteCheckBoxIsChecked = (indexState.index & 2) == 2;
                }
            }
            // Only flags 0x4000, 0x1 or 0x8000 recompute the symbolic string, which is built from
            // the full index, so it follows property id 27 or whole-object changes rather than the
            // per-checkbox ids.
            if ((dirtyFlags & 0xc001L) != 0) {
                if (indexState!=null) {
                    permTextStr = Os.getPermStr(indexState.index);
                }
            }
            if ((dirtyFlags & 0x8201L) != 0) {
                if (indexState!=null) {
                    otherExecuteCheckBoxIsChecked = (indexState.index & 1) == 1;
                }
            }
            if ((dirtyFlags & 0x8801L) != 0) {
                if (indexState!=null) {
                    setgidCheckBoxIsChecked = (indexState.index & 1024) == 1024;
                }
            }
            if ((dirtyFlags & 0x8081L) != 0) {
                if (indexState != null) {
                    otherReadCheckBoxIsChecked = (indexState.index & 4) == 4;
                }
            }
        }
        // CompoundButtonBindingAdapter.setChecked changes the box only when its state differs, so
        // redrawing an unchanged bit does not fire its listener again.
        if ((dirtyFlags & 0x8011L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.groupReadCheckBox, groupReadCheckBoxIsChecked);
        }
        // Listeners are attached only on the 0x8000 pass and reused afterwards; each inverse
        // listener is passed with no plain checked-change listener beside it.
        if ((dirtyFlags & 0x8000L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.groupReadCheckBox, null, this.groupReadListener);
            CompoundButtonBindingAdapter.setListeners(this.otherReadCheckBox, null, this.otherReadListener);
            CompoundButtonBindingAdapter.setListeners(this.ownerReadCheckBox, null, this.ownerReadListener);
            CompoundButtonBindingAdapter.setListeners(this.setgidCheckBox, null, this.setgidListener);
            CompoundButtonBindingAdapter.setListeners(this.setuidCheckBox, null, this.setuidListener);
            CompoundButtonBindingAdapter.setListeners(this.stickyCheckBox, null, this.stickyListener);
            CompoundButtonBindingAdapter.setListeners(this.groupWriteCheckBox, null, this.groupWriteListener);
            CompoundButtonBindingAdapter.setListeners(this.otherWriteCheckBox, null, this.otherWriteListener);
            CompoundButtonBindingAdapter.setListeners(this.ownerWriteCheckBox, null, this.ownerWriteListener);
            CompoundButtonBindingAdapter.setListeners(this.groupExecuteCheckBox, null, this.groupExecuteListener);
            CompoundButtonBindingAdapter.setListeners(this.otherExecuteCheckBox, null, this.otherExecuteListener);
            CompoundButtonBindingAdapter.setListeners(this.ownerExecuteCheckBox, null, this.ownerExecuteListener);
            // Only the inverse listener is given, so textListener runs on every text change of the
            // EditText, including each keystroke and the binding's own setText.
            TextViewBindingAdapter.setTextWatcher(this.octalText, null, null, null, textListener);
        }
        if ((dirtyFlags & 0x8081L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.otherReadCheckBox, otherReadCheckBoxIsChecked);
        }
        if ((dirtyFlags & 0x8003L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.ownerReadCheckBox, ownerReadCheckBoxIsChecked);
        }
        if ((dirtyFlags & 0x8801L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.setgidCheckBox, setgidCheckBoxIsChecked);
        }
        if ((dirtyFlags & 0x8401L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.setuidCheckBox, setuidCheckBoxIsChecked);
        }
        if ((dirtyFlags & 0x9001L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.stickyCheckBox, stickyCheckBoxIsChecked);
        }
        if ((dirtyFlags & 0x8021L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.groupWriteCheckBox, groupWriteCheckBoxIsChecked);
        }
        if ((dirtyFlags & 0x8101L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.otherWriteCheckBox, otherWriteCheckBoxIsChecked);
        }
        if ((dirtyFlags & 0x8005L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.ownerWriteCheckBox, ownerWriteCheckBoxIsChecked);
        }
        if ((dirtyFlags & 0x8041L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.groupExecuteCheckBox, groupExecuteCheckBoxIsChecked);
        }
        if ((dirtyFlags & 0x8201L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.otherExecuteCheckBox, otherExecuteCheckBoxIsChecked);
        }
        if ((dirtyFlags & 0x8009L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.ownerExecuteCheckBox, ownerExecuteCheckBoxIsChecked);
        }
        // Setting octalText here fires textListener, which reparses the same value and stops at
        // its equality check.
        if ((dirtyFlags & 0xa001L) != 0) {
            TextViewBindingAdapter.setText(this.octalText, octalTextConvertedTextString);
        }
        if ((dirtyFlags & 0xc001L) != 0) {
            TextViewBindingAdapter.setText(this.permText, permTextStr);
        }
    }
    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, dropping any pending single-view bits; that loses nothing
        // because 0x8000 is in every mask and recomputes everything.
        synchronized(this) {
            dirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a rebind is still owed.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
