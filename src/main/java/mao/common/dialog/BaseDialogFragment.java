package mao.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Subclasses overriding a(Bundle) must call super so the flag tested in e() gets set.
 */
public class BaseDialogFragment extends androidx.f.a.c_2 {

  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);

    // retain this fragment
    M = true;
  }

  @Override
  public void e() {
    Dialog dialog = f;
    // drop the dismiss message while the fragment is retained
    if (dialog != null  &&  M) {
      dialog.setDismissMessage(null);
    }
    super.e();
  }
}
