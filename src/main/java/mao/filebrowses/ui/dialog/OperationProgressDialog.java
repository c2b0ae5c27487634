/*
 * Shows the progress of an operation from OperationService in a bottom sheet bound to the progress
 * layout, with a button that cancels the operation. The operation is found in onCreate by the
 * "operation_id" argument. If no operation is registered under that id, the fragment dismisses
 * itself.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import mao.common.view.BottomSheetDialog;
import mao.filebrowses.R;
import mao.filebrowses.binding.OperationProgressBinding;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.OperationService;
import app.util.Preconditions;

/**
 * 进度对话框
 */
public class OperationProgressDialog extends OperationFragment {

    private Operation operation;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Preconditions.requireNonNull(args);
        // Bundle.getInt gives 0 when the key is missing, so the lookup then uses id 0.
        operation = OperationService.findOperation(args.getInt("operation_id"));
        if (operation == null) {
            // The operation field stays null in this case, which the cancel handler checks before
            // use.
            dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sheet's content comes from onCreateView rather than from the dialog itself.
        return new BottomSheetDialog(getActivity(), getTheme());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OperationProgressBinding binding = DataBindingUtil.inflate(inflater, R.layout.bottom_operation_progress, container, false);
        // The layout reads its progress values from the bound operation.
        binding.setOperation(operation);
        binding.button.setOnClickListener(this::onCancelClicked);
        return binding.getRoot();
    }

    private void onCancelClicked(View view) {
        if (operation != null) {
            // The cancel button ends the operation through cancel() instead of merely hiding the
            // sheet.
            operation.cancel();
        }
    }
}
