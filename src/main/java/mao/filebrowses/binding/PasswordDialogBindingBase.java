/*
 * Declares the password dialog's views and its CharsetSettings variable for PasswordDialogBinding
 * to fill. One observed-field slot is reserved in the ViewDataBinding constructor for the settings
 * object. In the subclass, passwordField carries the password, valueFirst the modified flag,
 * valueSecond the charset and valueThird the read-only flag. The four row layouts only hold those
 * views.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;

import mao.filebrowses.ui.browser.CharsetSettings;

public abstract class PasswordDialogBindingBase extends ViewDataBinding {

    /**
     * Set only through setState; the subclass's inverse listeners write user edits into it.
     */
    protected CharsetSettings state;
    public final TextInputEditText passwordField;
    public final LinearLayout rowFirst;
    public final LinearLayout rowSecond;
    public final LinearLayout rowThird;
    public final LinearLayout rowFourth;
    public final TextView valueFirst;
    public final TextView valueSecond;
    public final TextView valueThird;

    protected PasswordDialogBindingBase(DataBindingComponent bindingComponent, View root, TextInputEditText passwordField, LinearLayout rowFirst, LinearLayout rowSecond, LinearLayout rowThird, LinearLayout rowFourth, TextView valueFirst, TextView valueSecond, TextView valueThird) {
        super(bindingComponent, root, 1);
        this.passwordField = passwordField;
        this.rowFirst = rowFirst;
        this.rowSecond = rowSecond;
        this.rowThird = rowThird;
        this.rowFourth = rowFourth;
        this.valueFirst = valueFirst;
        this.valueSecond = valueSecond;
        this.valueThird = valueThird;
    }

    public abstract void setState(CharsetSettings state);

}
