/*
 * Asks the user to confirm a pending DeleteTask that it looks up in OperationService by
 * operationId, and sends the answer to the task through setConfirmed. The task gets true only for
 * OK. Cancel gets false from onClick, and any dismissal without a button, such as back or a touch
 * outside, gets false from onDismiss. Because a button click sets confirmed before the dialog
 * dismisses, the task receives exactly one answer.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import mao.filebrowses.R;
import mao.filebrowses.binding.OperationBinding;
import mao.filebrowses.operations.OperationService;
import mao.filebrowses.operations.tasks.DeleteTask;

public class DeleteConfirmDialog extends OperationFragment implements DialogInterface.OnClickListener {

    /**
     * Set by either button so that onDismiss, which runs after the click, does not send a second
     * answer.
     */
    private boolean confirmed;
    private DeleteTask operation;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        OperationBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.dialog_delete_confirm, null, false);
        // The operation stored under operationId must be a DeleteTask, or the cast fails.
        operation = (DeleteTask) OperationService.findOperation(operationId);
        binding.setOperation(operation);
        return new AlertDialog.Builder(getActivity())
                .setView(binding.getRoot())
                .setTitle(R.string.delete)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        confirmed = true;
        operation.setConfirmed(which == DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!confirmed) operation.setConfirmed(false);
    }
}
