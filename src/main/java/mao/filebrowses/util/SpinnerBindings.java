/*
 * Two-way binding for a spinner's selected value: selection changes are reported to an
 * InverseBindingListener, and an incoming value selects the first adapter item equal to it.
 */
package mao.filebrowses.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.InverseBindingListener;

public final class SpinnerBindings {

  public static void bindSelection(AppCompatSpinner spinner, CharSequence newSelectedValue,
      final InverseBindingListener newTextAttrChanged) {
    // A null listener leaves any previously set item-selected listener in place.
    if (newTextAttrChanged != null) {
      AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          newTextAttrChanged.onChange();
        }
      };
      spinner.setOnItemSelectedListener(listener);
    }
    // Compares with newSelectedValue.equals, so the items must be of a matching type; for example,
    // "b" among the items "a" and "b" selects position 1, and no match leaves the selection
    // unchanged.
    if (newSelectedValue != null) {
      SpinnerAdapter adapter = spinner.getAdapter();
      int position = 0;
      int itemCount = adapter.getCount();
      for (; position < itemCount; ++position) {
        if (newSelectedValue.equals(adapter.getItem(position))) {
          spinner.setSelection(position, true);
          break;
        }
      }
    }
  }
}
