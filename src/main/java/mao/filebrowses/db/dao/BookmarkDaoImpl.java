/*
 * Reads and writes Bookmark rows in the bookmarks table, turning each VfsPath into a string column
 * and back through PathConverter. The constructor prepares the insert and update adapters and two
 * shared delete statements once. After that, getAll runs a fresh query and the other methods use a
 * prepared statement inside a transaction. getAll returns bookmarks sorted by ascending
 * order_index, so that column defines their order.
 */
package mao.filebrowses.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowses.db.model.Bookmark;
import org.tallafen.path.VfsPath;

/**
 * DAO implementation for the bookmarks table.
 */
@SuppressWarnings({"unchecked", "deprecation"}) public final class BookmarkDaoImpl
    implements BookmarkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBookmark;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookmark;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  // Converts paths for both the adapters and getAll; a null path is written as "/" and a NULL
  // column is read back as the root path.
  private final PathConverter __pathConverter = new PathConverter();

  public BookmarkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        // A conflict on a unique or primary key replaces the existing row instead of failing.
        return "INSERT OR REPLACE INTO `bookmarks`(`entry_id`,`title`,`path`,`order_index`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        if (value.entryId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.entryId);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        final String _tmp;
        _tmp = __pathConverter.pathToString(value.path);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // orderIndex is bound as a long; int values widen without loss.
        stmt.bindLong(4, value.orderIndex);
      }
    };
    // Update statement keyed by entry_id: the same id is bound once in the SET list and again for
    // the WHERE clause.
    this.__updateAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bookmarks` SET `entry_id` = ?,`title` = ?,`path` = ?,`order_index` = ? WHERE `entry_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        if (value.entryId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.entryId);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        final String _tmp;
        _tmp = __pathConverter.pathToString(value.path);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.orderIndex);
        // Position 5 feeds the WHERE clause, so the row changed is the one whose entry_id equals
        // the object's current id.
        if (value.entryId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.entryId);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from bookmarks where entry_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from bookmarks";
        return _query;
      }
    };
  }

  @Override
  public int deleteById(final String id) {
    // The shared statement is acquired for this call and released in finally, so the next caller
    // can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, e.g. 0 when no bookmark has that
      // id and 1 when one matches.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<Bookmark> getAll() {
    final String _sql = "select * from bookmarks order by order_index asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "order_index");
      // The list is sized from the cursor count up front; an empty table gives an empty list,
      // never null.
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Bookmark _item;
        // The no-argument constructor fills in a random id and the root path; every field is then
        // overwritten from the row.
        _item = new Bookmark();
        final String _tmpEntryId;
        _tmpEntryId = _cursor.getString(_cursorIndexOfEntryId);
        _item.entryId = _tmpEntryId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final VfsPath _tmpPath;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPath);
        // A NULL path column becomes the root path rather than null.
        _tmpPath = __pathConverter.stringToPath(_tmp);
        _item.path = _tmpPath;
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
  public void insert(final Bookmark bookmark) {
    __db.beginTransaction();
    try {
      // The transaction is marked successful only if the insert did not throw; endTransaction then
      // commits, or rolls back otherwise.
      __insertionAdapterOfBookmark.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Bookmark> bookmarks) {
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, so a failure on any bookmark rolls back all of
      // them.
      __insertionAdapterOfBookmark.insert(bookmarks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

}
