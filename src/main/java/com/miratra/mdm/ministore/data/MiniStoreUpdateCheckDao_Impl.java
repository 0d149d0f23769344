/*
 * Implements the update-check DAO on a Room database, keeping one row per stored check in the
 * mini_store_update_check table. Writes go through an INSERT OR REPLACE adapter that binds the
 * entity's eight fields by position. Reads map each result row back into an entity by looking up
 * columns by name. One-shot calls run as suspending work through DBUtil on the shared
 * RoomDatabase, while observeAll returns a Flow that re-runs its query whenever that table
 * changes. retainOnly runs the interface's own default logic inside a single transaction.
 */
package com.miratra.mdm.ministore.data;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MiniStoreUpdateCheckDao_Impl implements MiniStoreUpdateCheckDao {
  // The database every call runs against, set once in the constructor and shared by the insert
  // adapter and all queries.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every upsert; it owns both the insert SQL and the
  // mapping from fields to parameters.
  private final EntityInsertAdapter<MiniStoreUpdateCheckEntity> __insertAdapterOfMiniStoreUpdateCheckEntity;

  public MiniStoreUpdateCheckDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMiniStoreUpdateCheckEntity = new EntityInsertAdapter<MiniStoreUpdateCheckEntity>() {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row that clashes with an existing row on a unique or primary key
        // constraint deletes the old row and inserts this one, so a conflicting insert overwrites
        // instead of failing.
        return "INSERT OR REPLACE INTO `mini_store_update_check` (`package_name`,`installed_version_code`,`available_version_code`,`available_version_name`,`source`,`status`,`checked_at_epoch_millis`,`failure_code`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MiniStoreUpdateCheckEntity entity) {
        // Parameter indices 1 to 8 follow the column order in the INSERT list, and nullable fields
        // bind SQL NULL. installed_version_code and checked_at_epoch_millis have no null check and
        // are always bound as numbers.
        if (entity.getPackageName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPackageName());
        }
        statement.bindLong(2, entity.getInstalledVersionCode());
        if (entity.getAvailableVersionCode() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getAvailableVersionCode());
        }
        if (entity.getAvailableVersionName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getAvailableVersionName());
        }
        if (entity.getSource() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getSource());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getStatus());
        }
        statement.bindLong(7, entity.getCheckedAtEpochMillis());
        if (entity.getFailureCode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getFailureCode());
        }
      }
    };
  }

  @Override
  public Object upsert(final MiniStoreUpdateCheckEntity entity,
      final Continuation<? super Unit> $completion) {
    // The flags ask DBUtil for a writable connection inside a transaction, so the insert either
    // commits whole or not at all.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfMiniStoreUpdateCheckEntity.insert(_connection, entity);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object retainOnly(final Set<String> packageNames,
      final Continuation<? super Unit> $completion) {
    // Runs the interface's default retainOnly with a transaction-bound continuation, so every
    // statement that default method issues commits or rolls back together.
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> MiniStoreUpdateCheckDao.super.retainOnly(packageNames, __cont), $completion);
  }

  @Override
  public Flow<List<MiniStoreUpdateCheckEntity>> observeAll() {
    final String _sql = "SELECT * FROM mini_store_update_check ORDER BY package_name";
    // The table list tells Room which changes re-run the query. Any write to
    // mini_store_update_check, such as upsert or delete, makes the flow emit a fresh list ordered
    // by package name, and an empty table emits an empty list.
    return FlowUtil.createFlow(__db, false, new String[] {"mini_store_update_check"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name rather than position because SELECT * follows the table's
        // column order; a missing column throws instead of reading the wrong field.
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_name");
        final int _columnIndexOfInstalledVersionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installed_version_code");
        final int _columnIndexOfAvailableVersionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "available_version_code");
        final int _columnIndexOfAvailableVersionName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "available_version_name");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfCheckedAtEpochMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checked_at_epoch_millis");
        final int _columnIndexOfFailureCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failure_code");
        final List<MiniStoreUpdateCheckEntity> _result = new ArrayList<MiniStoreUpdateCheckEntity>();
        while (_stmt.step()) {
          final MiniStoreUpdateCheckEntity _item;
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          // The two long columns have no null check and are read straight with getLong, which
          // under SQLite's conversion rules yields 0 for a NULL value.
          final long _tmpInstalledVersionCode;
          _tmpInstalledVersionCode = _stmt.getLong(_columnIndexOfInstalledVersionCode);
          final Long _tmpAvailableVersionCode;
          if (_stmt.isNull(_columnIndexOfAvailableVersionCode)) {
            _tmpAvailableVersionCode = null;
          } else {
            _tmpAvailableVersionCode = _stmt.getLong(_columnIndexOfAvailableVersionCode);
          }
          final String _tmpAvailableVersionName;
          if (_stmt.isNull(_columnIndexOfAvailableVersionName)) {
            _tmpAvailableVersionName = null;
          } else {
            _tmpAvailableVersionName = _stmt.getText(_columnIndexOfAvailableVersionName);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          final long _tmpCheckedAtEpochMillis;
          _tmpCheckedAtEpochMillis = _stmt.getLong(_columnIndexOfCheckedAtEpochMillis);
          final String _tmpFailureCode;
          if (_stmt.isNull(_columnIndexOfFailureCode)) {
            _tmpFailureCode = null;
          } else {
            _tmpFailureCode = _stmt.getText(_columnIndexOfFailureCode);
          }
          _item = new MiniStoreUpdateCheckEntity(_tmpPackageName,_tmpInstalledVersionCode,_tmpAvailableVersionCode,_tmpAvailableVersionName,_tmpSource,_tmpStatus,_tmpCheckedAtEpochMillis,_tmpFailureCode);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when mapping throws, since each
        // emission prepares a new statement.
        _stmt.close();
      }
    });
  }

  @Override
  public Object get(final String packageName,
      final Continuation<? super MiniStoreUpdateCheckEntity> $completion) {
    // LIMIT 1 stops after the first match: if several rows share a package name only one is
    // returned, and no match yields null.
    final String _sql = "SELECT * FROM mini_store_update_check WHERE package_name = ? LIMIT 1";
    // Read-only and without a transaction, since a single SELECT needs neither a write lock nor
    // atomic grouping.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A null packageName binds SQL NULL, and package_name = NULL is never true in SQL, so the
        // lookup then finds no row and returns null.
        if (packageName == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, packageName);
        }
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_name");
        final int _columnIndexOfInstalledVersionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installed_version_code");
        final int _columnIndexOfAvailableVersionCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "available_version_code");
        final int _columnIndexOfAvailableVersionName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "available_version_name");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfCheckedAtEpochMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checked_at_epoch_millis");
        final int _columnIndexOfFailureCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failure_code");
        final MiniStoreUpdateCheckEntity _result;
        // Only the first step is used; false on that first call means no row matched.
        if (_stmt.step()) {
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          final long _tmpInstalledVersionCode;
          _tmpInstalledVersionCode = _stmt.getLong(_columnIndexOfInstalledVersionCode);
          final Long _tmpAvailableVersionCode;
          if (_stmt.isNull(_columnIndexOfAvailableVersionCode)) {
            _tmpAvailableVersionCode = null;
          } else {
            _tmpAvailableVersionCode = _stmt.getLong(_columnIndexOfAvailableVersionCode);
          }
          final String _tmpAvailableVersionName;
          if (_stmt.isNull(_columnIndexOfAvailableVersionName)) {
            _tmpAvailableVersionName = null;
          } else {
            _tmpAvailableVersionName = _stmt.getText(_columnIndexOfAvailableVersionName);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          final long _tmpCheckedAtEpochMillis;
          _tmpCheckedAtEpochMillis = _stmt.getLong(_columnIndexOfCheckedAtEpochMillis);
          final String _tmpFailureCode;
          if (_stmt.isNull(_columnIndexOfFailureCode)) {
            _tmpFailureCode = null;
          } else {
            _tmpFailureCode = _stmt.getText(_columnIndexOfFailureCode);
          }
          _result = new MiniStoreUpdateCheckEntity(_tmpPackageName,_tmpInstalledVersionCode,_tmpAvailableVersionCode,_tmpAvailableVersionName,_tmpSource,_tmpStatus,_tmpCheckedAtEpochMillis,_tmpFailureCode);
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
  public Object getPackageNames(final Continuation<? super List<String>> $completion) {
    // There is no ORDER BY, so the order of the returned names is not defined by this query.
    final String _sql = "SELECT package_name FROM mini_store_update_check";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          // The query selects a single column, so index 0 is package_name; NULL values become null
          // entries in the list rather than being skipped.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object delete(final String packageName,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM mini_store_update_check WHERE package_name = ?";
    // Runs as a write inside a transaction, the same as upsert.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        if (packageName == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, packageName);
        }
        // One step executes the DELETE and returns no rows. A name with no matching row simply
        // deletes nothing.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Empty because every column maps to a String, long or Long, none of which needs a type
  // converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
