/*
 * Keeps a cache of blocked apps in the blocked_apps_cache table, one row per package name, app
 * name and icon path. Each method passes its SQL to DBUtil.performSuspending on the shared
 * RoomDatabase and hands the result back through the Kotlin continuation, so callers see these as
 * suspending calls. Writes go through a reusable insert adapter or a delete statement built on
 * each call. Reads turn the three text columns back into BlockedAppCache objects, and a SQL NULL
 * becomes a Java null.
 */
package com.miratra.mdm.data.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BlockedAppCacheDao_Impl implements BlockedAppCacheDao {
  // Database shared by every method here; each query runs on a connection that performSuspending
  // borrows from it.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<BlockedAppCache> __insertAdapterOfBlockedAppCache;

  public BlockedAppCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused by insertOrUpdate. With INSERT OR REPLACE, a row that clashes with an
    // existing key or unique constraint replaces the old row instead of failing the insert.
    this.__insertAdapterOfBlockedAppCache = new EntityInsertAdapter<BlockedAppCache>() {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `blocked_apps_cache` (`package_name`,`app_name`,`icon_path`) VALUES (?,?,?)";
      }

      // Binds the entity's fields to placeholders 1 to 3, which follow the column order in the
      // query text. A null field is bound as SQL NULL, not as an empty string.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final BlockedAppCache entity) {
        if (entity.getPackageName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPackageName());
        }
        if (entity.getAppName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getAppName());
        }
        if (entity.getIconPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getIconPath());
        }
      }
    };
  }

  @Override
  public Object insertOrUpdate(final BlockedAppCache appCache,
      final Continuation<? super Unit> $completion) {
    // Runs as a write inside a transaction (not read-only, in a transaction) and returns Unit,
    // since the caller gets no row id back.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfBlockedAppCache.insert(_connection, appCache);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<BlockedAppCache>> $completion) {
    final String _sql = "SELECT * FROM blocked_apps_cache";
    // Read-only and outside a transaction, unlike the write methods.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once, before the row loop, so the query does not
        // depend on the table's physical column order. The lookup throws if a column is missing.
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_name");
        final int _columnIndexOfAppName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "app_name");
        final int _columnIndexOfIconPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_path");
        final List<BlockedAppCache> _result = new ArrayList<BlockedAppCache>();
        // Each step moves to the next row. An empty table gives an empty list, never null.
        while (_stmt.step()) {
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          final String _tmpAppName;
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null;
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName);
          }
          final String _tmpIconPath;
          if (_stmt.isNull(_columnIndexOfIconPath)) {
            _tmpIconPath = null;
          } else {
            _tmpIconPath = _stmt.getText(_columnIndexOfIconPath);
          }
          _result.add(new BlockedAppCache(_tmpPackageName,_tmpAppName,_tmpIconPath));
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a lookup or read throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getByPackageName(final String packageName,
      final Continuation<? super BlockedAppCache> $completion) {
    final String _sql = "SELECT * FROM blocked_apps_cache WHERE package_name = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null name is bound as NULL. Because "package_name = NULL" is never true in SQL, that
        // call always yields null.
        if (packageName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, packageName);
        }
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_name");
        final int _columnIndexOfAppName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "app_name");
        final int _columnIndexOfIconPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon_path");
        final BlockedAppCache _result;
        // Only the first matching row is read and any further matches are ignored; no match
        // returns null.
        if (_stmt.step()) {
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          final String _tmpAppName;
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null;
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName);
          }
          final String _tmpIconPath;
          if (_stmt.isNull(_columnIndexOfIconPath)) {
            _tmpIconPath = null;
          } else {
            _tmpIconPath = _stmt.getText(_columnIndexOfIconPath);
          }
          _result = new BlockedAppCache(_tmpPackageName,_tmpAppName,_tmpIconPath);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteByPackageNames(final List<String> packageNames,
      final Continuation<? super Unit> $completion) {
    // The statement text depends on the list size, so it is built on each call with one
    // placeholder per element. For example, three names give "IN (?,?,?)". The list must be
    // non-null, because size() is called on it before any database work.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM blocked_apps_cache WHERE package_name IN (");
    final int _inputSize = packageNames.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Placeholders are filled in the list's iteration order, starting at 1. A null element
        // binds NULL and so matches no row.
        for (String _item : packageNames) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // A single step runs the delete; there are no rows to read back.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Empty because the three mapped columns are plain text and need no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
