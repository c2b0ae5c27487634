package mao.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Subclasses overriding onCreate(Bundle) must call super so the flag tested in onDestroyView()
 * gets set.
 */
public class BaseDialogFragment extends androidx.fragment.app.DialogFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // retain this fragment
    setRetainInstance(true);
  }

  @Override
  public void onDestroyView() {
    Dialog dialog = getDialog();
    // drop the dismiss message while the fragment is retained
    if (dialog != null  &&  getRetainInstance()) {
      dialog.setDismissMessage(null);
    }
    super.onDestroyView();
  }
}
