/*
 * Shows the properties of the explorer's current selection in a bottom sheet. In onCreate it reads
 * the selected paths from ExplorerViewModel, submits a PropertiesTask for them, and binds that
 * same task into the layout in onCreateView. The checksum button opens a ChecksumFragment, but
 * only when the selection is a single file that is not a directory.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowses.R;
import mao.filebrowses.binding.PropertiesBinding;
import mao.filebrowses.operations.OperationService;
import mao.filebrowses.operations.tasks.PropertiesTask;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Preconditions;
import org.tallafen.path.VfsPath;

/**
 * 选中文件的属性
 */
public class PropertiesDialog extends BaseDialogFragment {

    /**
     * The properties dialog starts PropertiesTask when it is created and stops it when it is
     * destroyed, so the figures fill in while it is open.
     */
    private ExplorerViewModel fileManager;
    /**
     * This one task instance is shared by the binding, the checksum handler and onDestroy.
     */
    private PropertiesTask operation;

    public static PropertiesDialog newInstance() {
        Bundle args = new Bundle();
        PropertiesDialog fragment = new PropertiesDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        Preconditions.requireNonNull(activity);
        fileManager = ViewModels.getExplorerViewModel(activity);

        // The selection is read once, when the dialog is created.
        ArrayList<VfsPath> selectedPaths = fileManager.getSelectedPaths();
        operation = new PropertiesTask(selectedPaths);
        // onCreate runs again when the fragment is recreated, which submits a new task for the
        // selection at that time.
        OperationService.submit(operation);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), getTheme());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PropertiesBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_properties, container, false);
        binding.baseProperties.checksumButton.setOnClickListener(this::onChecksumClicked);
        binding.setOperation(operation);
        return binding.getRoot();
    }

    private void onChecksumClicked(View view) {
        // For any other selection, such as several files or a directory, the click does nothing.
        if (operation.isSingleNonDirectory()) {
            VfsPath file = operation.files.get(0);
            Bundle args = new Bundle();
            // The file is passed under the "file_key" argument.
            args.putParcelable("file_key", file);
            ChecksumFragment fragment = new ChecksumFragment();
            fragment.setArguments(args);
            FragmentManager fragmentManager = getFragmentManager();
            assert fragmentManager != null;
            fragment.show(fragmentManager, "checksum_bottom_sheet");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only sets the task's cancelled flag; the work stops once PropertiesTask reads that flag.
        operation.cancelled = true;
    }
}
