/*
 * Keeps one Room database per process, built lazily by getInstance, and exposes a databaseReady
 * flag that observers can watch before they query it. A new database is filled by
 * PopulateCallback, which calls markReady after its inserts. A database already on disk is marked
 * ready straight away. The DAO getters and the two static insert helpers are what the populating
 * code uses to write its defaults.
 */
package mao.filebrowses.db;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.ArrayList;

import mao.filebrowses.db.dao.AssociationDao;
import mao.filebrowses.db.dao.BookmarkDao;
import mao.filebrowses.db.dao.FileStateDao;
import mao.filebrowses.db.dao.RemoteDeviceDao;
import mao.filebrowses.db.model.ExtensionMapping;
import mao.filebrowses.db.model.FileState;
import app.util.AppExecutors;

public abstract class AppDatabase extends RoomDatabase {
  /**
   * Volatile so that the double-checked locking in getInstance never hands another thread an
   * instance that is only half published.
   */
  private static volatile AppDatabase instance;
  public final MutableLiveData<Boolean> databaseReady = new MutableLiveData<>();

  public static AppDatabase getInstance(final Context context, final AppExecutors executors) {
    if (instance == null) {
      synchronized (AppDatabase.class) {
        if (instance == null) {
          final Context appContext = context.getApplicationContext();

          RoomDatabase.Builder<AppDatabase> dbBuilder =
              Room.databaseBuilder(appContext, AppDatabase.class, "file_pages.db");

          PopulateCallback populateCallback = new PopulateCallback(executors, appContext);
          dbBuilder.addCallback(populateCallback);

          instance = dbBuilder.build();

          // Room fires its onCreate callback only when it first creates the file, so an existing
          // database would otherwise never reach markReady.
          if (context.getApplicationContext().getDatabasePath("file_pages.db").exists()) {
            instance.markReady();
          }
        }
      }
    }
    return instance;
  }

  final void markReady() {
    // Posts only while no value has been set, so later calls leave the flag as it is.
    if (databaseReady.getValue() == null) {
      databaseReady.postValue(Boolean.TRUE);
    }
  }

  public abstract FileStateDao getFileStateDao();

  public abstract BookmarkDao getBookmarkDao();

  public abstract RemoteDeviceDao getRemoteDeviceDao();

  public abstract AssociationDao getAssociationDao();

  static void insertExtensionMappings(AssociationDao dao, ArrayList<ExtensionMapping> mappings) {
    dao.insertAll(mappings);
  }

  static void insertFileStates(FileStateDao dao, ArrayList<FileState> states) {
    dao.insertAll(states);
  }
}
