package com.miratra.mdm.firewall.data;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FirewallDao_Impl implements FirewallDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<FirewallAppPolicyEntity> __insertAdapterOfFirewallAppPolicyEntity;

  private final EntityInsertAdapter<FirewallRuleEntity> __insertAdapterOfFirewallRuleEntity;

  public FirewallDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfFirewallAppPolicyEntity = new EntityInsertAdapter<FirewallAppPolicyEntity>() {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `firewall_app_policy` (`package_name`,`policy_mode`,`block_quic`,`block_dot`,`enabled`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FirewallAppPolicyEntity entity) {
        statement.bindText(1, entity.getPackageName());
        statement.bindText(2, entity.getPolicyMode());
        statement.bindLong(3, entity.getBlockQuic() ? 1L : 0L);
        statement.bindLong(4, entity.getBlockDot() ? 1L : 0L);
        statement.bindLong(5, entity.getEnabled() ? 1L : 0L);
        statement.bindLong(6, entity.getCreatedAt());
        statement.bindLong(7, entity.getUpdatedAt());
      }
    };
    this.__insertAdapterOfFirewallRuleEntity = new EntityInsertAdapter<FirewallRuleEntity>() {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `firewall_rule` (`id`,`package_name`,`rule_type`,`action`,`value`,`protocol`,`port_start`,`port_end`,`priority`,`enabled`,`source`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FirewallRuleEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindText(2, entity.getPackageName());
        statement.bindText(3, entity.getRuleType());
        statement.bindText(4, entity.getAction());
        statement.bindText(5, entity.getValue());
        statement.bindText(6, entity.getProtocol());
        if (entity.getPortStart() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getPortStart());
        }
        if (entity.getPortEnd() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getPortEnd());
        }
        statement.bindLong(9, entity.getPriority());
        statement.bindLong(10, entity.getEnabled() ? 1L : 0L);
        statement.bindText(11, entity.getSource());
        statement.bindLong(12, entity.getCreatedAt());
        statement.bindLong(13, entity.getUpdatedAt());
      }
    };
  }

  @Override
  public Object insertPolicies(final List<FirewallAppPolicyEntity> policies,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfFirewallAppPolicyEntity.insert(_connection, policies);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertRules(final List<FirewallRuleEntity> rules,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfFirewallRuleEntity.insert(_connection, rules);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object replaceAll(final List<FirewallAppPolicyEntity> policies,
      final List<FirewallRuleEntity> rules, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> FirewallDao.super.replaceAll(policies, rules, __cont), $completion);
  }

  @Override
  public Object getPolicies(final Continuation<? super List<FirewallAppPolicyEntity>> $completion) {
    final String _sql = "SELECT * FROM firewall_app_policy";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_name");
        final int _columnIndexOfPolicyMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "policy_mode");
        final int _columnIndexOfBlockQuic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "block_quic");
        final int _columnIndexOfBlockDot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "block_dot");
        final int _columnIndexOfEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final List<FirewallAppPolicyEntity> _result = new ArrayList<FirewallAppPolicyEntity>();
        while (_stmt.step()) {
          final String _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          final String _tmpPolicyMode = _stmt.getText(_columnIndexOfPolicyMode);
          final boolean _tmpBlockQuic = ((int) (_stmt.getLong(_columnIndexOfBlockQuic))) != 0;
          final boolean _tmpBlockDot = ((int) (_stmt.getLong(_columnIndexOfBlockDot))) != 0;
          final boolean _tmpEnabled = ((int) (_stmt.getLong(_columnIndexOfEnabled))) != 0;
          final long _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result.add(new FirewallAppPolicyEntity(_tmpPackageName,_tmpPolicyMode,_tmpBlockQuic,_tmpBlockDot,_tmpEnabled,_tmpCreatedAt,_tmpUpdatedAt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getAllRules(final Continuation<? super List<FirewallRuleEntity>> $completion) {
    final String _sql = "SELECT * FROM firewall_rule";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_name");
        final int _columnIndexOfRuleType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rule_type");
        final int _columnIndexOfAction = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "action");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfProtocol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "protocol");
        final int _columnIndexOfPortStart = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port_start");
        final int _columnIndexOfPortEnd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port_end");
        final int _columnIndexOfPriority = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priority");
        final int _columnIndexOfEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final List<FirewallRuleEntity> _result = new ArrayList<FirewallRuleEntity>();
        while (_stmt.step()) {
          final long _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          final String _tmpRuleType = _stmt.getText(_columnIndexOfRuleType);
          final String _tmpAction = _stmt.getText(_columnIndexOfAction);
          final String _tmpValue = _stmt.getText(_columnIndexOfValue);
          final String _tmpProtocol = _stmt.getText(_columnIndexOfProtocol);
          final Integer _tmpPortStart;
          if (_stmt.isNull(_columnIndexOfPortStart)) {
            _tmpPortStart = null;
          } else {
            _tmpPortStart = (int) (_stmt.getLong(_columnIndexOfPortStart));
          }
          final Integer _tmpPortEnd;
          if (_stmt.isNull(_columnIndexOfPortEnd)) {
            _tmpPortEnd = null;
          } else {
            _tmpPortEnd = (int) (_stmt.getLong(_columnIndexOfPortEnd));
          }
          final int _tmpPriority = (int) (_stmt.getLong(_columnIndexOfPriority));
          final boolean _tmpEnabled = ((int) (_stmt.getLong(_columnIndexOfEnabled))) != 0;
          final String _tmpSource = _stmt.getText(_columnIndexOfSource);
          final long _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result.add(new FirewallRuleEntity(_tmpId,_tmpPackageName,_tmpRuleType,_tmpAction,_tmpValue,_tmpProtocol,_tmpPortStart,_tmpPortEnd,_tmpPriority,_tmpEnabled,_tmpSource,_tmpCreatedAt,_tmpUpdatedAt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAllPolicies(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM firewall_app_policy";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAllRules(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM firewall_rule";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object recordConnection(final String packageName, final int uid,
      final String normalizedDestination, final String domain, final String destinationIp,
      final int destinationPort, final String protocol, final long seenAt, final String decision,
      final String decisionReason, final String metadataSource, final String networkType,
      final Continuation<? super Unit> $completion) {
    final String _sql = "INSERT INTO connection_history (package_name, uid, normalized_destination, domain, destination_ip, destination_port, protocol, first_seen_at, last_seen_at, connection_count, last_decision, decision_reason, metadata_source, network_type) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 1, ?, ?, ?, ?) ON CONFLICT(package_name, normalized_destination, destination_port, protocol, last_decision) DO UPDATE SET connection_count = connection_count + 1, last_seen_at = excluded.last_seen_at, uid = excluded.uid, domain = COALESCE(excluded.domain, domain), destination_ip = excluded.destination_ip, decision_reason = excluded.decision_reason, metadata_source = excluded.metadata_source, network_type = excluded.network_type";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindText(_argIndex, packageName);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, uid);
        _argIndex = 3;
        _stmt.bindText(_argIndex, normalizedDestination);
        _argIndex = 4;
        if (domain == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, domain);
        }
        _argIndex = 5;
        _stmt.bindText(_argIndex, destinationIp);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, destinationPort);
        _argIndex = 7;
        _stmt.bindText(_argIndex, protocol);
        _argIndex = 8;
        _stmt.bindLong(_argIndex, seenAt);
        _argIndex = 9;
        _stmt.bindLong(_argIndex, seenAt);
        _argIndex = 10;
        _stmt.bindText(_argIndex, decision);
        _argIndex = 11;
        _stmt.bindText(_argIndex, decisionReason);
        _argIndex = 12;
        _stmt.bindText(_argIndex, metadataSource);
        _argIndex = 13;
        _stmt.bindText(_argIndex, networkType);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getRecentHistory(final int limit,
      final Continuation<? super List<ConnectionHistoryEntity>> $completion) {
    final String _sql = "SELECT * FROM connection_history ORDER BY last_seen_at DESC LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, limit);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "package_name");
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfNormalizedDestination = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "normalized_destination");
        final int _columnIndexOfDomain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "domain");
        final int _columnIndexOfDestinationIp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "destination_ip");
        final int _columnIndexOfDestinationPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "destination_port");
        final int _columnIndexOfProtocol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "protocol");
        final int _columnIndexOfFirstSeenAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "first_seen_at");
        final int _columnIndexOfLastSeenAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_seen_at");
        final int _columnIndexOfConnectionCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "connection_count");
        final int _columnIndexOfLastDecision = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_decision");
        final int _columnIndexOfDecisionReason = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "decision_reason");
        final int _columnIndexOfMetadataSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata_source");
        final int _columnIndexOfNetworkType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "network_type");
        final List<ConnectionHistoryEntity> _result = new ArrayList<ConnectionHistoryEntity>();
        while (_stmt.step()) {
          final long _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          final int _tmpUid = (int) (_stmt.getLong(_columnIndexOfUid));
          final String _tmpNormalizedDestination = _stmt.getText(_columnIndexOfNormalizedDestination);
          final String _tmpDomain;
          if (_stmt.isNull(_columnIndexOfDomain)) {
            _tmpDomain = null;
          } else {
            _tmpDomain = _stmt.getText(_columnIndexOfDomain);
          }
          final String _tmpDestinationIp = _stmt.getText(_columnIndexOfDestinationIp);
          final int _tmpDestinationPort = (int) (_stmt.getLong(_columnIndexOfDestinationPort));
          final String _tmpProtocol = _stmt.getText(_columnIndexOfProtocol);
          final long _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt);
          final long _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt);
          final int _tmpConnectionCount = (int) (_stmt.getLong(_columnIndexOfConnectionCount));
          final String _tmpLastDecision = _stmt.getText(_columnIndexOfLastDecision);
          final String _tmpDecisionReason = _stmt.getText(_columnIndexOfDecisionReason);
          final String _tmpMetadataSource = _stmt.getText(_columnIndexOfMetadataSource);
          final String _tmpNetworkType = _stmt.getText(_columnIndexOfNetworkType);
          _result.add(new ConnectionHistoryEntity(_tmpId,_tmpPackageName,_tmpUid,_tmpNormalizedDestination,_tmpDomain,_tmpDestinationIp,_tmpDestinationPort,_tmpProtocol,_tmpFirstSeenAt,_tmpLastSeenAt,_tmpConnectionCount,_tmpLastDecision,_tmpDecisionReason,_tmpMetadataSource,_tmpNetworkType));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearHistory(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM connection_history";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
