/*
 * Lets the user choose permission bits and applies them to every path selected in the explorer.
 * The mode integer from newInstance is wrapped in an IndexState that travels in the arguments and
 * is bound to the layout for editing. The explorer view model is fetched in onAttach, and OK
 * passes the currently selected paths and the edited mode index to changeModeAsync.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import mao.filebrowses.R;
import mao.filebrowses.binding.PermissionsBinding;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.ui.browser.IndexState;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Preconditions;

/**
 * Dialog that applies the chosen permissions to the
 * entire selection.
 *
 */
public final class PermissionsDialog extends DialogFragment {

	private IndexState mode;
	private ExplorerViewModel viewModel;


	public static PermissionsDialog newInstance(int mode) {
		Bundle args = new Bundle();
		// The raw mode is stored as an IndexState so the layout binding can edit it in place.
		args.putParcelable("mode_key", new IndexState(mode));
		PermissionsDialog dialog = new PermissionsDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		Preconditions.requireNonNull(context);
		PermissionsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_permissions, null, false);
		binding.setIndexState(mode);
		return new AlertDialog.Builder(context).setView(binding.getRoot()).setTitle(R.string.permissions).setPositiveButton(R.string.ok, this::applyMode).setNegativeButton(R.string.cancel, null).create();
	}

	private void applyMode(DialogInterface dlg, int which) {
		// Uses the selection at the moment OK is pressed, not when the dialog was opened.
		viewModel.changeModeAsync(viewModel.getSelectedPaths(), mode.index);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Assumes the host context is a FragmentActivity; the cast fails otherwise.
		viewModel = ViewModels.getExplorerViewModel((FragmentActivity)context);
		Bundle args = getArguments();
		Preconditions.requireNonNull(args);
		this.mode = args.getParcelable("mode_key");
	}

}
