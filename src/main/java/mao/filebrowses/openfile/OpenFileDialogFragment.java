/*
 * Shows a bottom sheet listing the apps that can handle a file's intent, and opens the file with
 * the one the user picks. onCreate reads the file, the intent and any existing ExtensionMapping
 * from the arguments, then starts the app query through OpenFileViewModel, whose selection enables
 * or disables the two dialog buttons. onCreateView binds the list to that view model, so onCreate
 * must have run first. Both buttons lead to onClick, which saves the mapping, marked as default
 * for the positive button only, and launches the chosen activity. The open-as button swaps the
 * intent's MIME type and reloads the list.
 */
package mao.filebrowses.openfile;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mao.common.dialog.BaseDialogFragment;
import mao.common.dialog.ListDialogFragment;
import mao.common.view.ButtonBottomSheetDialog;
import mao.common.view.NegativeButtonClickListener;
import mao.common.view.PositiveButtonClickListener;
import mao.filebrowses.R;
import mao.filebrowses.binding.IconTextBinding;
import mao.filebrowses.binding.ListPanelBinding;
import mao.filebrowses.db.model.ExtensionMapping;
import mao.filebrowses.viewmodel.ViewModels;
import mao.filebrowses.viewmodel.WeakAdapterObserver;
import mao.filebrowses.ui.BaseApp;
import app.util.FileTypes;
import app.util.Preconditions;

import org.tallafen.path.VfsPath;

public class OpenFileDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {
	private VfsPath file;
	private Intent fileIntent;
	private ExtensionMapping association;
	private OpenFileViewModel viewModel;
	private ListPanelBinding binding;

