/*
 * Abstract base binding for a frame with an edit text and a progress bar, plus a TextDocument
 * variable that a concrete subclass receives through setEditorItem.
 */
package mao.filebrowses.binding;

import androidx.databinding.ViewDataBinding;

public abstract class EditTextProgressBinding extends ViewDataBinding {
    public final renrovik.commons.text.EditText editText;
    public final android.widget.ProgressBar progressBar;
    protected mao.filebrowses.plugin.editor.state.TextDocument editorItem;
    protected EditTextProgressBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root_,
          renrovik.commons.text.EditText editText,

          android.widget.ProgressBar progressBar) {
        // Reserves one observable slot, which the subclass fills with the document.
        super(bindingComponent, root_, 1);
        this.editText = editText;
        this.progressBar = progressBar;
    }
    public abstract void setEditorItem(mao.filebrowses.plugin.editor.state.TextDocument editorItem);

}
