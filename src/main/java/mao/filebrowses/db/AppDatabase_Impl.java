/*
 * Room implementation of AppDatabase for four tables: file_pages, bookmarks, remote_devices and
 * associations. createOpenHelper gives Room a delegate that creates, drops, validates and opens
 * the schema, and clearAllTables and the DAOs work through the helper it returns.
 * createInvalidationTracker registers the same four tables, so observers are told when they are
 * written. onOpen stores the opened database and starts the tracker on it. Each DAO getter builds
 * its implementation over this database on first use and caches it behind a lock on this instance.
 */
package mao.filebrowses.db;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import mao.filebrowses.db.dao.AssociationDao;
import mao.filebrowses.db.dao.AssociationDaoImpl;
import mao.filebrowses.db.dao.BookmarkDao;
import mao.filebrowses.db.dao.BookmarkDaoImpl;
import mao.filebrowses.db.dao.FileStateDao;
import mao.filebrowses.db.dao.FileStateDaoImpl;
import mao.filebrowses.db.dao.RemoteDeviceDao;
import mao.filebrowses.db.dao.RemoteDeviceDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Like the three fields below, this holds a DAO built on first request. It is volatile so that
     * a value set inside the getter's synchronized block is seen by threads that read it without
     * taking the lock.
     */
    private volatile FileStateDao filePageDao;

    private volatile BookmarkDao bookmarkDao;

    private volatile RemoteDeviceDao remoteDeviceDao;

    private volatile AssociationDao associationDao;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty. Only the four
        // listed tables are tracked, and writes to any other table cause no invalidation.
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "file_pages", "bookmarks", "remote_devices", "associations");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1: the builder registers no migrations, so the schema was never bumped.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // Drops the same four tables that createAllTables builds and leaves
                // room_master_table in place.
                db.execSQL("DROP TABLE IF EXISTS `file_pages`");
                db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
                db.execSQL("DROP TABLE IF EXISTS `remote_devices`");
                db.execSQL("DROP TABLE IF EXISTS `associations`");
            }

            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Nullability and primary keys here must match the TableInfo expectations in
                // validateMigration. display_name is the only nullable column in file_pages, and
                // each table has a single-column text primary key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `file_pages` (`entry_id` TEXT NOT NULL, `display_name` TEXT, `home_page` TEXT NOT NULL, `current_page` TEXT NOT NULL, `display` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, PRIMARY KEY(`entry_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`entry_id` TEXT NOT NULL, `title` TEXT NOT NULL, `path` TEXT NOT NULL, `order_index` INTEGER NOT NULL, PRIMARY KEY(`entry_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `remote_devices` (`entry_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `uri` TEXT NOT NULL, `order_index` INTEGER NOT NULL, PRIMARY KEY(`entry_id`))");
                // extension is the primary key, so each extension has exactly one row. The
                // backticks are required because default is an SQL keyword and would not parse
                // unquoted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `associations` (`extension` TEXT NOT NULL, `package` TEXT NOT NULL, `class` TEXT NOT NULL, `default` INTEGER NOT NULL, PRIMARY KEY(`extension`))");
                // room_master_table stores the schema identity string. INSERT OR REPLACE on a
                // fixed id keeps it to a single row, and RoomOpenHelper compares that row with the
                // hashes given to its constructor on later opens.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d635868f9253a2a74d6fb2445990af20\")");
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set before the tracker is initialised and before callbacks run, so
                // anything they trigger sees the open database.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                // The callback list is optional, and null means none were registered. The indexed
                // loop calls the callbacks in list order.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                // This runs only the registered callbacks. Room creates the tables itself through
                // createAllTables before this hook is called.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public final void validateMigration(SupportSQLiteDatabase db) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds on disk. In each Column, the boolean is NOT NULL and the last argument is
                // the primary-key position: 1 for the key column and 0 for every other column.
                HashMap<String, TableInfo.Column> filePagesColumns = new HashMap<>(6);
                filePagesColumns.put("entry_id", new TableInfo.Column("entry_id", "TEXT", true, 1));
                filePagesColumns.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                filePagesColumns.put("home_page", new TableInfo.Column("home_page", "TEXT", true, 0));
                filePagesColumns.put("current_page", new TableInfo.Column("current_page", "TEXT", true, 0));
                filePagesColumns.put("display", new TableInfo.Column("display", "INTEGER", true, 0));
                filePagesColumns.put("order_index", new TableInfo.Column("order_index", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> filePagesForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> filePagesIndices = new HashSet<>(0);
                TableInfo filePagesExpected = new TableInfo("file_pages", filePagesColumns, filePagesForeignKeys, filePagesIndices);
                TableInfo filePagesExisting = TableInfo.read(db, "file_pages");
                // The tables are checked in a fixed, nested order. The first mismatch throws an
                // IllegalStateException that prints both the expected and the found layout, and
                // tables after it are never read. Reaching the return means all four tables
                // matched.
                if (filePagesExpected.equals(filePagesExisting)) {
                    HashMap<String, TableInfo.Column> bookmarksColumns = new HashMap<>(4);
                    bookmarksColumns.put("entry_id", new TableInfo.Column("entry_id", "TEXT", true, 1));
                    bookmarksColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0));
                    bookmarksColumns.put("path", new TableInfo.Column("path", "TEXT", true, 0));
                    bookmarksColumns.put("order_index", new TableInfo.Column("order_index", "INTEGER", true, 0));
                    HashSet<TableInfo.ForeignKey> bookmarksForeignKeys = new HashSet<>(0);
                    HashSet<TableInfo.Index> bookmarksIndices = new HashSet<>(0);
                    TableInfo bookmarksExpected = new TableInfo("bookmarks", bookmarksColumns, bookmarksForeignKeys, bookmarksIndices);
                    TableInfo bookmarksExisting = TableInfo.read(db, "bookmarks");
                    if (bookmarksExpected.equals(bookmarksExisting)) {
                        HashMap<String, TableInfo.Column> remoteDevicesColumns = new HashMap<>(4);
                        remoteDevicesColumns.put("entry_id", new TableInfo.Column("entry_id", "TEXT", true, 1));
                        remoteDevicesColumns.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0));
                        remoteDevicesColumns.put("uri", new TableInfo.Column("uri", "TEXT", true, 0));
                        remoteDevicesColumns.put("order_index", new TableInfo.Column("order_index", "INTEGER", true, 0));
                        HashSet<TableInfo.ForeignKey> remoteDevicesForeignKeys = new HashSet<>(0);
                        HashSet<TableInfo.Index> remoteDevicesIndices = new HashSet<>(0);
                        TableInfo remoteDevicesExpected = new TableInfo("remote_devices", remoteDevicesColumns, remoteDevicesForeignKeys, remoteDevicesIndices);
                        TableInfo remoteDevicesExisting = TableInfo.read(db, "remote_devices");
                        if (remoteDevicesExpected.equals(remoteDevicesExisting)) {
                            HashMap<String, TableInfo.Column> associationsColumns = new HashMap<>(4);
                            associationsColumns.put("extension", new TableInfo.Column("extension", "TEXT", true, 1));
                            associationsColumns.put("package", new TableInfo.Column("package", "TEXT", true, 0));
                            associationsColumns.put("class", new TableInfo.Column("class", "TEXT", true, 0));
                            associationsColumns.put("default", new TableInfo.Column("default", "INTEGER", true, 0));
                            HashSet<TableInfo.ForeignKey> associationsForeignKeys = new HashSet<>(0);
                            HashSet<TableInfo.Index> associationsIndices = new HashSet<>(0);
                            TableInfo associationsExpected = new TableInfo("associations", associationsColumns, associationsForeignKeys, associationsIndices);
                            TableInfo associationsExisting = TableInfo.read(db, "associations");
                            if (!associationsExpected.equals(associationsExisting)) {
                                throw new IllegalStateException("Migration didn't properly handle associations(mao.filebrowses.db.model.ExtensionMapping).\n Expected:\n" + associationsExpected + "\n Found:\n" + associationsExisting);
                            }
                            return;
                        }
                        throw new IllegalStateException("Migration didn't properly handle remote_devices(mao.filebrowses.db.model.RemoteDevice).\n Expected:\n" + remoteDevicesExpected + "\n Found:\n" + remoteDevicesExisting);
                    }
                    throw new IllegalStateException("Migration didn't properly handle bookmarks(mao.filebrowses.db.model.Bookmark).\n Expected:\n" + bookmarksExpected + "\n Found:\n" + bookmarksExisting);
                }
                throw new IllegalStateException("Migration didn't properly handle file_pages(mao.filebrowses.db.model.FileState).\n Expected:\n" + filePagesExpected + "\n Found:\n" + filePagesExisting);
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                ArrayList<String> triggerNames = new ArrayList<>();
                // Trigger names are gathered into a list, and the cursor is closed before any DROP
                // runs, so no statement executes while the query is still open.
                Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                while (cursor.moveToNext()) {
                    try {
                        triggerNames.add(cursor.getString(0));
                    } catch (Throwable th) {
                        cursor.close();
                        throw th;
                    }
                }
                cursor.close();
                Iterator<String> it = triggerNames.iterator();
                while (it.hasNext()) {
                    String str = it.next();
                    // Only triggers with this prefix are dropped, so any other trigger in the
                    // database survives the migration.
                    if (str.startsWith("room_fts_content_sync_")) {
                        db.execSQL("DROP TRIGGER IF EXISTS ".concat(str));
                    }
                }
            }
        }, "d635868f9253a2a74d6fb2445990af20", "fe4ff5f4dad06e173def928cf4ee5100");
        // The delegate becomes the callback of a plain SupportSQLiteOpenHelper configuration that
        // carries the context and file name from Room's configuration. The configured factory then
        // builds the helper that Room uses.
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread because the deletes and the VACUUM below
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All four DELETEs share one transaction. Either every table is emptied, or, if any
            // statement throws, endTransaction rolls them all back because
            // setTransactionSuccessful was never reached.
            super.beginTransaction();
            db.execSQL("DELETE FROM `file_pages`");
            db.execSQL("DELETE FROM `bookmarks`");
            db.execSQL("DELETE FROM `remote_devices`");
            db.execSQL("DELETE FROM `associations`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs whether or not the deletes committed. The full WAL checkpoint returns a
            // result row, so it goes through query and the cursor is closed at once.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so this step is skipped when the call was
            // nested in an outer transaction that is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Returns the FileStateDao, using double-checked locking on the volatile field so only one
     * instance is ever built.
     */
    @Override
    public final FileStateDao getFileStateDao() {
        if (this.filePageDao != null) {
            return this.filePageDao;
        }
        // The lock is this database object, shared by all four getters. The null check is repeated
        // inside it because another thread may have built the DAO while this one waited.
        synchronized (this) {
            if (this.filePageDao == null) {
                this.filePageDao = new FileStateDaoImpl(this);
            }
        }
        return this.filePageDao;
    }

    @Override
    public final BookmarkDao getBookmarkDao() {
        if (this.bookmarkDao != null) {
            return this.bookmarkDao;
        }
        // Same double-checked pattern as getFileStateDao: the first call builds a BookmarkDaoImpl
        // over this database, and later calls return the cached instance.
        synchronized (this) {
            if (this.bookmarkDao == null) {
                this.bookmarkDao = new BookmarkDaoImpl(this);
            }
        }
        return this.bookmarkDao;
    }

    @Override
    public final RemoteDeviceDao getRemoteDeviceDao() {
        if (this.remoteDeviceDao != null) {
            return this.remoteDeviceDao;
        }
        synchronized (this) {
            if (this.remoteDeviceDao == null) {
                this.remoteDeviceDao = new RemoteDeviceDaoImpl(this);
            }
        }
        return this.remoteDeviceDao;
    }

    @Override
    public final AssociationDao getAssociationDao() {
        if (this.associationDao != null) {
            return this.associationDao;
        }
        synchronized (this) {
            if (this.associationDao == null) {
                this.associationDao = new AssociationDaoImpl(this);
            }
        }
        return this.associationDao;
    }
}
