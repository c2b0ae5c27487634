/*
 * Sets up process-wide state when the app starts: the static application context used by the
 * static helpers, the database, a temp store, the archive tree, settings read from preferences,
 * and an optional root shell. The toast helpers post to the main thread, so any thread can call
 * them. The repository getters wrap a newly built repository over a database DAO and pass it to a
 * holder's getInstance. Every static accessor depends on onCreate having set appContext first.
 */
package mao.filebrowses.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

import app.util.AppExecutors;

import bridetro.RootShell;

import mao.archive.tree.ArchiveTree;
import mao.filebrowses.db.AppDatabase;
import mao.filebrowses.db.FileStateRepositoryHolder;
import mao.filebrowses.db.BookmarkRepositoryHolder;
import mao.filebrowses.db.RemoteDeviceRepositoryHolder;
import mao.filebrowses.db.AssociationRepositoryHolder;
import mao.filebrowses.db.RepositoryProvider;
import mao.filebrowses.db.dao.BookmarkRepository;
import mao.filebrowses.db.dao.FileStateRepository;
import mao.filebrowses.db.dao.RemoteDeviceRepository;
import mao.filebrowses.settings.AppSettings;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.TempStore;
import org.tallafen.path.VfsPath;

public class BaseApp extends Application implements Application.ActivityLifecycleCallbacks
{
	@SuppressLint("StaticFieldLeak")
	private static Context appContext;
	private static AppExecutors executors = new AppExecutors();

	/**
	 * Computed once, when the class is loaded, from the external storage directory.
	 */
	public static final VfsPath externalStorageRoot = FileEntryFactory.fromPath(Environment.getExternalStorageDirectory().getAbsolutePath());

	public AppDatabase database;
	/**
	 * Bound to the main looper, so anything posted through runOnMain runs on the UI thread.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());

	private com.squareup.leakcanary.RefWatcher refWatcher;
	private SharedPreferences prefs;
	private TempStore tempStore;

	public final TempStore getTempStore()
	{
		// Throws until onCreate has created the store; ArchiveTree.init relies on this call
		// succeeding.
		if (tempStore == null) throw new NullPointerException();
		return tempStore;
	}

	/**
	 * Callable from any thread, because the toast itself is posted to the main thread.
	 */
	public static void showToast(int id)
	{
		((BaseApp) appContext).runOnMain(() -> makeToast(id));
	}

	public static void showToast(String text)
	{
		((BaseApp) appContext).runOnMain(() -> makeToast(text));
	}

	private static void makeToast(int id)
	{
		Toast.makeText(appContext, id, Toast.LENGTH_SHORT).show();
	}

	private static void makeToast(String text)
	{
		Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
	}

	public static BaseApp getInstance()
	{
		return (BaseApp) appContext;
	}

	public static Resources getAppResources()
	{
		return appContext.getResources();
	}

	public static AppExecutors getExecutors()
	{
		return executors;
	}

	public final void runOnMain(Runnable r)
	{
		mainHandler.post(r);
	}

	public final SharedPreferences getPreferences()
	{
		// The default preferences are loaded on the first call and reused after that.
		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs;
	}

	public final FileStateRepositoryHolder getFileStateRepository() {
		// Each call builds a new FileStateRepository over the DAO and passes it to the holder's
		// getInstance; the same pattern applies to the bookmark and remote-device getters.
		return FileStateRepositoryHolder.getInstance(new FileStateRepository(database.getFileStateDao(), executors));
	}

	public final BookmarkRepositoryHolder getBookmarkRepository() {
		return BookmarkRepositoryHolder.getInstance(new BookmarkRepository(database.getBookmarkDao(), executors));
	}

	public final AssociationRepositoryHolder getAssociationRepository() {
		return RepositoryProvider.createRepository(database, executors);
	}

	public final RemoteDeviceRepositoryHolder getRemoteDeviceRepository() {
		return RemoteDeviceRepositoryHolder.getInstance(new RemoteDeviceRepository(database.getRemoteDeviceDao(), executors));
	}

	@Override public void onCreate()
	{
		super.onCreate();
		// Set before anything else so that the code below and any static helper can reach the
		// application.
		appContext = this;

		database = AppDatabase.getInstance(this, executors);

		// Each key is replayed through AppSettings.onPreferenceChanged below, so the settings
		// fields hold the stored values before they are first used.
		String[] keys = {
				"file_sort_type",
				"enable_root",
				"load_apk_icon",
				"thumbnails_from_network",
				"show_hidden_file",
				"last_path"
		};

		refWatcher = com.squareup.leakcanary.RefWatcher.DISABLED;

		// getExternalCacheDir returns null when external storage is not available; the temp-dir
		// property is then left unset.
		File tmpDir = getExternalCacheDir();
		if(tmpDir != null)
		{
			System.setProperty("jboss.server.temp.dir", tmpDir.getAbsolutePath());
		}
		try
		{
			// An IOException stops app start, with its cause.
			tempStore = TempStore.create("temp", Executors.newScheduledThreadPool(1));
		}
		catch(IOException e) { throw new IllegalStateException(e); }
		// Must follow the tempStore assignment, because getTempStore throws while the store is
		// null.
		ArchiveTree.init(externalStorageRoot.resolve("vmp"), getTempStore());

		registerActivityLifecycleCallbacks(this);

		for(String key : keys)
		{
			AppSettings.onPreferenceChanged(key);
		}

		// Checked after the key loop, which is what loads enableRoot from the preferences.
		if(AppSettings.enableRoot)
		{
			RootShell.getInstance(this).startInBackground();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

}
