/*
 * Keeps the connection edit form and a ConnectionInfo in two-way sync. From model to view,
 * setViewModel and the property notifications routed through onFieldChange set bits in
 * mDirtyFlags, and executeBindings pushes only the values whose bits are set. From view to model,
 * the InverseBindingListener fields write edits back into the model and notify the property id
 * that handleFieldChange maps to that field's bit. Bit 0x200, set by invalidateAll, is part of
 * every mask, so it refreshes all values, and it is the only bit that attaches the listeners.
 * mDirtyFlags is read and written only under synchronized(this).
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import mao.filebrowses.R;
import mao.filebrowses.ui.browser.ConnectionInfo;

public final class ConnectionEditBindingImpl extends ConnectionEditBinding  {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Lists views that have a field in the binding but no bound expression; mapBindings places them
   * in slots 12 to 16 of the array it fills, and bound views take slots 0 to 11.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tl_uri, 12);
    sViewsWithIds.put(R.id.tl_username, 13);
    sViewsWithIds.put(R.id.tl_display_name, 14);
    sViewsWithIds.put(R.id.tl_key_path, 15);
    sViewsWithIds.put(R.id.btn_chooser_key, 16);
  }
    /**
     * Root ScrollView from slot 0, kept so its tag can be cleared.
     */
    private final ScrollView mboundView0;

  /**
   * Writes the checked state into compressed only when it differs, so echoing back the model's own
   * value sends no notification; id 45 is the one handleFieldChange turns into bit 0x40, which
   * re-checks this box.
   */
  private androidx.databinding.InverseBindingListener compressedCheckandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
      @Override
      public void onChange() {
          boolean checked = compressedCheck.isChecked();
          ConnectionInfo viewModelObj = viewModel;
          if (viewModelObj != null && viewModelObj.compressed != checked) {
              viewModelObj.compressed = checked;
              viewModelObj.notifyPropertyChanged(45);
          }
      }
  };
  /**
   * The text listeners read the field with getTextString and call equals on that string, so a null
   * model field counts as changed; path notifies 54, which handleFieldChange maps to bit 0x20.
   */
  private androidx.databinding.InverseBindingListener pathInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
      @Override
      public void onChange() {
          String textValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(pathInput);
          ConnectionInfo viewModelObj = viewModel;
          if (viewModelObj != null && !textValue.equals(viewModelObj.path)) {
              viewModelObj.path = textValue;
              viewModelObj.notifyPropertyChanged(54);
          }
      }
  };
  /**
   * Follows the same pattern as path: passphrase notifies 41, which maps to bit 0x100.
   */
  private androidx.databinding.InverseBindingListener passphraseInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
      @Override
      public void onChange() {
          String textValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passphraseInput);
          ConnectionInfo viewModelObj = viewModel;
          if (viewModelObj != null && !textValue.equals(viewModelObj.passphrase)) {
              viewModelObj.passphrase = textValue;
              viewModelObj.notifyPropertyChanged(41);
          }
      }
  };
  /**
   * Hands every edit to setPrivateKey with no comparison here; bit 0x80, from property 75, is the
   * one that refreshes this field.
   */
  private androidx.databinding.InverseBindingListener privateKeyInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
      @Override
      public void onChange() {
          String textValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(privateKeyInput);
          ConnectionInfo viewModelObj = viewModel;
          if (viewModelObj != null) {
              viewModelObj.setPrivateKey(textValue);
          }
      }
  };
  /**
   * Password notifies 16, which maps to bit 0x10.
   */
  private androidx.databinding.InverseBindingListener passwordInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
      @Override
      public void onChange() {
          String textValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordInput);
          ConnectionInfo viewModelObj = viewModel;
          if (viewModelObj != null && !textValue.equals(viewModelObj.password)) {
              viewModelObj.password = textValue;
              viewModelObj.notifyPropertyChanged(16);
          }
      }
  };
  /**
   * Hands every edit to setUrl; bit 0x2, from property 73, is the one that refreshes this field.
   */
  private androidx.databinding.InverseBindingListener urlInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
      @Override
      public void onChange() {
          String textValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(urlInput);
          ConnectionInfo viewModelObj = viewModel;
          if (viewModelObj != null) {
              viewModelObj.setUrl(textValue);
          }
      }
  };
  /**
   * Username notifies 82, which maps to bit 0x4.
   */
  private androidx.databinding.InverseBindingListener usernameInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
      @Override
      public void onChange() {
          String textValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(usernameInput);
          ConnectionInfo viewModelObj = viewModel;
          if (viewModelObj != null && !textValue.equals(viewModelObj.username)) {
              viewModelObj.username = textValue;
              viewModelObj.notifyPropertyChanged(82);
          }
      }
  };
  /**
   * Notifies 5, which maps to bit 0x8; that bit is in mask 0x209, so a toggle recomputes the auth
   * group, password and private key layout visibility and the checkbox in one pass.
   */
  private androidx.databinding.InverseBindingListener usePrivateKeyCheckandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
      @Override
      public void onChange() {
          boolean checked = usePrivateKeyCheck.isChecked();
          ConnectionInfo viewModelObj = viewModel;
          if (viewModelObj != null && checked != viewModelObj.usePrivateKey) {
              viewModelObj.usePrivateKey = checked;
              viewModelObj.notifyPropertyChanged(5);
          }
      }
  };
  /**
   * Starts with every bit set until the constructor's invalidateAll() narrows it to the full-rebind
   * flag 0x200.
   */
  private long mDirtyFlags = -1L;

  public ConnectionEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // mapBindings walks the inflated layout and returns 17 slots, numbered 0 to 16, which the
    // private constructor casts to the declared view types.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private ConnectionEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order must match the superclass parameter order; for example, slot 16 is the key
    // chooser button and slot 12 is the URL layout, and a wrong index either fails the cast or
    // binds the wrong view.
    super(bindingComponent, root
            , (Button) bindings[16]
            , (CheckBox) bindings[6]
            , (TextInputEditText) bindings[5]
            , (TextInputEditText) bindings[11]
            , (TextInputEditText) bindings[9]
            , (TextInputEditText) bindings[4]
            , (TextInputEditText) bindings[1]
            , (TextInputEditText) bindings[2]
            , (LinearLayout) bindings[8]
            , (TextInputLayout) bindings[14]
            , (TextInputLayout) bindings[10]
            , (TextInputLayout) bindings[15]
            , (TextInputLayout) bindings[3]
            , (TextInputLayout) bindings[12]
            , (TextInputLayout) bindings[13]
            , (CheckBox) bindings[7]
            );
    // Clears the tags mapBindings used to find each bound view; views listed in sViewsWithIds are
    // not touched here.
    this.compressedCheck.setTag(null);
    this.pathInput.setTag(null);
    this.passphraseInput.setTag(null);
    this.privateKeyInput.setTag(null);
    this.passwordInput.setTag(null);
    this.urlInput.setTag(null);
    this.usernameInput.setTag(null);
    this.authGroup.setTag(null);
    this.mboundView0 = (ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.passwordLayout.setTag(null);
    this.privateKeyLayout.setTag(null);
    this.usePrivateKeyCheck.setTag(null);
    // Links the root view to this binding before the first pass is scheduled.
    setRootTag(root);
    // Schedules the first full pass with bit 0x200, once all view fields have been assigned.
    invalidateAll();
  }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Assigns instead of ORing, because 0x200 is in every mask executeBindings tests, so
            // that bit alone refreshes everything.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
                // Returns true until executeBindings clears the bits; the initial value of -1
                // makes it true even before invalidateAll runs.
                return mDirtyFlags != 0;
        }
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local slot 0, where setViewModel registers the model, is observed; any other slot
        // returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return handleFieldChange(fieldId);
        }
        return false;
    }

    // Marks the bindings that depend on the changed view model property as dirty.
    private boolean handleFieldChange(int fieldId) {
        // Each id sets one bit: 0x2 url, 0x4 username, 0x8 usePrivateKey, 0x10 password, 0x20
        // path, 0x40 compressed, 0x80 privateKey, 0x100 passphrase. Id 0 sets 0x1, the same bit
        // setViewModel uses; that bit is in every value mask, so it refreshes every value but does
        // not reattach the listeners. Unknown ids return false.
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 73:
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            case 82:
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            case 5:
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            case 16:
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            case 54:
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            case 45:
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            case 75:
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            case 41:
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(ConnectionInfo ViewModel) {
        // Moves observation in slot 0 to the new model, so notifications from the previous model
        // no longer reach onFieldChange; it then marks 0x1, notifies its own observers with id 32
        // and requests a rebind.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 32 is accepted; an object of another type fails the cast, and any other
        // id returns false.
        if (32 == variableId) {
            setViewModel((ConnectionInfo) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Takes and clears the bits under the lock, so a change that arrives during the pass sets
        // fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConnectionInfo viewModel = this.viewModel;
        CharSequence viewModelUsername;
        boolean viewModelSftp;
        boolean viewModelUsePrivateKey;
        int sftpOptionsVisibility;
        CharSequence viewModelPath;
        boolean viewModelCompressed;
        CharSequence viewModelPrivateKey;
        CharSequence viewModelPassphrase;
        CharSequence viewModelUrl;
        CharSequence viewModelPassword;
        int privateKeyLayoutVisibility;

        // 0x3ff covers all ten bits. Each value is read only when its own mask matches; otherwise
        // it keeps a placeholder, which is never applied because the view update below tests the
        // same mask. For example, after a username edit only 0x4 is set: 0x205 matches and
        // username is read, but 0x221 does not, so path stays null and its field is left
        // untouched.
        if ((dirtyFlags & 0x3ffL) != 0) {
            viewModelUsername = (dirtyFlags & 0x205L) != 0 && viewModel != null ? viewModel.username : null;
            // sftp and usePrivateKey are read together, only under bits 0x1, 0x8 or 0x200, and
            // both count as false when the model is null.
            long sftpDirtyFlags = dirtyFlags & 0x209L;
            if (sftpDirtyFlags != 0) {
                if (viewModel != null) {
                    viewModelSftp = viewModel.sftp;
                    viewModelUsePrivateKey = viewModel.usePrivateKey;
                } else {
                    viewModelSftp = false;
                    viewModelUsePrivateKey = false;
                }
                if (sftpDirtyFlags != 0) {
                    dirtyFlags |= viewModelSftp ? 0x2000L : 0x1000L;
                }
                if ((dirtyFlags & 0x201L) != 0) {
                    dirtyFlags |= viewModelSftp ? 0x8000L : 0x4000L;
                }
                if ((dirtyFlags & 0x209L) != 0) {
                    dirtyFlags |= viewModelUsePrivateKey ? 0x20000L : 0x10000L;
                }
                // This value is applied only under mask 0x201, where the first test always holds,
                // so it works out to GONE when sftp is false and VISIBLE when sftp is true.
                if ((dirtyFlags & 0x201L) != 0 && !viewModelSftp) {
                    sftpOptionsVisibility = View.GONE;
                } else {
                    sftpOptionsVisibility = View.VISIBLE;
                }
                privateKeyLayoutVisibility = viewModelUsePrivateKey ? View.GONE : View.VISIBLE;
            } else {
                // These are placeholders; nothing under mask 0x209 or 0x201 is applied when this
                // branch runs.
                sftpOptionsVisibility = 0;
                viewModelSftp = false;
                viewModelUsePrivateKey = false;
                privateKeyLayoutVisibility = 0;
            }
            viewModelPath = (dirtyFlags & 0x221L) != 0 && viewModel != null ? viewModel.path : null;
            // A null model and a compressed value of false both leave the box unchecked.
            viewModelCompressed = (dirtyFlags & 0x241L) != 0 && viewModel != null && viewModel.compressed;
            viewModelPrivateKey = (dirtyFlags & 0x281L) != 0 && viewModel != null ? viewModel.privateKey : null;
            viewModelPassphrase = (dirtyFlags & 0x301L) != 0 && viewModel != null ? viewModel.passphrase : null;
            viewModelUrl = (dirtyFlags & 0x203L) != 0 && viewModel != null ? viewModel.url : null;
            viewModelPassword = (dirtyFlags & 0x211L) != 0 && viewModel != null ? viewModel.password : null;
        } else {
            viewModelPassword = null;
            viewModelUsername = null;
            viewModelPath = null;
            viewModelUrl = null;
            viewModelPrivateKey = null;
            viewModelPassphrase = null;
            sftpOptionsVisibility = 0;
            viewModelSftp = false;
            viewModelUsePrivateKey = false;
            viewModelCompressed = false;
            privateKeyLayoutVisibility = 0;
        }
        // Group visibility is VISIBLE only when sftp and usePrivateKey are both true; for example,
        // sftp true with usePrivateKey false gives GONE.
        long authDirtyFlags = dirtyFlags & 0x209L;
        int authVisibility;
        if (authDirtyFlags != 0) {
            boolean sftpWithPrivateKey;
            if (viewModelSftp) {
                sftpWithPrivateKey = viewModelUsePrivateKey;
            } else {
                sftpWithPrivateKey = false;
            }
            if (authDirtyFlags != 0) {
                dirtyFlags |= sftpWithPrivateKey ? 0x800L : 0x400L;
            }
            authVisibility = !sftpWithPrivateKey ? View.GONE : View.VISIBLE;
        } else {
            authVisibility = 0;
        }
        if ((dirtyFlags & 0x241L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.compressedCheck, viewModelCompressed);
        }
        if ((dirtyFlags & 0x201L) != 0) {
            this.compressedCheck.setVisibility(sftpOptionsVisibility);
            this.usePrivateKeyCheck.setVisibility(sftpOptionsVisibility);
        }
        // Listeners are attached only on a 0x200 pass, so they are installed once per
        // invalidateAll rather than on every model change; edits made before the first pass do not
        // reach the model.
        if ((dirtyFlags & 0x200L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.compressedCheck, null, compressedCheckandroidCheckedAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.pathInput, null, null, null, pathInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passphraseInput, null, null, null, passphraseInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.privateKeyInput, null, null, null, privateKeyInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, passwordInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.urlInput, null, null, null, urlInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.usernameInput, null, null, null, usernameInputandroidTextAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.usePrivateKeyCheck, null, usePrivateKeyCheckandroidCheckedAttrChanged);
        }
        // TextViewBindingAdapter.setText returns early when the text content is unchanged, so a
        // value that just came from the text watcher does not reset the field or its cursor.
        if ((dirtyFlags & 0x221L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pathInput, viewModelPath);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passphraseInput, viewModelPassphrase);
        }
        if ((dirtyFlags & 0x281L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.privateKeyInput, viewModelPrivateKey);
        }
        if ((dirtyFlags & 0x211L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordInput, viewModelPassword);
        }
        if ((dirtyFlags & 0x203L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.urlInput, viewModelUrl);
        }
        if ((dirtyFlags & 0x205L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usernameInput, viewModelUsername);
        }
        // The group, password and private key layout visibilities and the usePrivateKey check are
        // refreshed together, since all of them derive from the sftp and usePrivateKey reads under
        // this mask.
        if ((dirtyFlags & 0x209L) != 0) {
            this.authGroup.setVisibility(authVisibility);
            this.passwordLayout.setVisibility(authVisibility);
            this.privateKeyLayout.setVisibility(privateKeyLayoutVisibility);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.usePrivateKeyCheck, viewModelUsePrivateKey);
        }
    }
}
