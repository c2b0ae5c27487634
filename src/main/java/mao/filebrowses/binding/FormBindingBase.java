/*
 * Holds the rename form's views and the RenameSettings model they show, for OperationFormBinding
 * to fill and bind. The views are a regex check box, three text inputs with their layouts, a
 * format helper grid and a search container.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import mao.filebrowses.operations.rename.RenameSettings;

/**
 * Base class for form binding.
 */
public abstract class FormBindingBase extends ViewDataBinding {

    public final CheckBox checkBox;
    public final TextInputEditText formatInput;
    public final GridLayout formatHelper;
    public final TextInputLayout formatLayout;
    public final TextInputEditText nameInput;
    public final TextInputLayout searchLayout;
    public final TextInputEditText replaceInput;
    public final LinearLayout searchContainer;
    public final TextInputLayout replaceLayout;

    /**
     * Views arrive in parameter order, which differs from field order. OperationFormBinding passes
     * nameInput, formatInput and replaceInput from binding slots 1, 4 and 2.
     */
    protected FormBindingBase(DataBindingComponent bindingComponent, View root,
                              CheckBox checkBox, TextInputEditText nameInput, TextInputEditText formatInput, TextInputEditText replaceInput, GridLayout formatHelper, LinearLayout searchContainer, TextInputLayout formatLayout, TextInputLayout replaceLayout, TextInputLayout searchLayout) {
        // Reserves one observable slot; OperationFormBinding registers the RenameSettings model in
        // slot 0.
        super(bindingComponent, root, 1);

        this.checkBox = checkBox;
        this.formatInput = formatInput;
        this.formatHelper = formatHelper;
        this.formatLayout = formatLayout;
        this.nameInput = nameInput;
        this.searchLayout = searchLayout;
        this.replaceInput = replaceInput;
        this.searchContainer = searchContainer;
        this.replaceLayout = replaceLayout;
    }

    /**
     * Nothing here assigns it. OperationFormBinding sets it in setFormModel, and its listeners
     * write user edits back into it.
     */
    protected RenameSettings formModel;

    public abstract void setFormModel(RenameSettings formModel);

}
