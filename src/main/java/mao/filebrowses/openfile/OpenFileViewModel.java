/*
 * Holds the app list, the current selection and an empty flag for the open-file and share sheets.
 * loadApps clears the selection and fills items from FileOpener's query result, making this view
 * model the SelectionListener of every app it loads. In sharing mode a tap launches the app at
 * once through the fragment tagged file_shared_bottom_sheet. Otherwise the first tap selects an
 * app, and a second tap on the selected app launches it through the fragment tagged
 * file_open_bottom_sheet.
 */
package mao.filebrowses.openfile;

import android.content.Intent;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import mao.filebrowses.db.AssociationRepositoryHolder;
import mao.filebrowses.ui.BaseActivity;

public class OpenFileViewModel extends ViewModel implements ResolvedApp.SelectionListener {
	public final ObservableList<ResolvedApp> items = new ObservableArrayList<>();
	public final MutableLiveData<ResolvedApp> selectedApp = new MutableLiveData<>();
	public final ObservableBoolean emptyState = new ObservableBoolean(false); //items.isEmpty()
	final AssociationRepositoryHolder database;
	boolean sharingMode;

	private OpenFileViewModel(AssociationRepositoryHolder db) {
		database = db;
	}

	/**
	 * Null results are ignored and the previous list stays in place; otherwise the list is
	 * replaced whole and emptyState follows its size.
	 */
	private void onItemsLoaded(List<ResolvedApp> items) {
		if (items == null) {
			return;
		}
		for (ResolvedApp app : items) {
			app.listener = this;
		}
		this.items.clear();
		this.items.addAll(items);
		emptyState.set(items.isEmpty());
	}

	final void loadApps(Intent fileIntent) {
		// Clearing the selection first disables the dialog buttons until the user picks from the
		// new list.
		selectedApp.setValue(null);
		FileOpener.queryActivities(fileIntent).observeForever(result -> {
			onItemsLoaded(result);
		});
	}

	@Override
	public void onSelected(ResolvedApp item) {
		if (sharingMode) {
			androidx.fragment.app.Fragment found = BaseActivity.currentActivity.getSupportFragmentManager()
				.findFragmentByTag("file_shared_bottom_sheet");
			if (found instanceof OpenWithDialog) {
				OpenWithDialog dialog = (OpenWithDialog)found;
				dialog.dismissAllowingStateLoss();
				dialog.launchComponent(item.resolveInfo.activityInfo.packageName,
					item.resolveInfo.activityInfo.name);
			}
			return;
		}
		ResolvedApp oldApp = selectedApp.getValue();
		// Second tap on the app that is already selected: launch it.
		if (item.selected && oldApp == item) {
			androidx.fragment.app.Fragment found = BaseActivity.currentActivity.getSupportFragmentManager()
				.findFragmentByTag("file_open_bottom_sheet");
			if (found instanceof OpenFileDialogFragment) {
				OpenFileDialogFragment dialog = (OpenFileDialogFragment)found;
				dialog.dismissAllowingStateLoss();
				dialog.launchComponent(item.resolveInfo.activityInfo.packageName,
					item.resolveInfo.activityInfo.name);
			}
		} else if (oldApp != item) {
			if (oldApp != null) {
				oldApp.setSelected(false);
			}
			item.setSelected(true);
			selectedApp.setValue(item);
		}
	}

	/**
	 * Supplies the repository holder, since the view model's constructor is private.
	 */
	public static final class OpenFileViewModelFactory extends ViewModelProvider.NewInstanceFactory {
		private final AssociationRepositoryHolder database;

		public OpenFileViewModelFactory(AssociationRepositoryHolder db) {
			database = db;
		}

		@Override
		public <T extends ViewModel> T create(Class<T> viewModelClass) {
			return (T)new OpenFileViewModel(database);
		}
	}
}
