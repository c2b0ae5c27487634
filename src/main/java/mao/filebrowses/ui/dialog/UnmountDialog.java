/*
 * Asks the user to confirm unmounting a path and publishes the answer through the result LiveData.
 * The answer is TRUE for OK, and FALSE for Cancel or for any dismissal without a button. Callers
 * observe result after creating the dialog through newInstance, which supplies the path that
 * onAttach requires.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowses.R;
import app.util.Preconditions;
import org.tallafen.path.VfsPath;

public final class UnmountDialog extends BaseDialogFragment {

    public static UnmountDialog newInstance(VfsPath file) {
        Bundle args = new Bundle();
        args.putParcelable("file_key", file);
        UnmountDialog fragment = new UnmountDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public so the caller can observe it; set on the main thread from button and dismiss
     * callbacks.
     */
    public final MutableLiveData<Boolean> result = new MutableLiveData<>();
    private VfsPath file;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        Preconditions.requireNonNull(args);
        // A missing path fails at attach time rather than when the message is built.
        this.file = Preconditions.requireNonNull(args.getParcelable("file_key"));
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Preconditions.requireNonNull(activity);

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.umount)
                .setMessage(file.buildPath())
                .setPositiveButton(R.string.ok, (dialog, which) -> result.setValue(Boolean.TRUE))
                .setNegativeButton(R.string.cancel, (dialog, which) -> result.setValue(Boolean.FALSE))
                .create();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A button has already set the value before the dismissal, so only back or a touch outside
        // reaches this branch, and observers get a single answer.
        if (result.getValue() == null) {
            result.setValue(Boolean.FALSE);
        }
    }
}
