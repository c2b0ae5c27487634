/*
 * Handles start and end for any operation shown with a progress dialog. On start, it adds the
 * operation to the view model's operations list and shows a progress dialog keyed by the
 * operation's serial. On end, it removes the operation, dismisses the dialog by tag, and refreshes
 * the current entry from the files the task removed and created.
 */
package mao.filebrowses.ui.browser;

import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.TaskListener;
import mao.filebrowses.operations.tasks.ResultTask;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.dialog.OperationFragment;
import mao.filebrowses.ui.dialog.OperationProgressDialog;

/**
 * Generic progress listener; it uses the same fragment tag as ExtractOperationListener.
 */
public final class ProgressOperationListener implements TaskListener {

    final ExplorerViewModel viewModel;

    public ProgressOperationListener(ExplorerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onStart(Operation op) {
        viewModel.operations.add(op);
        OperationProgressDialog dialog = OperationFragment.newInstance(op.serial, OperationProgressDialog.class);
        androidx.fragment.app.FragmentManager fm = BaseActivity.currentActivity.getSupportFragmentManager();

        dialog.show(fm, "bottom_operation_progress");
        // Executes the pending transaction at once, so the tagged dialog exists as soon as onStart
        // returns.
        fm.executePendingTransactions();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onEnd(Operation operation) {
        // Only ResultTask operations may reach this listener; any other type fails the cast with
        // ClassCastException.
        ResultTask t = (ResultTask) operation;
        viewModel.operations.remove(t);

        BaseActivity.dismissFragment("bottom_operation_progress");

        BrowserViewModel vm = viewModel.currentEntry.get();
        // With no current entry the file changes are not shown, though the operation is already
        // removed and the dialog dismissed.
        if (vm == null) return;

        // Removed files go first, then created files, so a path that appears in both lists ends up
        // present.
        vm.removeEntries(t.getRemovedFiles());
        vm.addEntries(t.getCreatedFiles());
    }
}
