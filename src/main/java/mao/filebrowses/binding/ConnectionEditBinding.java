/*
 * Declares the view fields and the ConnectionInfo slot of the connection edit form, and leaves the
 * binding logic to a subclass. The constructor only stores the views it is handed. setViewModel is
 * the single entry point a subclass must implement to attach a model and schedule a refresh.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import mao.filebrowses.ui.browser.ConnectionInfo;

public abstract class ConnectionEditBinding extends ViewDataBinding {

  public final Button btnChooserKey;

  public final CheckBox compressedCheck;

  public final TextInputEditText pathInput;

  public final TextInputEditText passphraseInput;

  public final TextInputEditText privateKeyInput;

  public final TextInputEditText passwordInput;

  public final TextInputEditText urlInput;

  public final TextInputEditText usernameInput;

  public final LinearLayout authGroup;

  public final TextInputLayout displayNameLayout;

  public final TextInputLayout passwordLayout;

  public final TextInputLayout keyPathLayout;

  public final TextInputLayout privateKeyLayout;

  public final TextInputLayout urlLayout;

  public final TextInputLayout usernameLayout;

  public final CheckBox usePrivateKeyCheck;

  /**
   * Protected so the subclass's listeners and binding pass can read it; it stays null until
   * setViewModel runs, and code that reads it must allow for that.
   */
  protected ConnectionInfo viewModel;

  protected ConnectionEditBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root, 
      Button btnChooserKey, CheckBox compressedCheck, TextInputEditText pathInput, TextInputEditText passphraseInput, 
      TextInputEditText privateKeyInput, TextInputEditText passwordInput, TextInputEditText urlInput, TextInputEditText usernameInput, 
      LinearLayout authGroup, TextInputLayout displayNameLayout, TextInputLayout passwordLayout, TextInputLayout keyPathLayout, 
      TextInputLayout privateKeyLayout, TextInputLayout urlLayout, TextInputLayout usernameLayout, CheckBox usePrivateKeyCheck) {
    // The final argument tells ViewDataBinding to reserve one observable slot, which is the slot
    // the view model is registered in.
    super(_bindingComponent, _root, 1);
    this.btnChooserKey = btnChooserKey;
    this.compressedCheck = compressedCheck;
    this.pathInput = pathInput;
    this.passphraseInput = passphraseInput;
    this.privateKeyInput = privateKeyInput;
    this.passwordInput = passwordInput;
    this.urlInput = urlInput;
    this.usernameInput = usernameInput;
    this.authGroup = authGroup;
    this.displayNameLayout = displayNameLayout;
    this.passwordLayout = passwordLayout;
    this.keyPathLayout = keyPathLayout;
    this.privateKeyLayout = privateKeyLayout;
    this.urlLayout = urlLayout;
    this.usernameLayout = usernameLayout;
    this.usePrivateKeyCheck = usePrivateKeyCheck;
  }

  /**
   * ConnectionEditBindingImpl stores the model, observes it in slot 0 and requests a rebind; a
   * null model makes the text fields show empty values and leaves the boxes unchecked.
   */
  public abstract void setViewModel(ConnectionInfo viewModel);
}
