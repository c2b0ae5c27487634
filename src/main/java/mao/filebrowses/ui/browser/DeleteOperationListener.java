/*
 * Ties a delete operation to the browser screen. On start, it records the operation and shows a
 * confirmation dialog keyed by the operation's serial. On end, it removes the operation, dismisses
 * that dialog by tag, and updates the current entry with the files the task removed and created.
 */
package mao.filebrowses.ui.browser;

import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.TaskListener;
import mao.filebrowses.operations.tasks.ResultTask;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.dialog.DeleteConfirmDialog;
import mao.filebrowses.ui.dialog.OperationFragment;

public final class DeleteOperationListener implements TaskListener {

    final ExplorerViewModel viewModel;

    public DeleteOperationListener(ExplorerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onStart(Operation op) {
        viewModel.operations.add(op);
        // The dialog gets only the operation's serial and uses it to find the operation it belongs
        // to.
        DeleteConfirmDialog dialog = OperationFragment.newInstance(op.serial, DeleteConfirmDialog.class);
        androidx.fragment.app.FragmentManager fm = BaseActivity.currentActivity.getSupportFragmentManager();

        dialog.show(fm, "DeleteConfirmFragment");
        // Executing pending transactions adds the dialog now, rather than on a later main-thread
        // pass.
        fm.executePendingTransactions();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onEnd(Operation operation) {
        ResultTask t = (ResultTask) operation;
        viewModel.operations.remove(t);

        BaseActivity.dismissFragment("DeleteConfirmFragment");

        BrowserViewModel vm = viewModel.currentEntry.get();
        if (vm == null) return;

        // Removed files are dropped before created files are added, the same order as the copy
        // listener.
        vm.removeEntries(t.getRemovedFiles());
        vm.addEntries(t.getCreatedFiles());
    }
}
