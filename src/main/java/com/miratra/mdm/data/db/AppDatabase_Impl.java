/*
 * Implements the Room database for five tables: a blocked-app cache, per-app firewall policies,
 * firewall rules, connection history and update-check results. createOpenDelegate supplies the
 * schema version, the identity hash and the SQL that creates or drops every table. It also
 * supplies a validation step that compares each live table with its expected columns and indexes.
 * createInvalidationTracker and clearAllTables name the same five tables, so a table added to the
 * schema must be added to both lists. Each of the three DAO accessors creates its implementation
 * lazily on the first call, then returns that same instance backed by this database object.
 */
package com.miratra.mdm.data.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.miratra.mdm.firewall.data.FirewallDao;
import com.miratra.mdm.firewall.data.FirewallDao_Impl;
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckDao;
import com.miratra.mdm.ministore.data.MiniStoreUpdateCheckDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation", "KotlinInternal", "KotlinInternalInJava"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each cached DAO instance is null until first requested. The fields are volatile so that a
  // value written inside the synchronized block of an accessor is seen by threads that read it
  // outside the lock.
  private volatile BlockedAppCacheDao _blockedAppCacheDao;

  private volatile FirewallDao _firewallDao;

  private volatile MiniStoreUpdateCheckDao _miniStoreUpdateCheckDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 4 and the identity hash. createAllTables writes the same hash string into
    // room_master_table, so a schema change means changing both values together.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(4, "f68ecb90e8c26b9f7d5406bc2bc4e71e", "ca1764f6d33a76f7431d5f27e7f6131e") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Every statement uses IF NOT EXISTS, so running createAllTables on a database that
        // already holds some of these tables skips those tables instead of failing.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `blocked_apps_cache` (`package_name` TEXT NOT NULL, `app_name` TEXT NOT NULL, `icon_path` TEXT NOT NULL, PRIMARY KEY(`package_name`))");
        // firewall_app_policy is keyed by package_name, so each package has at most one policy
        // row; block_quic, block_dot and enabled are stored as INTEGER columns.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `firewall_app_policy` (`package_name` TEXT NOT NULL, `policy_mode` TEXT NOT NULL, `block_quic` INTEGER NOT NULL, `block_dot` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        // Each firewall_rule row gets an autoincrement id; port_start and port_end are the only
        // nullable columns, so a rule can be stored without a port range.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `firewall_rule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `rule_type` TEXT NOT NULL, `action` TEXT NOT NULL, `value` TEXT NOT NULL, `protocol` TEXT NOT NULL, `port_start` INTEGER, `port_end` INTEGER, `priority` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `source` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_firewall_rule_package_name` ON `firewall_rule` (`package_name`)");
        // This composite index leads with package_name, so it can also serve lookups by package
        // alone; the single-column index on package_name still exists separately.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_firewall_rule_package_name_enabled` ON `firewall_rule` (`package_name`, `enabled`)");
        // This unique index rejects a second rule with the same package, type, action, value,
        // protocol and port range. SQLite treats NULLs as distinct in unique indexes, so two rules
        // with null ports and otherwise equal fields are both accepted.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_firewall_rule_package_name_rule_type_action_value_protocol_port_start_port_end` ON `firewall_rule` (`package_name`, `rule_type`, `action`, `value`, `protocol`, `port_start`, `port_end`)");
        // domain is the only nullable column here; every other field must have a value on insert.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `connection_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `uid` INTEGER NOT NULL, `normalized_destination` TEXT NOT NULL, `domain` TEXT, `destination_ip` TEXT NOT NULL, `destination_port` INTEGER NOT NULL, `protocol` TEXT NOT NULL, `first_seen_at` INTEGER NOT NULL, `last_seen_at` INTEGER NOT NULL, `connection_count` INTEGER NOT NULL, `last_decision` TEXT NOT NULL, `decision_reason` TEXT NOT NULL, `metadata_source` TEXT NOT NULL, `network_type` TEXT NOT NULL)");
        // Queries that filter or sort on last_seen_at can use this index instead of scanning the
        // table.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_connection_history_last_seen_at` ON `connection_history` (`last_seen_at`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_connection_history_package_name` ON `connection_history` (`package_name`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_connection_history_package_name_normalized_destination` ON `connection_history` (`package_name`, `normalized_destination`)");
        // This index is unique on package, normalized destination, port, protocol and last
        // decision, so the same destination seen with a different last_decision is stored as a
        // separate row.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_connection_history_package_name_normalized_destination_destination_port_protocol_last_decision` ON `connection_history` (`package_name`, `normalized_destination`, `destination_port`, `protocol`, `last_decision`)");
        // Keyed by package_name, so each package holds at most one update-check row; the available
        // version fields, source and failure_code may be null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `mini_store_update_check` (`package_name` TEXT NOT NULL, `installed_version_code` INTEGER NOT NULL, `available_version_code` INTEGER, `available_version_name` TEXT, `source` TEXT, `status` TEXT NOT NULL, `checked_at_epoch_millis` INTEGER NOT NULL, `failure_code` TEXT, PRIMARY KEY(`package_name`))");
        // room_master_table holds the identity hash that Room checks against the delegate's hash
        // when the database is opened later.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row, so running this again
        // overwrites the stored hash instead of adding a second row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f68ecb90e8c26b9f7d5406bc2bc4e71e')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops only the five entity tables; SQLite removes each table's indexes along with the
        // table, and room_master_table is not listed.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `blocked_apps_cache`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `firewall_app_policy`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `firewall_rule`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `connection_history`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `mini_store_update_check`");
      }

      // Empty, so no rows are seeded when the database is first created.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Starts change tracking on every open, so observers of these tables are told about writes
        // made through this database.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Runs before any migration and removes full-text-search sync triggers; none of the five
        // tables declared here is a full-text table.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Builds the expected layout of each table and compares it with the result of
        // TableInfo.read on the live connection. The first mismatch returns a failed result naming
        // that table, and the tables after it are not checked.
        final Map<String, TableInfo.Column> _columnsBlockedAppsCache = new HashMap<String, TableInfo.Column>(3);
        // The arguments are the name, the declared type, the not-null flag, the primary-key
        // position (1 for the key column, 0 otherwise), the default value (none here) and the
        // origin. A different not-null flag or key position in the live table makes equals fail.
        _columnsBlockedAppsCache.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedAppsCache.put("app_name", new TableInfo.Column("app_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedAppsCache.put("icon_path", new TableInfo.Column("icon_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBlockedAppsCache = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBlockedAppsCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlockedAppsCache = new TableInfo("blocked_apps_cache", _columnsBlockedAppsCache, _foreignKeysBlockedAppsCache, _indicesBlockedAppsCache);
        final TableInfo _existingBlockedAppsCache = TableInfo.read(connection, "blocked_apps_cache");
        // The comparison covers the table name, columns, foreign keys and indexes, so an extra
        // column or a changed declared type fails the check.
        if (!_infoBlockedAppsCache.equals(_existingBlockedAppsCache)) {
          // The message names the entity class and prints both the expected and the found layout,
          // so the difference can be read off directly.
          return new RoomOpenDelegate.ValidationResult(false, "blocked_apps_cache(com.miratra.mdm.data.db.BlockedAppCache).\n"
                  + " Expected:\n" + _infoBlockedAppsCache + "\n"
                  + " Found:\n" + _existingBlockedAppsCache);
        }
        // Each HashMap capacity equals its table's column count (7 here); it only presizes the map
        // and does not limit the number of entries.
        final Map<String, TableInfo.Column> _columnsFirewallAppPolicy = new HashMap<String, TableInfo.Column>(7);
        _columnsFirewallAppPolicy.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallAppPolicy.put("policy_mode", new TableInfo.Column("policy_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallAppPolicy.put("block_quic", new TableInfo.Column("block_quic", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallAppPolicy.put("block_dot", new TableInfo.Column("block_dot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallAppPolicy.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallAppPolicy.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallAppPolicy.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysFirewallAppPolicy = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesFirewallAppPolicy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFirewallAppPolicy = new TableInfo("firewall_app_policy", _columnsFirewallAppPolicy, _foreignKeysFirewallAppPolicy, _indicesFirewallAppPolicy);
        final TableInfo _existingFirewallAppPolicy = TableInfo.read(connection, "firewall_app_policy");
        if (!_infoFirewallAppPolicy.equals(_existingFirewallAppPolicy)) {
          return new RoomOpenDelegate.ValidationResult(false, "firewall_app_policy(com.miratra.mdm.firewall.data.FirewallAppPolicyEntity).\n"
                  + " Expected:\n" + _infoFirewallAppPolicy + "\n"
                  + " Found:\n" + _existingFirewallAppPolicy);
        }
        // These thirteen columns must match the CREATE statement for firewall_rule column for
        // column, so adding a field means updating both the SQL and this map.
        final Map<String, TableInfo.Column> _columnsFirewallRule = new HashMap<String, TableInfo.Column>(13);
        _columnsFirewallRule.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("rule_type", new TableInfo.Column("rule_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("protocol", new TableInfo.Column("protocol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("port_start", new TableInfo.Column("port_start", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("port_end", new TableInfo.Column("port_end", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirewallRule.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysFirewallRule = new HashSet<TableInfo.ForeignKey>(0);
        // Indexes are compared by name, uniqueness, columns and sort order, so renaming an index
        // in the CREATE statements without changing it here fails validation.
        final Set<TableInfo.Index> _indicesFirewallRule = new HashSet<TableInfo.Index>(3);
        _indicesFirewallRule.add(new TableInfo.Index("index_firewall_rule_package_name", false, Arrays.asList("package_name"), Arrays.asList("ASC")));
        _indicesFirewallRule.add(new TableInfo.Index("index_firewall_rule_package_name_enabled", false, Arrays.asList("package_name", "enabled"), Arrays.asList("ASC", "ASC")));
        _indicesFirewallRule.add(new TableInfo.Index("index_firewall_rule_package_name_rule_type_action_value_protocol_port_start_port_end", true, Arrays.asList("package_name", "rule_type", "action", "value", "protocol", "port_start", "port_end"), Arrays.asList("ASC", "ASC", "ASC", "ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoFirewallRule = new TableInfo("firewall_rule", _columnsFirewallRule, _foreignKeysFirewallRule, _indicesFirewallRule);
        final TableInfo _existingFirewallRule = TableInfo.read(connection, "firewall_rule");
        if (!_infoFirewallRule.equals(_existingFirewallRule)) {
          return new RoomOpenDelegate.ValidationResult(false, "firewall_rule(com.miratra.mdm.firewall.data.FirewallRuleEntity).\n"
                  + " Expected:\n" + _infoFirewallRule + "\n"
                  + " Found:\n" + _existingFirewallRule);
        }
        // Fifteen columns; id is the primary key and domain is the only column expected to be
        // nullable, matching the CREATE statement.
        final Map<String, TableInfo.Column> _columnsConnectionHistory = new HashMap<String, TableInfo.Column>(15);
        _columnsConnectionHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("normalized_destination", new TableInfo.Column("normalized_destination", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("destination_ip", new TableInfo.Column("destination_ip", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("destination_port", new TableInfo.Column("destination_port", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("protocol", new TableInfo.Column("protocol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("first_seen_at", new TableInfo.Column("first_seen_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("last_seen_at", new TableInfo.Column("last_seen_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("connection_count", new TableInfo.Column("connection_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("last_decision", new TableInfo.Column("last_decision", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("decision_reason", new TableInfo.Column("decision_reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("metadata_source", new TableInfo.Column("metadata_source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionHistory.put("network_type", new TableInfo.Column("network_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysConnectionHistory = new HashSet<TableInfo.ForeignKey>(0);
        // The live table must carry exactly these four indexes, including the unique one over five
        // columns.
        final Set<TableInfo.Index> _indicesConnectionHistory = new HashSet<TableInfo.Index>(4);
        _indicesConnectionHistory.add(new TableInfo.Index("index_connection_history_last_seen_at", false, Arrays.asList("last_seen_at"), Arrays.asList("ASC")));
        _indicesConnectionHistory.add(new TableInfo.Index("index_connection_history_package_name", false, Arrays.asList("package_name"), Arrays.asList("ASC")));
        _indicesConnectionHistory.add(new TableInfo.Index("index_connection_history_package_name_normalized_destination", false, Arrays.asList("package_name", "normalized_destination"), Arrays.asList("ASC", "ASC")));
        _indicesConnectionHistory.add(new TableInfo.Index("index_connection_history_package_name_normalized_destination_destination_port_protocol_last_decision", true, Arrays.asList("package_name", "normalized_destination", "destination_port", "protocol", "last_decision"), Arrays.asList("ASC", "ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoConnectionHistory = new TableInfo("connection_history", _columnsConnectionHistory, _foreignKeysConnectionHistory, _indicesConnectionHistory);
        final TableInfo _existingConnectionHistory = TableInfo.read(connection, "connection_history");
        if (!_infoConnectionHistory.equals(_existingConnectionHistory)) {
          return new RoomOpenDelegate.ValidationResult(false, "connection_history(com.miratra.mdm.firewall.data.ConnectionHistoryEntity).\n"
                  + " Expected:\n" + _infoConnectionHistory + "\n"
                  + " Found:\n" + _existingConnectionHistory);
        }
        final Map<String, TableInfo.Column> _columnsMiniStoreUpdateCheck = new HashMap<String, TableInfo.Column>(8);
        _columnsMiniStoreUpdateCheck.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMiniStoreUpdateCheck.put("installed_version_code", new TableInfo.Column("installed_version_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The available version fields are expected to be nullable, so a row may be stored without
        // them.
        _columnsMiniStoreUpdateCheck.put("available_version_code", new TableInfo.Column("available_version_code", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMiniStoreUpdateCheck.put("available_version_name", new TableInfo.Column("available_version_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMiniStoreUpdateCheck.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMiniStoreUpdateCheck.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMiniStoreUpdateCheck.put("checked_at_epoch_millis", new TableInfo.Column("checked_at_epoch_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMiniStoreUpdateCheck.put("failure_code", new TableInfo.Column("failure_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMiniStoreUpdateCheck = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMiniStoreUpdateCheck = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMiniStoreUpdateCheck = new TableInfo("mini_store_update_check", _columnsMiniStoreUpdateCheck, _foreignKeysMiniStoreUpdateCheck, _indicesMiniStoreUpdateCheck);
        final TableInfo _existingMiniStoreUpdateCheck = TableInfo.read(connection, "mini_store_update_check");
        if (!_infoMiniStoreUpdateCheck.equals(_existingMiniStoreUpdateCheck)) {
          return new RoomOpenDelegate.ValidationResult(false, "mini_store_update_check(com.miratra.mdm.ministore.data.MiniStoreUpdateCheckEntity).\n"
                  + " Expected:\n" + _infoMiniStoreUpdateCheck + "\n"
                  + " Found:\n" + _existingMiniStoreUpdateCheck);
        }
        // This is reached only when all five tables match, which lets the open continue.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so both maps are empty and the tracker
    // watches only the five named tables.
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "blocked_apps_cache","firewall_app_policy","firewall_rule","connection_history","mini_store_update_check");
  }

  @Override
  public void clearAllTables() {
    // Deletes the rows of all five tables. Passing false tells Room that none of these tables has
    // foreign keys, which matches the empty foreign-key sets in onValidateSchema.
    super.performClear(false, "blocked_apps_cache","firewall_app_policy","firewall_rule","connection_history","mini_store_update_check");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its implementation reports needing, so Room
    // can check that the converters it requires are supplied.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BlockedAppCacheDao.class, BlockedAppCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FirewallDao.class, FirewallDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MiniStoreUpdateCheckDao.class, MiniStoreUpdateCheckDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, so no auto-migration specs are declared; this matches getAutoMigrations returning no
    // migrations.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so an upgrade from an older schema version depends on
    // whatever migrations or fallback the database builder is given.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public BlockedAppCacheDao blockedAppCacheDao() {
    // Double-checked locking: the unsynchronized read returns quickly once the field is set. The
    // second null check inside the lock stops two threads that both saw null from creating two DAO
    // instances.
    if (_blockedAppCacheDao != null) {
      return _blockedAppCacheDao;
    } else {
      synchronized(this) {
        if(_blockedAppCacheDao == null) {
          // The DAO receives this database and runs its queries through it.
          _blockedAppCacheDao = new BlockedAppCacheDao_Impl(this);
        }
        return _blockedAppCacheDao;
      }
    }
  }

  @Override
  public FirewallDao firewallDao() {
    // Same lazy pattern as blockedAppCacheDao, locking on this database object, so the three
    // accessors share one lock.
    if (_firewallDao != null) {
      return _firewallDao;
    } else {
      synchronized(this) {
        if(_firewallDao == null) {
          _firewallDao = new FirewallDao_Impl(this);
        }
        return _firewallDao;
      }
    }
  }

  @Override
  public MiniStoreUpdateCheckDao miniStoreUpdateCheckDao() {
    // Same pattern again; after the first call, every later call returns the cached instance
    // without taking the lock.
    if (_miniStoreUpdateCheckDao != null) {
      return _miniStoreUpdateCheckDao;
    } else {
      synchronized(this) {
        if(_miniStoreUpdateCheckDao == null) {
          _miniStoreUpdateCheckDao = new MiniStoreUpdateCheckDao_Impl(this);
        }
        return _miniStoreUpdateCheckDao;
      }
    }
  }
}
