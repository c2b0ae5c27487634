package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.plugin.editor.state.EditorViewModel;
import mao.filebrowses.plugin.editor.state.TextDocument;

/**
 * Base for a row of the editor's tab list. The 1 passed to super is the number of observed slots.
 */
public abstract class PopupTextListItemBinding extends ViewDataBinding  {

    /**
     * Set once by the impl from its bindings array, where index 2 is closeButton and index 1 is
     * titleView.
     */
    public final ImageButton closeButton;
    public final TextView titleView;

    protected PopupTextListItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, ImageButton closeButton, TextView titleView) {
        super(bindingComponent, root, 1);
        this.closeButton = closeButton;
        this.titleView = titleView;
    }


    public abstract void setEditorFile(EditorViewModel file);
    /**
     * The view model that row clicks act on. The impl checks it for null before selecting or
     * closing a tab.
     */
    protected EditorViewModel editorFile;

    public abstract void setEditorState(TextDocument state);
    /**
     * Stored separately from editorFile. Subclasses decide how each one is bound.
     */
    protected TextDocument editorState;

}
