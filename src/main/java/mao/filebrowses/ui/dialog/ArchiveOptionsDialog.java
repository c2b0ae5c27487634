package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.d;
import androidx.appcompat.widget.ag;
import androidx.f.a.c_2;
import androidx.f.a.e;

import mao.archive.fs.FileEntry;
import mao.filebrowses.R;
import mao.filebrowses.binding.PasswordDialogBindingBase;
import mao.filebrowses.ui.browser.CharsetSettings;
import app.util.Constants;
import app.util.Preconditions;
import org.tallafen.path.VfsPath;

/**
 * Dialog with options for an archive, such as the charset used for its file names.
 */
public final class ArchiveOptionsDialog extends c_2 {

	private VfsPath file;
	private CharsetSettings presenter;
	private PasswordDialogBindingBase binding;
	
	public static ArchiveOptionsDialog newInstance(VfsPath path) {
		Bundle args = new Bundle();
		args.putParcelable("file_key", path);
		ArchiveOptionsDialog dialog = new ArchiveOptionsDialog();
		dialog.f(args);
		return dialog;
	}
	
	@Override
	public Dialog a() {
		final e context = k();
		Preconditions.requireNonNull(context);
		binding = androidx.databinding.g.a(LayoutInflater.from(context), R.layout.dialog_archive_options, null);
		
		ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Constants.CHARSETS);
		//charset popup anchored to the value field
        final ag popupList = new ag(context);
        popupList.k = binding.valueSecond;
        popupList.a(adapter);
        // The popup closes after each pick so the chosen charset is visible in the field at once.
        popupList.l = (parent, view, position, id) -> {binding.valueSecond.setText((CharSequence) adapter.getItem(position));popupList.d();};

        binding.valueSecond.setOnClickListener(v -> popupList.c());
        // The charset presenter exists only for FileEntry keys; otherwise the form has no state
        // and Apply does nothing.
        if (file.getFileKey() instanceof FileEntry) {
			presenter = new CharsetSettings((FileEntry)file.getFileKey());
			binding.setState(presenter);
		}
		
		return new d.a_2(context).a(R.string.archive_options).a(binding.getRoot()).a(R.string.apply, (DialogInterface.OnClickListener)this::onApply).b(R.string.cancel, null).a();
	}

	private void onApply(DialogInterface dialogInterface, int i) {
		// presenter is null when the file key was not a FileEntry, so Apply then changes nothing.
		if (presenter != null) {presenter.apply();}
	}
	@Override
	public void a(Context context) {
		super.a(context); 
		Bundle args = q;
		Preconditions.requireNonNull(args);
		// The path is read on attach so it is set before the dialog is built, which dereferences
		// it without a check.
		this.file = args.getParcelable("file_key");
		Preconditions.requireNonNull(file);
	}
	
}
