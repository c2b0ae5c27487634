/*
 * Binds a ModeState to a scroll panel holding an enable check box and four mode buttons, in both
 * directions. setSettings observes the state in slot 0, and each property change the state reports
 * sets a dirty bit through onFieldChange. executeBindings then snapshots the bits, reads only the
 * properties whose bits are set and pushes them into the views. User input flows back through
 * inverse listeners that write enabled or mode into the state and notify it, which dirties this
 * binding again. invalidateAll sets bit 0x40, which is in every mask, so the first pass refreshes
 * all views and attaches the listeners once.
 */
package mao.filebrowses.binding;

import androidx.databinding.ViewDataBinding;

public final class CheckOptionsPanelBinding extends mao.filebrowses.binding.CheckOptionsBinding {
    /**
     * There are no included layouts and no views looked up by id, so mapBindings finds all six
     * views through their binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private final android.widget.ScrollView root;
    // Marks the clicked mode button as checked; the inverse listeners then apply the mode
    public static final class CheckClickListener implements android.view.View.OnClickListener{
        mao.filebrowses.ui.browser.ModeState settings;

        @Override
        public final void onClick(android.view.View arg0) {
            // Non-checkable views are ignored, and the click never writes the state itself.
            if (arg0 instanceof android.widget.Checkable) {
                ((android.widget.Checkable) arg0).setChecked(true);
            }
        }
    }
    /**
     * Created lazily in executeBindings and then reused, so rebinding keeps the same listener
     * instance on all four buttons.
     */
    private CheckClickListener clickHandler;
    /**
     * Bits: 0x1 whole state, 0x2 isModeOne, 0x4 isModeThree, 0x8 isModeFive, 0x10 isModeSeven,
     * 0x20 enabled, 0x40 first pass. The starting -1 is replaced by 0x40 when the constructor
     * calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public CheckOptionsPanelBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root_) {
        // mapBindings fills a six-slot array: 0 is the root, 1 to 4 are the mode buttons and 5 is
        // the check box. Slot 2 becomes modeOneButton and slot 1 becomes modeTwoButton.
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 6, sIncludes, sViewsWithIds));
    }
    private CheckOptionsPanelBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root_, java.lang.Object[] bindings) {
        super(bindingComponent, root_, (android.widget.CheckBox) bindings[5]
            , (mao.common.view.CheckableImageButton) bindings[2]
            , (mao.common.view.CheckableImageButton) bindings[1]
            , (mao.common.view.CheckableImageButton) bindings[3]
            , (mao.common.view.CheckableImageButton) bindings[4]
            );
        // Each tag is cleared once its view is held in a field, so the tags used for lookup are
        // not left on the views.
        this.enableCheckBox.setTag(null);
        this.root = (android.widget.ScrollView) bindings[0];
        this.root.setTag(null);
        this.modeOneButton.setTag(null);
        this.modeTwoButton.setTag(null);
        this.modeThreeButton.setTag(null);
        this.modeFourButton.setTag(null);
        setRootTag(root_);
        invalidateAll();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed object, the settings, so changes reported for any other slot
        // are ignored.
        switch (localFieldId) {
            case 0 :
                return markDirtyForField(fieldId);
        }
        return false;
    }
    // Maps the changed property id of the settings to its dirty bit
    private boolean markDirtyForField(int fieldId) {
        // Returning true asks ViewDataBinding to rebind, while unknown ids return false and change
        // nothing. Id 0 comes from notifyChange and sets 0x1, which every mask includes, so all
        // views refresh. Example: id 23 sets 0x2, and on the next pass only the 0x43 branch,
        // modeTwoButton, runs.
        switch(fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 23: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 42: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 6: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 3: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 72: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSettings(mao.filebrowses.ui.browser.ModeState settings) {
        // Moves the observation in slot 0 to the new state and drops the old one; null leaves
        // nothing observed.
        updateRegistration(0, settings);
        this.settings = settings;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that variable 76 changed; this is the same id
        // setVariable accepts.
        notifyPropertyChanged(76);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, telling the caller the variable does not belong to this
        // layout.
        if (76 == variableId) {
            setSettings((mao.filebrowses.ui.browser.ModeState) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under the lock means a change arriving mid-pass sets a fresh bit
        // for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean enabledSettings = false;
        boolean settingsIsModeFive = false;
        boolean settingsIsModeThree = false;
        boolean settingsIsModeOne = false;
        boolean settingsIsModeSeven = false;
        mao.filebrowses.binding.CheckOptionsPanelBinding.CheckClickListener checkClickListener = null;
        mao.filebrowses.ui.browser.ModeState settings = this.settings;

        // 0x7f covers all six property bits plus 0x40; with no bit set, nothing is read.
        if ((dirtyFlags & 0x7fL) != 0) {


            if ((dirtyFlags & 0x45L) != 0) {

                if (settings != null) {
                    // read settings.isModeThree
                    settingsIsModeThree = settings.isModeThree();
                }
            }
            if ((dirtyFlags & 0x41L) != 0) {

                // With a null state the listener stays null, so the four buttons get a null click
                // listener below. Every boolean also stays false, which unchecks all views.
                if (settings != null) {
                    CheckClickListener listener = clickHandler;
                    if (listener == null) {
                        listener = new CheckClickListener();
                        clickHandler = listener;
                    }
                    // The listener's settings field is refreshed to the current state on each
                    // pass.
                    listener.settings = settings;
                    checkClickListener = listener;
                }
            }
            if ((dirtyFlags & 0x43L) != 0) {

                if (settings != null) {
                    // read settings.isModeOne
                    settingsIsModeOne = settings.isModeOne();
                }
            }
            if ((dirtyFlags & 0x49L) != 0) {

                if (settings != null) {
                    // read settings.isModeFive
                    settingsIsModeFive = settings.isModeFive();
                }
            }
            if ((dirtyFlags & 0x51L) != 0) {

                if (settings != null) {
                    // read settings.isModeSeven
                    settingsIsModeSeven = settings.isModeSeven();
                }
            }
            if ((dirtyFlags & 0x61L) != 0) {

                if (settings != null) {
                    // read settings.enabled
                    enabledSettings = settings.enabled;
                }
            }
        }
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.enableCheckBox, enabledSettings);
        }
        // Only invalidateAll sets 0x40, so the inverse listeners are attached once rather than on
        // every change.
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.enableCheckBox, null, enableListener);
            mao.filebrowses.util.CheckableButtonBindings.setCheckedListener(this.modeOneButton, modeOneListener);
            mao.filebrowses.util.CheckableButtonBindings.setCheckedListener(this.modeTwoButton, modeTwoListener);
            mao.filebrowses.util.CheckableButtonBindings.setCheckedListener(this.modeThreeButton, modeThreeListener);
            mao.filebrowses.util.CheckableButtonBindings.setCheckedListener(this.modeFourButton, modeFourListener);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            this.modeOneButton.setOnClickListener(checkClickListener);
            this.modeTwoButton.setOnClickListener(checkClickListener);
            this.modeThreeButton.setOnClickListener(checkClickListener);
            this.modeFourButton.setOnClickListener(checkClickListener);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            // Button one follows mode three, button two mode one, button three mode five and
            // button four mode seven, matching the values the inverse listeners write.
            mao.filebrowses.util.CheckableButtonBindings.setCheckedState(this.modeOneButton, settingsIsModeThree);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            mao.filebrowses.util.CheckableButtonBindings.setCheckedState(this.modeTwoButton, settingsIsModeOne);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            mao.filebrowses.util.CheckableButtonBindings.setCheckedState(this.modeThreeButton, settingsIsModeFive);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            mao.filebrowses.util.CheckableButtonBindings.setCheckedState(this.modeFourButton, settingsIsModeSeven);
        }
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x40 alone, which is enough because every branch
                // tests it.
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
    private androidx.databinding.InverseBindingListener enableListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            // Writes only when the box differs from enabled, so re-checking the box after a rebind
            // does not notify again. Id 72 maps back to bit 0x20.
            boolean checked = enableCheckBox.isChecked();
            mao.filebrowses.ui.browser.ModeState localSettings = CheckOptionsPanelBinding.this.settings;
            if (localSettings != null && localSettings.enabled != checked) {
                localSettings.enabled = checked;
                localSettings.notifyPropertyChanged(72);
            }
        }
    };

    private androidx.databinding.InverseBindingListener modeOneListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = modeOneButton.isChecked();
            mao.filebrowses.ui.browser.ModeState localSettings = CheckOptionsPanelBinding.this.settings;
            // Ignores unchecking, so a button can never clear the mode, and skips the write when
            // mode three is already set. Example: in mode 1, clicking button one sets mode 3, and
            // notifyChange dirties 0x1, so the next pass unchecks button two and checks button
            // one.
            if (localSettings != null && !localSettings.isModeThree() && checked) {
                localSettings.mode = 3;
                localSettings.notifyChange();
            }
        }
    };

    private androidx.databinding.InverseBindingListener modeTwoListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = modeTwoButton.isChecked();
            mao.filebrowses.ui.browser.ModeState localSettings = CheckOptionsPanelBinding.this.settings;
            // Applies the same rule to button two, writing mode 1.
            if (localSettings != null && !localSettings.isModeOne() && checked) {
                localSettings.mode = 1;
                localSettings.notifyChange();
            }
        }
    };

    private androidx.databinding.InverseBindingListener modeThreeListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = modeThreeButton.isChecked();
            mao.filebrowses.ui.browser.ModeState localSettings = CheckOptionsPanelBinding.this.settings;
            // Applies the same rule to button three, writing mode 5.
            if (localSettings != null && !localSettings.isModeFive() && checked) {
                localSettings.mode = 5;
                localSettings.notifyChange();
            }
        }
    };

    private androidx.databinding.InverseBindingListener modeFourListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = modeFourButton.isChecked();
            mao.filebrowses.ui.browser.ModeState localSettings = CheckOptionsPanelBinding.this.settings;
            // Applies the same rule to button four, writing mode 7.
            if (localSettings != null && !localSettings.isModeSeven() && checked) {
                localSettings.mode = 7;
                localSettings.notifyChange();
            }
        }
    };

}
