/*
 * Reads and writes FileState rows in the file_pages table. The home and current VfsPath values are
 * stored as strings through PathConverter, and the display flag as 1 or 0. The constructor
 * prepares the insert adapter and two shared delete statements once. deleteById and both inserts
 * run inside a transaction, while getAll runs a fresh query with no parameters. getAll has no
 * ORDER BY, so callers that need order_index order must sort the list themselves.
 */
package mao.filebrowses.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowses.db.model.FileState;
import org.tallafen.path.VfsPath;

/**
 * DAO implementation for the file_pages table.
 */
@SuppressWarnings({"unchecked", "deprecation"}) public final class FileStateDaoImpl implements 
    FileStateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFileState;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  private final PathConverter __pathConverter = new PathConverter();

  public FileStateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileState = new EntityInsertionAdapter<FileState>(__db) {
      @Override
      public String createQuery() {
        // A conflict on a unique or primary key replaces the old row instead of failing.
        return "INSERT OR REPLACE INTO `file_pages`(`entry_id`,`display_name`,`home_page`,`current_page`,`display`,`order_index`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileState value) {
        if (value.entryId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.entryId);
        }
        if (value.displayName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.displayName);
        }
        final String _tmp;
        // A null homePage is stored as "/" by the converter rather than as NULL.
        _tmp = __pathConverter.pathToString(value.homePage);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __pathConverter.pathToString(value.currentPage);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final int _tmp_2;
        // true is stored as 1 and false as 0, because SQLite has no boolean type.
        _tmp_2 = value.display ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        stmt.bindLong(6, value.orderIndex);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from file_pages where entry_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from file_pages";
        return _query;
      }
    };
  }

  @Override
  public void deleteById(final String id) {
    // The shared statement is acquired per call and released in finally, so later calls can reuse
    // it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    try {
      // The number of removed rows is discarded; an unknown id simply deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<FileState> getAll() {
    final String _sql = "select * from file_pages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indices are resolved by name once per query; getColumnIndexOrThrow throws if a column is
      // absent.
      final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfHomePage = CursorUtil.getColumnIndexOrThrow(_cursor, "home_page");
      final int _cursorIndexOfCurrentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "current_page");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "order_index");
      // Sized from the cursor count; an empty table yields an empty list, not null.
      final List<FileState> _result = new ArrayList<FileState>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileState _item;
        // The no-argument constructor assigns a random id and root paths, and all of them are
        // overwritten from the row below.
        _item = new FileState();
        final String _tmpEntryId;
        _tmpEntryId = _cursor.getString(_cursorIndexOfEntryId);
        _item.entryId = _tmpEntryId;
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.displayName = _tmpDisplayName;
        final VfsPath _tmpHomePage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfHomePage);
        // A NULL path column becomes the root path, not null.
        _tmpHomePage = __pathConverter.stringToPath(_tmp);
        _item.homePage = _tmpHomePage;
        final VfsPath _tmpCurrentPage;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCurrentPage);
        _tmpCurrentPage = __pathConverter.stringToPath(_tmp_1);
        _item.currentPage = _tmpCurrentPage;
        final boolean _tmpDisplay;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDisplay);
        // Any non-zero stored value reads as true, e.g. 1 gives true and 0 gives false.
        _tmpDisplay = _tmp_2 != 0;
        _item.display = _tmpDisplay;
        _item.orderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final FileState page) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileState.insert(page);
      // Marked successful only when the insert did not throw; endTransaction then commits, and
      // otherwise it rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<FileState> pages) {
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so one failing row leaves none of them written.
      __insertionAdapterOfFileState.insert(pages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

}
