/*
 * Ties a copy operation to the browser screen for its whole run. On start, the operation is added
 * to the view model's operations list and a copy progress dialog is shown for the operation's
 * serial. On end, the operation is removed, that dialog is dismissed by its tag, and the task's
 * removed and created files are applied to the current entry, if one exists.
 */
package mao.filebrowses.ui.browser;

import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.TaskListener;
import mao.filebrowses.operations.tasks.ResultTask;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.dialog.CopyProgressDialog;
import mao.filebrowses.ui.dialog.OperationFragment;

public final class CopyOperationListener implements TaskListener {

    final ExplorerViewModel viewModel;

    public CopyOperationListener(ExplorerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onStart(Operation op) {
        viewModel.operations.add(op);

        CopyProgressDialog dialog = OperationFragment.newInstance(op.serial, CopyProgressDialog.class);
        androidx.fragment.app.FragmentManager manager = BaseActivity.currentActivity.getSupportFragmentManager();

        dialog.show(manager, "CopyProgressDialogFragment");
        // Commits the show at once, so the tagged dialog is already in the fragment manager when
        // this method returns.
        manager.executePendingTransactions();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onEnd(Operation operation) {
        // The cast requires that only ResultTask operations reach this listener; any other
        // operation throws ClassCastException here.
        ResultTask t = (ResultTask) operation;
        viewModel.operations.remove(t);

        BaseActivity.dismissFragment("CopyProgressDialogFragment");

        BrowserViewModel vm = viewModel.currentEntry.get();
        // Without a current entry the file lists are left alone, though the operation has already
        // been removed and the dialog dismissed.
        if (vm == null) return;

        // Entries moved away are removed before the created ones are added.
        vm.removeEntries(t.getRemovedFiles());
        vm.addEntries(t.getCreatedFiles());
    }
}
