/*
 * Binding adapters that keep a CheckableImageButton's checked state in two-way sync:
 * setCheckedState pushes a value in, and setCheckedListener routes user toggles to an
 * InverseBindingListener through dispatchChecked.
 */
package mao.filebrowses.util;

import androidx.databinding.InverseBindingListener;

import mao.common.view.CheckableImageButton;

public final class CheckableButtonBindings {

  public static void setCheckedState(CheckableImageButton button, boolean checked) {
    // Skips setChecked when the state already matches, so a value that came from the button is not
    // set on it a second time.
    if (button.isChecked() != checked) {
      button.setChecked(checked);
    }
  }

  private static void dispatchChecked(
      final CheckableImageButton.OnCheckedChangeListener checkedListener,
      final InverseBindingListener attrChangedListener,
      final CheckableImageButton button,
      final boolean checked) {
    if (checkedListener != null) {
      checkedListener.onCheckedChanged(button, checked);
    }
    // The attribute listener must not be null here; the only caller always passes a non-null
    // one.
    attrChangedListener.onChange();
  }

  public static void setCheckedListener(
      final CheckableImageButton button, final InverseBindingListener listener) {
    if (listener == null) {
      button.setOnCheckedChangeListener(null);
    } else {
      // No separate checked listener is supported here; the callback passes null for it, so only
      // the inverse listener runs.
      button.setOnCheckedChangeListener(
          (source, checked) -> dispatchChecked(null, listener, source, checked));
    }
  }
}
