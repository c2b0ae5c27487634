/*
 * Asks whether to overwrite an existing file, shown by its path, and reports the choice to the
 * caller's callback as overwrite or skip plus an apply-to-all flag. A button click delivers the
 * choice. Any other dismissal delivers (false, false) from onDismiss, so a callback that is set
 * hears exactly one result. The callback is a plain field that is not stored in the arguments, so
 * an instance the system recreates has no callback and reports nothing.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowses.R;
import app.util.Preconditions;
import org.tallafen.path.VfsPath;

/**
 * 询问用户是否需要覆盖当前文件对话框
 */
public final class FileOverwriteDialog extends BaseDialogFragment {

    private VfsPath file;
    /**
     * Must be set by the caller before the dialog is shown; it is not restored with the fragment.
     */
    public OverwriteCallback callback;
    /**
     * Set before the callback runs so the dismissal that follows a button click does not send a
     * second, negative result.
     */
    private boolean resultDelivered = false;
    private CheckBox applyToAllCheckBox;

    public static FileOverwriteDialog newInstance(VfsPath key) {
        Bundle args = new Bundle();
        args.putParcelable("file_key", key);
        FileOverwriteDialog fragment = new FileOverwriteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Preconditions.requireNonNull(args);
        // The path may be absent, in which case the message keeps the layout's text.
        this.file = args.getParcelable("file_key");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Preconditions.requireNonNull(activity);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_file_overwrite_confirm, null);
        applyToAllCheckBox = view.findViewById(R.id.checkBox); // 是否应用到所有

        TextView message = view.findViewById(R.id.message_text);
        if (file != null) {
            message.setText(file.buildPath());
        }

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.file_exists)
                .setView(view)
                .setPositiveButton(R.string.file_overwrite, this::onButtonClicked)
                .setNegativeButton(R.string.file_skip, this::onButtonClicked)
                .create();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!resultDelivered && callback != null) {
            // Any dismissal without a button, such as back or a touch outside, counts as skip, and
            // the choice is not applied to all.
            callback.onResult(false, false);
        }
    }

    private void onButtonClicked(DialogInterface dialog, int which) {
        resultDelivered = true;
        if (callback != null) {
            // 如果点击的是 ok 按钮，选择覆盖；若点击的是取消，则返回不选择
            callback.onResult(which == DialogInterface.BUTTON_POSITIVE, applyToAllCheckBox.isChecked());
        }
    }

    /**
     * Receives one answer per dialog; applyToAll is the checkbox state when a button was pressed.
     */
    public interface OverwriteCallback {
        void onResult(boolean overwrite, boolean applyToAll);
    }
}