	/**
	 * Puts the inputs in the arguments bundle so that onCreate can read them back, including after
	 * the fragment is recreated.
	 */
	public static OpenFileDialogFragment newInstance(VfsPath file, Intent intent, ExtensionMapping association) {
		OpenFileDialogFragment fragment = new OpenFileDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable("file", file);
		args.putParcelable("intent", intent);
		args.putParcelable("association", association);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		Preconditions.requireNonNull(activity);
		return new ButtonBottomSheetDialog(activity, getTheme());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_open_file_content, container, false);
		binding.setPanel(viewModel);
		binding.list.setAdapter(new AppListAdapter(viewModel.items));
		binding.button.setOnClickListener(view -> {
			showOpenAsDialog(view);
		});
		// Button labels and listeners are set up once the dialog is shown.
		getDialog().setOnShowListener(dialog -> {
			setupDialogButtons(dialog);
		});
		return binding.getRoot();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		Preconditions.requireNonNull(args);
		file = args.getParcelable("file");
		fileIntent = args.getParcelable("intent");
		association = args.getParcelable("association");
		// The selection observer is tied to this fragment's lifecycle and updates the buttons on
		// each change; loadApps first resets the selection to null, so both buttons start
		// disabled.
		viewModel = ViewModels.getOpenFileViewModel(this);
		viewModel.loadApps(fileIntent);
		viewModel.selectedApp.observe(this, app -> {
			updateButtons(app);
		});
	}

	private void setupDialogButtons(DialogInterface dialogInterface) {
		updateButtons(viewModel.selectedApp.getValue());
		// The positive button reads open always and the negative one open once; both wrappers get
		// the dialog and this fragment as the click target.
		ButtonBottomSheetDialog dialog = (ButtonBottomSheetDialog)dialogInterface;
		TextView button = dialog.positiveButton;
		button.setText(R.string.open_always);
		button.setOnClickListener(new PositiveButtonClickListener(dialog, this));

		button = dialog.negativeButton;
		button.setText(R.string.open_once);
		button.setOnClickListener(new NegativeButtonClickListener(dialog, this));
	}

	/**
	 * Enables both buttons only while an app is selected. A button that is not there yet is
	 * skipped, and setupDialogButtons repeats the call when the dialog is shown.
	 */
	private void updateButtons(ResolvedApp app) {
		boolean hasSelection = app != null;
		ButtonBottomSheetDialog dialog = (ButtonBottomSheetDialog)getDialog();
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (button != null) {
			button.setEnabled(hasSelection);
		}
		button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (button != null) {
			button.setEnabled(hasSelection);
		}
	}

	private void showOpenAsDialog(View anchor) {
		FragmentManager fm = getFragmentManager();
		String[] items = BaseApp.getAppResources().getStringArray(R.array.open_as_items);
		ListDialogFragment dialog = ListDialogFragment.newInstance(R.string.open_as, items);
		// The label chosen in the list dialog comes back through selectedItem and is turned into a
		// MIME type.
		dialog.selectedItem.observe(this, (String item) -> {
			openWithMimeType(items, item);
		});
		assert fm != null;
		dialog.show(fm, null);
	}

	/**
	 * Sets an explicit component on the file intent so that only that activity handles it;
	 * OpenFileViewModel also calls this when an already selected app is tapped again.
	 */
	final void launchComponent(String packageName, String className) {
		fileIntent.setComponent(new ComponentName(packageName, className));
		FileOpener.launchFile(fileIntent, file);
	}

	/**
	 * The label's index in open_as_items picks the MIME type at the same index in
	 * open_as_mime_types, so the two arrays must stay parallel. A label that is not found falls
	 * back to the last index, e.g. position 3 for four items. The data Uri is kept and only the
	 * type changes, and loadApps then clears the selection and queries again.
	 */
	private void openWithMimeType(String[] items, String mimeType) {
		int position = items.length - 1;
		for (int i = 0; i < items.length; ++i) {
			if (items[i].equals(mimeType)) {
				position = i;
				break;
			}
		}
		Resources resources = BaseApp.getAppResources();
		String[] mimeTypes = resources.getStringArray(R.array.open_as_mime_types);
		Uri data = fileIntent.getData();
		fileIntent.setDataAndType(data, mimeTypes[position]);
		viewModel.loadApps(fileIntent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		binding.list.setAdapter(null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismisses first, then stops when no app is selected or no file was passed.
		dismissAllowingStateLoss();
		ResolvedApp app = viewModel.selectedApp.getValue();
		if (app == null || file == null) {
			return;
		}
		// A new mapping is keyed by the file extension (by the name when it has none, as FileOpener
		// looks it up); an existing one keeps its identity and only its target changes.
		if (association == null) {
			String ext = FileTypes.getExtension(file.name);
			association = new ExtensionMapping(ext.isEmpty() ? file.name : ext,
				app.resolveInfo.activityInfo.packageName,
				app.resolveInfo.activityInfo.name,
				false);
		} else {
			association.packageName = app.resolveInfo.activityInfo.packageName;
			association.className = app.resolveInfo.activityInfo.name;
		}
		// A which value of BUTTON_POSITIVE (open always) stores the mapping as the default; any
		// other value stores it as non-default.
		association.isDefault = which == DialogInterface.BUTTON_POSITIVE;
		viewModel.database.source.insert(association);
		launchComponent(association.packageName, association.className);
	}

	public static final class AppListAdapter extends RecyclerView.Adapter {
		private List<ResolvedApp> items;
		private WeakAdapterObserver itemsObserver;

		/**
		 * this.items is still null when the constructor runs, so only a null list returns early,
		 * and getItemCount then gives 0. An observable list gets a WeakAdapterObserver for this
		 * adapter as its change callback.
		 */
		AppListAdapter(List<ResolvedApp> data) {
			List<ResolvedApp> items = this.items;
			if (items == data) {
				return;
			}
			if (items instanceof ObservableList) {
				((ObservableList)items).removeOnListChangedCallback(itemsObserver);
			}
			this.items = data;
			if (this.items instanceof ObservableList) {
				if (itemsObserver == null) {
					itemsObserver = new WeakAdapterObserver(this);
				}
				((ObservableList)this.items).addOnListChangedCallback(itemsObserver);
			}
			notifyDataSetChanged();
		}

		@Override
		public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			IconTextBinding binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_list_item, parent, false);
			return new AppViewHolder(binding);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			AppViewHolder appHolder = (AppViewHolder)holder;
			// Runs the bindings at once so the row shows its new item in this layout pass.
			appHolder.binding.setItem(items.get(position));
			appHolder.binding.executePendingBindings();
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		public static final class AppViewHolder extends RecyclerView.ViewHolder {
			public final IconTextBinding binding;

			AppViewHolder(IconTextBinding binding) {
				super(binding.getRoot());
				this.binding = binding;
			}
		}
	}
}
