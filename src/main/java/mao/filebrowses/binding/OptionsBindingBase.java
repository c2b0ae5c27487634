/*
 * Holds the views of an archive options form and its ArchiveOptions variable for a subclass to
 * bind through setState. The form has a name field and a password field. It also has an encryption
 * check box with its layout, and three spinners for format, compression level and encryption
 * method. The 4 passed to ViewDataBinding reserves four observed-field slots for the subclass.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;

import mao.filebrowses.ui.browser.ArchiveOptions;

public abstract class OptionsBindingBase extends ViewDataBinding {

    /**
     * Protected so that the subclass can read it while binding; it is assigned only through the
     * abstract setState.
     */
    protected ArchiveOptions state;
    public final CheckBox encryptCheck;
    public final TextInputEditText nameInput;
    public final TextInputEditText passwordInput;
    public final LinearLayout encryptionLayout;
    public final AppCompatSpinner compressionLevelSpinner;
    public final AppCompatSpinner encryptionMethodSpinner;
    public final AppCompatSpinner formatSpinner;

    protected OptionsBindingBase(DataBindingComponent bindingComponent, View root, CheckBox encryptCheck, TextInputEditText nameInput, TextInputEditText passwordInput, LinearLayout encryptionLayout, AppCompatSpinner compressionLevelSpinner, AppCompatSpinner encryptionMethodSpinner, AppCompatSpinner formatSpinner) {
        super(bindingComponent, root, 4);
        this.encryptCheck = encryptCheck;
        this.nameInput = nameInput;
        this.passwordInput = passwordInput;
        this.encryptionLayout = encryptionLayout;
        this.compressionLevelSpinner = compressionLevelSpinner;
        this.encryptionMethodSpinner = encryptionMethodSpinner;
        this.formatSpinner = formatSpinner;
    }

    public abstract void setState(ArchiveOptions state);
}
