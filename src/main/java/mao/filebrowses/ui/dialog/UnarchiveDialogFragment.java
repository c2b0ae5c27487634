/*
 * Shows a dialog for choosing a destination folder and a character encoding for extracting an
 * archive, then submits an extract operation. onAttach reads the archive path from the arguments.
 * It then fills a Labels model with that path minus its extension as the target and UTF-8 as the
 * encoding, and onCreateDialog binds the model to the layout. Clicking the path view opens a
 * folder chooser, and clicking the title view opens a charset list; their results are written back
 * into the model's title and subtitle. The positive button, wired in onDialogShow, reads both
 * values, submits an ExtractTask and dismisses.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import mao.common.dialog.SingleChoiceDialog;
import mao.filebrowses.R;
import mao.filebrowses.binding.DialogUnarchiveBinding;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.OperationService;
import mao.filebrowses.operations.tasks.ExtractTask;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.ui.browser.ExtractOperationListener;
import mao.filebrowses.ui.browser.Labels;
import mao.filebrowses.ui.chooser.FileChooserDialog;
import mao.filebrowses.ui.chooser.FileChooserDialog.ChoiceResult;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Constants;
import app.util.Preconditions;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

public class UnarchiveDialogFragment extends DialogFragment implements View.OnClickListener {

  private ExplorerViewModel viewModel;
  private VfsPath file;
  private Labels model;

  /**
   * Keeps the archive path in the fragment's arguments bundle, so it is still there when the
   * fragment is recreated; onAttach reads it back under the same key.
   */
  public static UnarchiveDialogFragment newInstance(final VfsPath file) {
    Bundle args = new Bundle();
    args.putParcelable("file_key", file);

    UnarchiveDialogFragment dialogFragment = new UnarchiveDialogFragment();
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  @Override public final Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    Preconditions.requireNonNull(activity);

    LayoutInflater inflater = LayoutInflater.from(activity);
    DialogUnarchiveBinding binding = DataBindingUtil.inflate(inflater, R.layout.dialog_unarchive, null, false);

    binding.setPresenter(this.model);
    // ScrollingMovementMethod lets a long target path scroll inside the text view instead of being
    // cut off.
    binding.pathView.setMovementMethod(new ScrollingMovementMethod());
    binding.pathView.setOnClickListener(v -> showPathPicker(v));
    // The title view opens the encoding list, and its choice lands in the model's subtitle.
    binding.titleView.setOnClickListener(v -> showCharsetPicker(v));

    // Setup the dialog builder
    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.extract_file)
        .setView(binding.getRoot()).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null);

    // The builder gives the positive button a null listener. The real one is attached in the show
    // listener, because getButton returns the button only once the dialog exists. Clicks then
    // reach onClick, which dismisses explicitly.
    final AlertDialog alertDialog = builder.create();
    alertDialog.setOnShowListener(di -> onDialogShow(alertDialog, di));

    return alertDialog;
  }

  /**
   * Arguments and the view model are read on attach, so model is ready before onCreateDialog builds the
   * dialog and binds to it.
   */
  @Override public final void onAttach(Context context) {
    super.onAttach(context);
    this.viewModel = ViewModels.getExplorerViewModel((FragmentActivity) context);

    Bundle args = getArguments();
    Preconditions.requireNonNull(args);
    this.file = args.getParcelable("file_key");
    Preconditions.requireNonNull(file);

    String name = file.buildPath();

    //Get the path and extract the substring before the extension
    int i = name.lastIndexOf('.');
    // Only the last dot counts: '/sdcard/a.tar.gz' becomes '/sdcard/a.tar'. With no dot, the full
    // path is kept as the default target.
    if (i != -1) {
      name = name.substring(0, i);
    }
    this.model = new Labels(name, "UTF-8");
  }

  @Override public void onClick(View view) {
    // Values are read at click time, so choices made through either picker, or edits to the bound
    // labels, are what gets extracted.
    String targetPath = this.model.title.toString();
    String encoding = this.model.subtitle.toString();

    VfsPath targetFolder = FileEntryFactory.fromPath(targetPath);
    Operation operation = new ExtractTask(file, targetFolder, encoding);

    // Listen for task progress
    operation.listener = new ExtractOperationListener(viewModel);

    OperationService.submit(operation);

    viewModel.refreshSelection();
    dismiss();
  }

  private void onDialogShow(AlertDialog alertDialog, DialogInterface dialogInterface) {
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
  }

  private void onPathSelected(ChoiceResult result) {
    // A null result leaves the current target unchanged.
    if (result == null) return;
    this.model.setTitle(result.path.buildPath());
  }

  private void showCharsetPicker(View view) {
    String[] charsets = Constants.ENCODINGS;
    String encoding = this.model.subtitle.toString();

    //Choose the default item
    int activatedIndex = -1;
    for (int i = 0; i < charsets.length; i++) {
      if (charsets[i].equals(encoding)) {
        activatedIndex = i;
        break;
      }
    }

    // Show charset list
    SingleChoiceDialog fragment = SingleChoiceDialog.newInstance(R.string.select_charset, charsets, activatedIndex);
    // Observing with this fragment as owner ties the callback to this fragment's lifecycle.
    fragment.selectedItem.observe(this, s -> onCharsetSelected(s));
    FragmentManager fragmentManager = getFragmentManager();
    assert fragmentManager != null;
    fragment.show(fragmentManager, null);
  }

  private void onCharsetSelected(String result) {
    this.model.setSubtitle(result);
  }

  private void showPathPicker(View view) {
    // The chooser opens at the parent of the current target: with '/sdcard/a' it starts in
    // '/sdcard'.
    VfsPath parent = FileEntryFactory.fromPath(this.model.title.toString());
    FileChooserDialog dialog = FileChooserDialog.newSaveInstance(R.string.select_extract_path, parent.parent);
    dialog.results.observe(this, result -> onPathSelected(result));
    FragmentManager fragmentManager = getFragmentManager();
    assert fragmentManager != null;
    dialog.show(fragmentManager, null);
  }
}
