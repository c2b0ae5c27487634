package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import mao.archive.fs.ArchiveOptions;
import mao.filebrowses.R;
import mao.filebrowses.binding.PasswordDialogBindingBase;
import mao.filebrowses.ui.browser.CharsetSettings;
import app.util.Constants;
import app.util.Preconditions;
import org.tallafen.path.VfsPath;

/**
 * Dialog with options for an archive, such as the charset used for its file names.
 */
public final class ArchiveOptionsDialog extends DialogFragment {

	private VfsPath file;
	private CharsetSettings presenter;
	private PasswordDialogBindingBase binding;
	
	public static ArchiveOptionsDialog newInstance(VfsPath path) {
		Bundle args = new Bundle();
		args.putParcelable("file_key", path);
		ArchiveOptionsDialog dialog = new ArchiveOptionsDialog();
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity context = getActivity();
		Preconditions.requireNonNull(context);
		binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_archive_options, null, false);
		
		ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Constants.ENCODINGS);
		//charset popup anchored to the value field
        final ListPopupWindow popupList = new ListPopupWindow(context);
        popupList.setAnchorView(binding.valueSecond);
        popupList.setAdapter(adapter);
        // The popup closes after each pick so the chosen charset is visible in the field at once.
        popupList.setOnItemClickListener((parent, view, position, id) -> {binding.valueSecond.setText((CharSequence) adapter.getItem(position));popupList.dismiss();});

        binding.valueSecond.setOnClickListener(v -> popupList.show());
        // The charset presenter exists only when the mount has archive options; otherwise the form has no state
        // and Apply does nothing.
        if (file.getArchiveOptions() instanceof ArchiveOptions) {
			presenter = new CharsetSettings((ArchiveOptions)file.getArchiveOptions());
			binding.setState(presenter);
		}
		
		return new AlertDialog.Builder(context).setTitle(R.string.archive_options).setView(binding.getRoot()).setPositiveButton(R.string.apply, this::onApply).setNegativeButton(R.string.cancel, null).create();
	}

	private void onApply(DialogInterface dialogInterface, int i) {
		// presenter is null when the mount had no archive options, so Apply then changes nothing.
		if (presenter != null) {presenter.apply();}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context); 
		Bundle args = getArguments();
		Preconditions.requireNonNull(args);
		// The path is read on attach so it is set before the dialog is built, which dereferences
		// it without a check.
		this.file = args.getParcelable("file_key");
		Preconditions.requireNonNull(file);
	}
	
}
