package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.d;
import androidx.f.a.c_2;
import androidx.f.a.e;

import mao.filebrowses.R;
import mao.filebrowses.binding.PermissionsBinding;
import mao.filebrowses.ui.browser.BrowserViewModel2;
import mao.filebrowses.ui.browser.IndexState;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Preconditions;

/**
 * Dialog that applies the chosen permissions to the
 * entire selection.
 *
 */
public final class PermissionsDialog extends c_2 {

	private IndexState mode;
	private BrowserViewModel2 selection;


	public static PermissionsDialog newInstance(int mode) {
		Bundle args = new Bundle();
		args.putParcelable("mode_key", new IndexState(mode));
		PermissionsDialog dialog = new PermissionsDialog();
		dialog.f(args);
		return dialog;
	}

	@Override
	public Dialog a() {
		e context = k();
		Preconditions.requireNonNull(context);
		PermissionsBinding binding = androidx.databinding.g.a(LayoutInflater.from(i()), R.layout.dialog_permissions, null);
		binding.setIndexState(mode);
		return new d.a_2(context).a(binding.getRoot()).a(R.string.permissions).a(R.string.ok, this::applyMode).b(R.string.cancel, null).a();
	}

	private void applyMode(DialogInterface dlg, int which) {
		// The chosen mode index is applied to every selected path at once.
		selection.scanFiles(selection.getSelectedPaths(), mode.index);
	}

	@Override
	public void a(Context context) {
		super.a(context);
		// The view model is taken from the host activity so the dialog acts on the same selection
		// the browser shows.
		selection = ViewModels.getBrowserViewModel((e)context);
		Bundle args = q;
		Preconditions.requireNonNull(args);
		this.mode = args.getParcelable("mode_key");
	}

}
