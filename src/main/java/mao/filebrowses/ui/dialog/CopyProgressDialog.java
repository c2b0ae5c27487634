/*
 * Shows the progress of a copy or move task inside an alert dialog. The task is looked up through
 * OperationService by the operation id that the base class reads from the arguments, and is bound
 * to the layout as its state. The title depends on whether the task is a move, Background only
 * closes the dialog, and Cancel cancels the task.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import mao.filebrowses.R;
import mao.filebrowses.binding.ProgressBindingBase;
import mao.filebrowses.operations.OperationService;
import mao.filebrowses.operations.OperationType;
import mao.filebrowses.operations.tasks.CopyTask;
import app.util.Preconditions;

/**
 * Dialog to show copy/move progress
 *
 */
public class CopyProgressDialog extends OperationFragment {

	private CopyTask operation;
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressBindingBase binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_copy_progress, null, false);
		// operationId is set by OperationFragment.onAttach, which runs before onCreateDialog; a
		// missing operation fails the requireNonNull check.
		operation = (CopyTask)OperationService.findOperation(operationId);
		Preconditions.requireNonNull(operation);
		binding.setState(operation);
		
		return new AlertDialog.Builder(getActivity())
				.setView(binding.getRoot())
				.setTitle(operation.getType() == OperationType.MOVE ? R.string.move_progress : R.string.copy_progress)
				.setPositiveButton(R.string.background, null)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						operation.cancel();
					}
				})
				.create();
	}
	
	

}
