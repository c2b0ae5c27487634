/*
 * Reads and writes RemoteDevice rows in the remote_devices table, storing each Uri as its string
 * form and parsing it back with Uri.parse. The constructor prepares the insert adapter and two
 * shared delete statements once. deleteById and insert run in a transaction, while getAll runs a
 * fresh query on each call. getAll has no ORDER BY, so order_index is stored but not applied when
 * reading.
 */
package mao.filebrowses.db.dao;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowses.db.model.RemoteDevice;

/**
 * DAO implementation for the remote_devices table.
 */
@SuppressWarnings({"unchecked", "deprecation"}) public final class RemoteDeviceDaoImpl implements
    RemoteDeviceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRemoteDevice;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  private final PathConverter __pathConverter = new PathConverter();

  public RemoteDeviceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemoteDevice = new EntityInsertionAdapter<RemoteDevice>(__db) {
      @Override
      public String createQuery() {
        // A conflict on a unique or primary key replaces the existing row instead of failing.
        return "INSERT OR REPLACE INTO `remote_devices`(`entry_id`,`display_name`,`uri`,`order_index`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemoteDevice value) {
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
        // The uri field is dereferenced here, so a RemoteDevice must hold a non-null Uri before
        // insert; the no-argument constructor defaults it to Uri.EMPTY.
        _tmp = value.uri.toString();
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.orderIndex);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from remote_devices where entry_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from remote_devices";
        return _query;
      }
    };
  }

  @Override
  public void deleteById(final String id) {
    // The shared statement is acquired per call and released in finally, so it can be reused even
    // after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    try {
      // The removed-row count is not returned; deleting an unknown id changes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<RemoteDevice> getAll() {
    final String _sql = "select * from remote_devices";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "order_index");
      // Sized from the cursor count; an empty table gives an empty list rather than null.
      final List<RemoteDevice> _result = new ArrayList<RemoteDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RemoteDevice _item;
        // The no-argument constructor sets a random id, an empty name and Uri.EMPTY, and each is
        // overwritten from the row.
        _item = new RemoteDevice();
        final String _tmpEntryId;
        _tmpEntryId = _cursor.getString(_cursorIndexOfEntryId);
        _item.entryId = _tmpEntryId;
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.displayName = _tmpDisplayName;
        final Uri _tmpUri;
        // The stored string is parsed back, so the text written by toString becomes a Uri again.
        _tmpUri = Uri.parse(_cursor.getString(_cursorIndexOfUri));
        _item.uri = _tmpUri;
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
  public void insert(final RemoteDevice device) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRemoteDevice.insert(device);
      // Commits only when the insert completed without throwing; otherwise endTransaction rolls
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }


}
