package mao.filebrowses.util;

import androidx.databinding.InverseBindingListener;

import mao.common.view.CheckableImageButton;

public final class CheckableButtonBindings {

  /**
   * Writes to the button only when the state differs, so a binding that pushes back the value it
   * just read does not fire the change listener again and loop.
   */
  public static void setCheckedState(CheckableImageButton ciButton, boolean checked) {
    boolean checkedB = ciButton.isChecked();
    if (checkedB != checked) {
      ciButton.setChecked(checked);
    }
  }

  private static void dispatchChecked(
      final CheckableImageButton.OnCheckedChangeListener checkedListener,
      final InverseBindingListener attrChangedListener,
      final CheckableImageButton ciButton,
      final boolean checked) {
    if (checkedListener != null) {
      checkedListener.onCheckedChanged(ciButton, checked);
    }
    // The attribute listener must not be null here; the only caller shown always passes a non-null
    // one.
    attrChangedListener.onChange();
  }

  public static void setCheckedListener(
      final CheckableImageButton ciButton, final InverseBindingListener listener) {
    if (listener == null) {
      ciButton.setOnCheckedChangeListener(null);
    } else {
      // No user listener is chained, so only the two-way binding is notified of a change.
      ciButton.setOnCheckedChangeListener(
          (button, checked) -> dispatchChecked(null, listener, button, checked));
    }
  }
}
