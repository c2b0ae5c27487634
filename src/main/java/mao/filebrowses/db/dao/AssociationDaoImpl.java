/*
 * Maps rows of the associations table to ExtensionMapping objects through Room's low-level
 * statement API. The constructor builds the insert adapter and two shared delete statements once
 * against the given RoomDatabase. findByExtension runs a freshly bound query on each call, and
 * insert and insertAll wrap the adapter in a transaction. The isDefault flag is stored as an
 * integer: it is written as 1 or 0, and any non-zero value reads back as true.
 */
package mao.filebrowses.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import mao.filebrowses.db.model.ExtensionMapping;

/**
 * DAO implementation for the associations table.
 */
@SuppressWarnings({"unchecked", "deprecation"}) public final class AssociationDaoImpl implements 
    AssociationDao {
  private final RoomDatabase __db;

  // Prepared INSERT OR REPLACE for one ExtensionMapping; a row that collides on a unique or
  // primary key is replaced instead of failing.
  private final EntityInsertionAdapter __insertionAdapterOfExtensionMapping;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public AssociationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExtensionMapping = new EntityInsertionAdapter<ExtensionMapping>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `associations`(`extension`,`package`,`class`,`default`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtensionMapping value) {
        // Values are bound by 1-based position in the column order listed in createQuery, so any
        // reordering must change both together.
        if (value.extension == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.extension);
        }
        if (value.packageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.packageName);
        }
        if (value.className == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.className);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp = value.isDefault ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from associations";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from associations where extension=?";
        return _query;
      }
    };
  }

  @Override
  public ExtensionMapping findByExtension(final String extension) {
    final String _sql = "select * from associations where extension=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Comparing with = against NULL never matches in SQL, so a null extension finds no row and the
    // method returns null.
    if (extension == null) {
      // marks the argument as bound to NULL
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, extension);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name once before reading; getColumnIndexOrThrow throws if
      // the result lacks a column.
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "default");
      final ExtensionMapping _result;
      // Only the first matching row is read; with no match the result is null rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final String _tmpExtension;
        _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final boolean _tmpIsDefault;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
        // Any non-zero stored value reads as true, e.g. 1 gives true and 0 gives false.
        _tmpIsDefault = _tmp != 0;
        _result = new ExtensionMapping(_tmpExtension,_tmpPackageName,_tmpClassName,_tmpIsDefault);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final ExtensionMapping mapping) {
    // setTransactionSuccessful runs only if the insert did not throw; endTransaction in finally
    // then commits, or rolls back on failure.
    __db.beginTransaction();
    try {
      __insertionAdapterOfExtensionMapping.insert(mapping);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<ExtensionMapping> mappings) {
    __db.beginTransaction();
    try {
      // All mappings share one transaction, so a failure partway through leaves none of the list
      // written.
      __insertionAdapterOfExtensionMapping.insert(mappings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

}
