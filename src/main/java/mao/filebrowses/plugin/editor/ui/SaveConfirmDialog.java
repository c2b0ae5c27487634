/*
 * Asks whether to save a file before leaving it, with the file's name in the message. newInstance
 * stores the path in the fragment arguments so that it survives recreation, and onCreateDialog
 * reads it back from there. Callers observe the result LiveData: Save sets true, Don't save sets
 * false, and Cancel sets nothing because its button has no listener.
 */
package mao.filebrowses.plugin.editor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import app.util.Preconditions;

import mao.common.dialog.BaseDialogFragment;

import mao.filebrowses.R;

import org.tallafen.path.VfsPath;

/**
 * Confirm to save a text file.
 */
public final class SaveConfirmDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
    /**
     * Holds no value until Save or Don't save is pressed. setValue needs the main thread, which is
     * where dialog clicks arrive.
     */
    public final MutableLiveData<Boolean> result = new MutableLiveData<>();

    public static SaveConfirmDialog newInstance(VfsPath file) {
        final Bundle args = new Bundle();
        args.putParcelable("file_key", file);
        final SaveConfirmDialog dialog = new SaveConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Create the dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // build display message
        final FragmentActivity activity = getActivity();
        // The builder needs the host activity, and the file path comes only from the arguments set
        // by newInstance.
        Preconditions.requireNonNull(activity);
        final Bundle arguments = getArguments();
        Preconditions.requireNonNull(arguments);
        final VfsPath file = arguments.getParcelable("file_key");

        return new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.save, this)
                .setNegativeButton(R.string.dont_save, this)
                .setNeutralButton(R.string.cancel, null)
                .setTitle(R.string.save)
                .setMessage(getString(R.string.save_confirm_message
                        , null != file ? file.name : ""))
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button maps to true. The negative button is the only other caller,
        // since Cancel registers no listener.
        result.setValue(DialogInterface.BUTTON_POSITIVE == which);
    }
}
