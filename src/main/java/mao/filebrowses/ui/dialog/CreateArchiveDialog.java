/*
 * Collects archive settings (name, format, compression level and optional encryption) in an
 * ArchiveOptions form. On Create, it submits an ArchiveTask that packs the explorer's selected
 * paths into a new file in the directory currently shown. The name is prefilled in onAttach from
 * that directory's name. The positive button's handling is replaced once the dialog is shown, so
 * invalid input keeps the dialog open. Progress reaches the explorer through a
 * ProgressOperationListener.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowses.R;
import mao.filebrowses.binding.OptionsBindingBase;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.OperationService;
import mao.filebrowses.operations.tasks.ArchiveTask;
import mao.filebrowses.ui.browser.ArchiveOptions;
import mao.filebrowses.ui.browser.BrowserViewModel;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.ui.browser.ProgressOperationListener;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Preconditions;
import org.tallafen.path.VfsPath;

public final class CreateArchiveDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Takes no arguments; every setting comes from the form and from the explorer's current state.
     */
    public static CreateArchiveDialog newInstance() {
        Bundle args = new Bundle();
        CreateArchiveDialog fragment = new CreateArchiveDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private ExplorerViewModel fileManager;
    private ArchiveOptions form;
    private OptionsBindingBase binding;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A fresh form is created on each attach, so any earlier edits are not carried into it.
        form = new ArchiveOptions();
        fileManager = ViewModels.getExplorerViewModel((FragmentActivity) context);

        // When no page is current, the name is left as the form's default.
        BrowserViewModel page = fileManager.currentEntry.get();
        if (page != null){
            form.setName(page.getCurrentState().current.name);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Preconditions.requireNonNull(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_create_archive, null, false);
        binding.setState(form);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_create_archive)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.create, null)
                .setNegativeButton(R.string.cancel, null).create();
        // the positive button validates the form before the dialog is dismissed
        dialog.setOnShowListener(dialog1 -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(CreateArchiveDialog.this));
        return dialog;
    }

    /**
     * Handles only the positive button; the dialog stays open, shaking the offending field, until
     * the name is non-empty and, when encryption is on, the password is set.
     */
    @Override
    public final void onClick(View v) {
        boolean dismiss = false;
        // The animation is loaded with the view's context, which stays available while the dialog
        // is showing.
        Context context = binding.getRoot().getContext();
        if (TextUtils.isEmpty(form.name)) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake);
            binding.nameInput.requestFocus();
            binding.nameInput.startAnimation(anim);
        } else if (form.encrypted && TextUtils.isEmpty(form.password)) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake);
            binding.passwordInput.requestFocus();
            binding.passwordInput.startAnimation(anim);
        } else {
            dismiss = true;
        }

        if (dismiss) {
            // submit form
            int level = String.valueOf(form.compressionLevel) != null ? Integer.parseInt(String.valueOf(form.compressionLevel)) : 0;
            String name = form.name.toString();
            // The extension comes from the format in lowercase; for the format ZIP, "photos"
            // becomes "photos.zip", while "photos.zip" is left as it is.
            String archiveExt = "." + form.format.toString().toLowerCase();
            String password = form.password == null ? null : form.password.toString();
            String encryptionMethod = form.encryptionMethod == null ? null : form.encryptionMethod.toString();

            // The check is case-sensitive, so "photos.ZIP" still gets ".zip" appended and becomes
            // "photos.ZIP.zip".
            if (!name.endsWith(archiveExt)) {
                name += archiveExt;
            }

            // If no page is current at submit time, no task is submitted, but the dialog is still
            // dismissed below.
            BrowserViewModel page = fileManager.currentEntry.get();
            if (page != null){
                VfsPath dir = page.getCurrentState().current;
                ArrayList<VfsPath> selectedPaths = fileManager.getSelectedPaths();
                // The archive goes in the directory shown on the page, which is not necessarily
                // the directory of each selected path.
                VfsPath archiveFile = dir.resolve(name);

                Operation operation = new ArchiveTask(selectedPaths, archiveFile, password, encryptionMethod , level);
                // The listener must be set before submit so the task can report progress from the
                // start.
                operation.listener = new ProgressOperationListener(fileManager);
                OperationService.submit(operation);
                // Runs right after the task is queued, before the archive necessarily exists.
                fileManager.refreshSelection();
            }
            dismiss();
        }
    }

}
