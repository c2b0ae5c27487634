/*
 * Abstract base for a panel binding with one check box, four checkable image buttons and a
 * ModeState variable. A concrete subclass passes in the views it maps from the layout and
 * implements setSettings to push the state into them.
 */
package mao.filebrowses.binding;

import androidx.databinding.ViewDataBinding;

public abstract class CheckOptionsBinding extends ViewDataBinding {
    public final android.widget.CheckBox enableCheckBox;
    public final mao.common.view.CheckableImageButton modeOneButton;
    public final mao.common.view.CheckableImageButton modeTwoButton;
    public final mao.common.view.CheckableImageButton modeThreeButton;
    public final mao.common.view.CheckableImageButton modeFourButton;
    /**
     * Protected so the subclass can read the current state both when binding and from its
     * listeners.
     */
    protected mao.filebrowses.ui.browser.ModeState settings;
    protected CheckOptionsBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root_,
          android.widget.CheckBox enableCheckBox,

          mao.common.view.CheckableImageButton modeOneButton,
          mao.common.view.CheckableImageButton modeTwoButton,
          mao.common.view.CheckableImageButton modeThreeButton,
          mao.common.view.CheckableImageButton modeFourButton) {
        // The 1 tells ViewDataBinding to reserve one observable slot, which the subclass uses for
        // the settings object.
        super(bindingComponent, root_, 1);
        this.enableCheckBox = enableCheckBox;
        this.modeOneButton = modeOneButton;
        this.modeTwoButton = modeTwoButton;
        this.modeThreeButton = modeThreeButton;
        this.modeFourButton = modeFourButton;
    }
    public abstract void setSettings(mao.filebrowses.ui.browser.ModeState settings);

}
