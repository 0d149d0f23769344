package com.miratra.mdm.kiosk.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.icu.util.HebrewCalendar
import android.icu.util.ULocale
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.BatteryManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

private const val TAG = "SystemIndicators"

/**
 * The kiosk header's indicators as cold flows: clock, dates, battery and network.
 *
 * Each flow registers its broadcast receiver or network callback when collected and removes it
 * when the collector is cancelled; each emits the current value first.
 */
@Singleton
class SystemIndicatorsManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /** The time as "HH:mm", again on every minute tick and on clock or time-zone changes. */
    fun timeFlow(): Flow<String> = callbackFlow {
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        trySend(format.format(Date()))
        val receiver = TimeFlowReceiver(this, format)
        register(receiver, Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED)
        awaitClose { unregister(receiver) }
    }

    /** Battery level in percent and whether it charges; the battery broadcast is sticky, so it comes at once. */
    internal fun batteryFlow(): Flow<BatteryStatus> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                trySend(batteryStatusOf(intent))
            }
        }
        register(receiver, Intent.ACTION_BATTERY_CHANGED)
        awaitClose { unregister(receiver) }
    }.distinctUntilChanged()

    /** The kind of the default network, again whenever it changes. */
    fun networkFlow(): Flow<NetworkStatus> = callbackFlow {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager == null) {
            trySend(NetworkStatus.NONE)
            awaitClose()
            return@callbackFlow
        }
        val publish: (ProducerScope<NetworkStatus>, SystemIndicatorsManager, ConnectivityManager) -> Unit =
            { scope, manager, cm -> scope.trySend(manager.currentNetworkStatus(cm)) }
        publish(this, this@SystemIndicatorsManager, connectivityManager)
        val callback = NetworkFlowCallback(this, this@SystemIndicatorsManager, connectivityManager, publish)
        val registered = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(callback)
            } else {
                connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
            }
        }.onFailure { Log.w(TAG, "Could not observe the network", it) }.isSuccess
        awaitClose {
            if (registered) runCatching { connectivityManager.unregisterNetworkCallback(callback) }
        }
    }.distinctUntilChanged()

    /**
     * The Hebrew date (with weekday), this week's portion and the Gregorian date, checked on every
     * minute tick so the day's change shows. Before API 24 (no ICU Hebrew calendar) only the
     * Gregorian date is set.
     */
    internal fun hebrewDateFlow(): Flow<HebrewDateStatus> = callbackFlow {
        trySend(hebrewDateStatus())
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                trySend(hebrewDateStatus())
            }
        }
        register(receiver, Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED)
        awaitClose { unregister(receiver) }
    }.distinctUntilChanged()

    /**
     * Wi-Fi wins over cellular, so a VPN over Wi-Fi (whose capabilities carry the underlying
     * transport) still reads as Wi-Fi.
     */
    internal fun currentNetworkStatus(connectivityManager: ConnectivityManager): NetworkStatus = runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = connectivityManager.activeNetwork
                ?.let(connectivityManager::getNetworkCapabilities)
                ?: return@runCatching NetworkStatus.NONE
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkStatus.WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkStatus.CELLULAR
                else -> NetworkStatus.OTHER
            }
        } else {
            @Suppress("DEPRECATION")
            val info = connectivityManager.activeNetworkInfo
            @Suppress("DEPRECATION")
            when {
                info == null || !info.isConnected -> NetworkStatus.NONE
                info.type == ConnectivityManager.TYPE_WIFI -> NetworkStatus.WIFI
                info.type == ConnectivityManager.TYPE_MOBILE -> NetworkStatus.CELLULAR
                else -> NetworkStatus.OTHER
            }
        }
    }.getOrDefault(NetworkStatus.NONE)

    private fun batteryStatusOf(intent: Intent): BatteryStatus {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        return BatteryStatus(
            level = if (level >= 0 && scale > 0) level * 100 / scale else 0,
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL,
        )
    }

    private fun hebrewDateStatus(): HebrewDateStatus {
        val now = Date()
        val gregorian = DateFormat.getDateInstance(DateFormat.LONG).format(now)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return HebrewDateStatus(dayAndDate = "", parsha = "", gregorianDate = gregorian)
        }
        return runCatching {
            val hebrew = android.icu.text.DateFormat
                .getDateInstance(android.icu.text.DateFormat.FULL, ULocale("he_IL@calendar=hebrew"))
                .format(now)
            HebrewDateStatus(dayAndDate = hebrew, parsha = WeeklyParsha.forWeekOf(HebrewCalendar()), gregorianDate = gregorian)
        }.onFailure { Log.w(TAG, "Could not compute the Hebrew date", it) }
            .getOrDefault(HebrewDateStatus(dayAndDate = "", parsha = "", gregorianDate = gregorian))
    }

    // Only system broadcasts are listened to, which reach a not-exported receiver too.
    private fun register(receiver: BroadcastReceiver, vararg actions: String) {
        val filter = IntentFilter().apply { actions.forEach(::addAction) }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregister(receiver: BroadcastReceiver) {
        runCatching { context.unregisterReceiver(receiver) }
    }
}
