/*
 * Prompts for a password with a "remember" checkbox and reports to the caller's callback field. OK
 * reports the typed text and the checkbox state. Any other way of closing, including Cancel (which
 * has no listener of its own), reports (null, false) from onDismiss.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowses.R;
import app.util.Preconditions;

public final class PasswordInputDialog extends BaseDialogFragment {

    public static PasswordInputDialog newInstance() {
        return new PasswordInputDialog();
    }

    /**
     * Set in the OK handler before the callback runs, because the dismissal that follows the click
     * would otherwise also report a cancelled result.
     */
    private boolean resultDelivered = false;
    /**
     * Must be set before showing; it is not kept in the arguments, so a recreated instance has
     * none.
     */
    public PasswordCallback callback;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!resultDelivered && callback != null) {
            // A null password means the dialog closed without OK.
            callback.onResult(null, false);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Preconditions.requireNonNull(activity);
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_password_input, null);
        EditText password = content.findViewById(R.id.et_password);
        CheckBox remember = content.findViewById(R.id.cb_remember);

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.input_password)
                .setView(content)
                .setPositiveButton(R.string.ok, (dialog, which) -> onPositiveClick(password, remember, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void onPositiveClick(EditText password, CheckBox remember, DialogInterface dialog, int which) {
        resultDelivered = true;
        if (callback != null) {
            // An empty field yields "" rather than null, so callers can tell an empty entry from a
            // cancellation.
            callback.onResult(password != null ? password.getText().toString() : null, remember.isChecked());
        }
    }

    public interface PasswordCallback {
        void onResult(String password, boolean remember);
    }
}
