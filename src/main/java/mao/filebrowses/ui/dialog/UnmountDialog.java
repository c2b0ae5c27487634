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
        fragment.f(args);
        return fragment;
    }

    /**
     * Holds true for OK and false for cancel or any other dismissal; it stays unset until one of
     * these happens.
     */
    public final MutableLiveData<Boolean> result = new MutableLiveData<>();
    private VfsPath file;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = q;
        Preconditions.requireNonNull(args);
        this.file = Preconditions.requireNonNull(args.getParcelable("file_key"));
    }

    @Override
    public final Dialog a() {
        FragmentActivity activity = k();
        Preconditions.requireNonNull(activity);

        return new AlertDialog.Builder(activity)
                .a(R.string.umount)
                .b(file.buildPath())
                .a(R.string.ok, (p, w) -> result.b(Boolean.TRUE))
                .b(R.string.cancel, (p, w) -> result.b(Boolean.FALSE))
                .a();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A plain dismissal results in false, unless a button already set a value.
        if (result.a() == null) {
            result.b(Boolean.FALSE);
        }
    }
}
