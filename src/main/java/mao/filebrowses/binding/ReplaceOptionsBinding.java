/*
 * Abstract base binding for the replace options layout: four option check boxes, two text labels
 * and the EditorViewModel variable. A concrete subclass passes in the views it maps from the
 * layout and implements setModel to bind the model's option flags to the boxes.
 */
package mao.filebrowses.binding;

import androidx.databinding.ViewDataBinding;

public abstract class ReplaceOptionsBinding extends ViewDataBinding {
    public final android.widget.CheckBox matchCaseCheckBox;
    public final android.widget.CheckBox posixCheckBox;
    public final android.widget.CheckBox regexCheckBox;
    public final android.widget.CheckBox wholeWordCheckBox;
    public final android.widget.TextView closeLabel;
    public final android.widget.TextView replaceEnableLabel;
    /**
     * Protected so the subclass can read the model both when binding and from its inverse
     * listeners.
     */
    protected mao.filebrowses.plugin.editor.state.EditorViewModel editorModel;
    protected ReplaceOptionsBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root_,
          android.widget.CheckBox matchCaseCheckBox,

          android.widget.CheckBox posixCheckBox,

          android.widget.CheckBox regexCheckBox,

          android.widget.CheckBox wholeWordCheckBox,
          android.widget.TextView closeLabel,
          android.widget.TextView replaceEnableLabel) {
        // One observable slot is reserved, which the subclass fills with the model's state rather
        // than the model.
        super(bindingComponent, root_, 1);
        this.matchCaseCheckBox = matchCaseCheckBox;
        this.posixCheckBox = posixCheckBox;
        this.regexCheckBox = regexCheckBox;
        this.wholeWordCheckBox = wholeWordCheckBox;
        this.closeLabel = closeLabel;
        this.replaceEnableLabel = replaceEnableLabel;
    }
    public abstract void setModel(mao.filebrowses.plugin.editor.state.EditorViewModel editorModel);

}
