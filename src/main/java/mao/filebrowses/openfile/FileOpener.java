/*
 * Opens a virtual file in another activity by building an ACTION_VIEW intent with a content URI
 * and a MIME type, then choosing the target. openFile either shows the chooser sheet at once or
 * looks up a saved mapping for the file's extension. openWithSaved launches a default that is
 * still installed; otherwise it queries matching activities in the background, and onResolved
 * launches the only match or shows the sheet. Launches go through launchFile and
 * startActivitySafely, which grant read access to the URI and turn launch failures into toasts.
 */
package mao.filebrowses.openfile;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.db.model.ExtensionMapping;
import mao.filebrowses.providers.VirtualFileProvider;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.BaseApp;
import app.util.FileTypes;

import org.tallafen.path.VfsPath;

/**
 * Launches files in the appropriate app, using the saved {@link ExtensionMapping} for the file's
 * extension when there is one.
 */
public final class FileOpener {

  public static LiveData<List<ResolvedApp>> queryActivities(Intent intent) {
    MutableLiveData<List<ResolvedApp>> liveList = new MutableLiveData<>();
    // The package manager query runs on the background executor. Callers get the result by
    // observing the returned LiveData, which has no value until then.
    BaseApp.getExecutors().backgroundExecutor.execute(() -> queryActivitiesInto(intent, liveList));
    return liveList;
  }

  public static void startActivitySafely(Context context, Intent intent) {
    // A successful start returns without a toast. ActivityNotFoundException shows its own message,
    // while any other exception falls through to the generic error toast below.
    try {
      context.startActivity(intent);
      return;
    } catch (ActivityNotFoundException e) {
      // Intent to handler-less activity
      BaseApp.showToast(R.string.activity_not_found);
      return;
    } catch (Exception ignored) {
      // SecurityException, etc
    }
    BaseApp.showToast(R.string.start_intent_error);
  }

  private static void queryActivitiesInto(
      Intent input, MutableLiveData<List<ResolvedApp>> liveList) {
    final PackageManager pm = BaseApp.getInstance().getPackageManager();
    // MATCH_DEFAULT_ONLY limits the results to activities that declare CATEGORY_DEFAULT, which are
    // the ones an implicit startActivity can reach.
    List<ResolveInfo> activities = pm.queryIntentActivities(input, PackageManager.MATCH_DEFAULT_ONLY);
    List<ResolvedApp> apps = new ArrayList<>(activities.size());
    for (ResolveInfo resolve : activities) {
      apps.add(new ResolvedApp(pm, resolve));
    }
    // postValue is used because this runs on a background thread.
    liveList.postValue(apps);
  }

  static void launchFile(Intent intent, VfsPath path) {
    // The receiving activity needs this flag to read the content URI.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    ComponentName component = intent.getComponent();
    // An intent with no explicit component gives an empty class name, so it never gets the path
    // extra.
    String className = component != null ? component.getClassName() : "";
    // Only the app's own activities receive the path extra
    if (className.startsWith("mao.filebrowses") && path != null) {
      intent.putExtra("file", (Parcelable) path);
    }
    startActivitySafely(BaseApp.getInstance(), intent);
  }

  // Callback for resolved apps
  private static void onResolved(
      Intent intent, VfsPath file, ExtensionMapping mapping, List<ResolvedApp> activities) {
    if (activities == null) {
      return; // no handlers
    }

    // A single handler is launched directly with an explicit component. An empty list or several
    // handlers go to the sheet instead.
    if (activities.size() == 1) {
      ActivityInfo activityInfo = activities.get(0).resolveInfo.activityInfo;
      intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
      launchFile(intent, file);
    } else {
      // Show bottom sheet picker UI
      showOpenWithSheet(file, intent, mapping);
    }
  }

  private static void openWithSaved(
      BaseApp app, Intent intent, VfsPath file, ExtensionMapping mapping) {
    // Saved app
    if (mapping != null && mapping.isDefault) {
      try {
        // Verify app still exists
        PackageManager pm = app.getPackageManager();
        ComponentName component = new ComponentName(mapping.packageName, mapping.className);
        // getActivityInfo throws NameNotFoundException when the saved component is no longer
        // installed. That sends the user to the sheet, with the mapping as its defaults.
        pm.getActivityInfo(component, 0);
        intent.setComponent(component);
        launchFile(intent, file);
      } catch (PackageManager.NameNotFoundException e) {
        showOpenWithSheet(file, intent, mapping);
      }
    } else {
      // A null mapping, meaning none is stored, is treated like a non-default one, so the handlers
      // are resolved first.
      queryActivities(intent).observeForever(handlers -> onResolved(intent, file, mapping, handlers));
    }
  }

  // Launches bottom sheet dialog with saved data.
  private static void showOpenWithSheet(VfsPath file, Intent intent, ExtensionMapping defaults) {
    final OpenFileDialogFragment dialog = OpenFileDialogFragment.newInstance(file, intent, defaults);
    // Needs BaseActivity.currentActivity to be set, since the sheet is attached to that activity's
    // fragment manager.
    dialog.show(BaseActivity.currentActivity.getSupportFragmentManager(), "file_open_bottom_sheet");
  }

  /** Try to launch file with saved app for extension. */
  public static void openFile(VfsPath path, boolean userSelection) {
    final BaseApp app = BaseApp.getInstance();
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The path is exposed through VirtualFileProvider under this authority, so the receiving app
    // reads it through a content URI.
    Uri uri = VirtualFileProvider.buildUri("mao.filebrowses.files", path);
    // NEW_TASK is needed because launchFile starts the intent from the application context, not
    // from an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(uri, FileTypes.getMimeType(path.name));

    if (userSelection) {
      showOpenWithSheet(path, intent, null);
    } else {
      String ext = FileTypes.getExtension(path.name);
      // Files without an extension are looked up by their name
      if (ext.equals("")) ext = path.name;
      // Try to load saved app for file extension.
      app.getAssociationRepository()
          .source
          .findByExtension(ext)
          .observeForever(mapping -> openWithSaved(app, intent, path, mapping));
    }
  }
}
