package mao.filebrowses.openfile;

import android.content.Intent;

import androidx.databinding.m;
import androidx.databinding.n;
import androidx.databinding.q;
import androidx.lifecycle.p;
import androidx.lifecycle.u;
import androidx.lifecycle.v;

import java.util.List;

import mao.filebrowses.db.RepositoryHolder;
import mao.filebrowses.ui.BaseActivity;

/**
 * Holds the resolved app list and the current selection for the open and share sheets.
 */
public class OpenFileViewModel extends u implements ResolvedApp.SelectionListener {
	public final q<ResolvedApp> items = new m<>();
	public final p<ResolvedApp> selectedApp = new p<>();
	/**
	 * Kept in step with items by onItemsLoaded, not bound automatically.
	 */
	public final n emptyState = new n(false); //items.isEmpty()
	final RepositoryHolder database;
	boolean sharingMode;

	private OpenFileViewModel(RepositoryHolder db) {
		database = db;
	}

	private void onItemsLoaded(List<ResolvedApp> items) {
		// A null result is ignored, leaving the previous list shown.
		if (items == null) {
			return;
		}
		for (ResolvedApp app : items) {
			// Sets the listener before publishing, so rows can report taps as soon as they are
			// shown.
			app.listener = this;
		}
		this.items.clear();
		this.items.addAll(items);
		emptyState.a(items.isEmpty());
	}

	final void loadApps(Intent fileIntent) {
		selectedApp.b((ResolvedApp)null);
		FileOpener.queryActivities(fileIntent).then(result -> {
			onItemsLoaded(result);
		});
	}

	@Override
	public void onSelected(ResolvedApp item) {
		// In sharing mode one tap launches at once through the shared sheet, with no selection
		// step.
		if (sharingMode) {
			androidx.fragment.app.Fragment found = BaseActivity.currentActivity.getSupportFragmentManager()
				.findFragmentByTag("file_shared_bottom_sheet");
			if (found instanceof OpenWithDialog) {
				OpenWithDialog dialog = (OpenWithDialog)found;
				dialog.a(true);
				dialog.launchComponent(item.resolveInfo.activityInfo.packageName,
					item.resolveInfo.activityInfo.name);
			}
			return;
		}
		ResolvedApp oldApp = selectedApp.a();
		// A second tap on the already selected app launches it; a tap on another app only moves
		// the selection.
		if (item.selected && oldApp == item) {
			androidx.fragment.app.Fragment found = BaseActivity.currentActivity.getSupportFragmentManager()
				.findFragmentByTag("file_open_bottom_sheet");
			if (found instanceof OpenFileDialogFragment) {
				OpenFileDialogFragment dialog = (OpenFileDialogFragment)found;
				dialog.a(true);
				dialog.launchComponent(item.resolveInfo.activityInfo.packageName,
					item.resolveInfo.activityInfo.name);
			}
		} else if (oldApp != item) {
			if (oldApp != null) {
				oldApp.setSelected(false);
			}
			item.setSelected(true);
			selectedApp.b(item);
		}
	}

	public static final class OpenFileViewModelFactory extends v.c_2 {
		private final RepositoryHolder database;

		public OpenFileViewModelFactory(RepositoryHolder db) {
			database = db;
		}

		@Override
		public <T extends u> T a(Class<T> viewModelClass) {
			return (T)new OpenFileViewModel(database);
		}
	}
}
