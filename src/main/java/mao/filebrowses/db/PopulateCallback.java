/*
 * Fills a newly created database with default rows on a background thread: two file states, and a
 * table that maps file extensions to the app's built-in editor, image viewer and main activity.
 * Room calls onCreate when it first creates the database, and onCreate hands populateDatabase to
 * the background executor. That method inserts the file states, then the mappings, each in its own
 * transaction, and finally marks the database ready.
 */
package mao.filebrowses.db;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;

import mao.filebrowses.db.dao.AssociationDao;
import mao.filebrowses.db.dao.FileStateDao;
import mao.filebrowses.db.model.ExtensionMapping;
import mao.filebrowses.db.model.FileState;
import mao.filebrowses.plugin.editor.TextEditorActivity;
import mao.filebrowses.plugin.imageviewer.ImageViewerActivity;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.MainActivity;
import app.util.AppExecutors;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

final class PopulateCallback extends RoomDatabase.Callback {
  private final AppExecutors executors;
  private final Context context;

  PopulateCallback(AppExecutors executors, Context context) {
    this.executors = executors;
    this.context = context;
  }

  private static void populateDatabase(Context context, AppExecutors executors) {
    // Returns the shared instance that getInstance built when it registered this callback.
    AppDatabase db = AppDatabase.getInstance(context, executors);

    VfsPath externalRoot = BaseApp.externalStorageRoot;
    // Initial file states
    ArrayList<FileState> defaults = new ArrayList<>();
    // The filesystem root and the external storage root are each stored with the external storage
    // root as their second value.
    defaults.add(new FileState(FileEntryFactory.getRootPath(), externalRoot));
    defaults.add(new FileState(externalRoot, externalRoot));

    FileStateDao fileStateDao = db.getFileStateDao();
    // Both inserts run in their own transaction and finish before markReady, so observers of
    // databaseReady see the defaults in place.
    db.runInTransaction(() -> AppDatabase.insertFileStates(fileStateDao, defaults));

    BaseApp app = BaseApp.getInstance();
    String pkgName = app.getPackageName();
    // Built-in activities used as default handlers.
    String editor = TextEditorActivity.class.getName();
    String imageViewer = ImageViewerActivity.class.getName();
    // Archives are handled by MainActivity itself.
    String archiveViewer = MainActivity.class.getName();
    // Associate known extensions with the built-in activities.
    String[] textExtensions = {
      "txt",
      "java",
      "c",
      "h",
      "cxx",
      "cpp",
      "conf",
      "ini",
      "sh",
      "bat",
      "bash",
      "lua",
      "smali",
      "js",
      "xml",
      "html"
    };
    ArrayList<ExtensionMapping> exts = new ArrayList<>();
    // Every mapping is saved with the default flag set, so FileOpener launches these handlers
    // directly if they are still installed. The 16 text, 5 image and 2 archive extensions give 23
    // rows in all.
    for (String ext : textExtensions) exts.add(new ExtensionMapping(ext, pkgName, editor, true));
    String[] imageExtensions = {"jpg", "png", "jpeg", "webp", "bmp"};
    for (String ext : imageExtensions)
      exts.add(new ExtensionMapping(ext, pkgName, imageViewer, true));
    String[] archiveExtensions = {"zip", "rar"};
    for (String ext : archiveExtensions)
      exts.add(new ExtensionMapping(ext, pkgName, archiveViewer, true));

    AssociationDao extDao = db.getAssociationDao();
    db.runInTransaction(() -> AppDatabase.insertExtensionMappings(extDao, exts));
    db.markReady();
  }

  @Override
  public void onCreate(final SupportSQLiteDatabase db) {
    super.onCreate(db);

    // Population runs off the calling thread because Room refuses queries on the main thread by
    // default. markReady is what tells observers that it has finished.
    executors.backgroundExecutor.execute(() -> populateDatabase(context, executors));
  }
}
