package com.miratra.mdm.kiosk.network

import android.Manifest
import android.annotation.SuppressLint
import android.app.admin.DevicePolicyManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.UserManager
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Wrapper de connectivité pour le kiosque : Wi-Fi et Bluetooth.
 *
 * **Wi-Fi** - bascule pour l'allumer/l'éteindre, et rejoindre un réseau (déjà
 * mémorisé, ou un nouveau avec son mot de passe). La liste affiche réseaux
 * mémorisés **et** réseaux environnants.
 *
 * **Bluetooth** - allumer/éteindre. Pas de recherche d'appareils : on se
 * contente des appareils **déjà appairés**.
 *
 * Chemins (voir [KioskNetworkResult]) :
 *  - **Wi-Fi, Android < 10 ou Device Owner** : `WifiManager.setWifiEnabled` directement.
 *  - **Wi-Fi, Android ≥ 10 sans Device Owner** : pas de bascule directe
 *    (voir [usesSystemWifiPanel]).
 *  - **Bluetooth** : `BluetoothAdapter.enable/disable`. Sous Android 12+, le
 *    Device Owner s'accorde `BLUETOOTH_CONNECT` ; [prepareRuntimePermissions]
 *    le fait à l'avance.
 */
@Singleton
class KioskNetworkController @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dpm: DevicePolicyManager,
) {

    /**
     * This must name the receiver registered as device owner, or setPermissionGrantState is
     * refused.
     */
    private val adminComponent =
        ComponentName(context, MiraTraDeviceAdminReceiver::class.java)

    /**
     * The getters below resolve the service on every call. They are null when the service is
     * absent, and every caller treats null as FAILED or empty.
     */
    private val wifiManager: WifiManager?
        get() = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as? WifiManager

    private val bluetoothAdapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    private val userManager: UserManager?
        get() = context.getSystemService(Context.USER_SERVICE) as? UserManager

    /** True when this APK is the device owner, so it may change settings freely. */
    fun isDeviceOwner(): Boolean = dpm.isDeviceOwnerApp(context.packageName)

    // ---- Wi-Fi ------------------------------------------------------------

    /** Current Wi-Fi radio state. */
    fun isWifiEnabled(): Boolean = wifiManager?.isWifiEnabled == true

    /**
     * True when the user is not allowed to touch Wi-Fi at all (restrictions
     * `DISALLOW_CONFIG_WIFI` or, from Android 13, `DISALLOW_CHANGE_WIFI_STATE`).
     */
    fun isWifiBlockedByPolicy(): Boolean {
        // Without a UserManager, no restriction is reported and Wi-Fi counts as not blocked.
        val um = userManager ?: return false
        return um.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI) ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                um.hasUserRestriction(UserManager.DISALLOW_CHANGE_WIFI_STATE))
    }

    /**
     * True when [setWifiEnabled] can act directly: as Device Owner, or on Android
     * below 10 where `WifiManager.setWifiEnabled` is still fully callable. When
     * false, the only door is the system panel (see [usesSystemWifiPanel]).
     */
    fun canToggleWifiDirectly(): Boolean =
        isDeviceOwner() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    /**
     * True when Wi-Fi is changed through the system Wi-Fi panel (Android 10+
     * without Device Owner) rather than by the app itself.
     */
    fun usesSystemWifiPanel(): Boolean =
        !isDeviceOwner() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * Enable or disable Wi-Fi. Returns [KioskNetworkResult.BLOCKED_BY_POLICY]
     * when the administrator forbids it, [KioskNetworkResult.NOT_DEVICE_OWNER]
     * when it cannot be toggled directly, otherwise
     * [KioskNetworkResult.OK] or [KioskNetworkResult.FAILED].
     */
    fun setWifiEnabled(enabled: Boolean): KioskNetworkResult {
        // The policy check comes first, so a restricted user gets BLOCKED_BY_POLICY even when we
        // are not Device Owner.
        if (isWifiBlockedByPolicy()) return KioskNetworkResult.BLOCKED_BY_POLICY
        if (!canToggleWifiDirectly()) return KioskNetworkResult.NOT_DEVICE_OWNER
        val wm = wifiManager ?: return KioskNetworkResult.FAILED
        return runCatching {
            @Suppress("DEPRECATION") // deliberately still usable by Device Owner / older Android
            wm.setWifiEnabled(enabled)
        }.onFailure { Log.w(TAG, "setWifiEnabled($enabled) threw", it) }
            .getOrDefault(false)
            .let { if (it) KioskNetworkResult.OK else KioskNetworkResult.FAILED }
    }

    /**
     * Usable networks, deduplicated by SSID: the connected one first, then
     * **by signal strength** (descending), then alphabetical. Known networks
     * (`configuredNetworks`) and nearby ones (`scanResults`) are merged.
     * Call from a background thread.
     */
    fun networks(): List<KioskWifiNetwork> {
        val wm = wifiManager ?: return emptyList()
        // The connected SSID is unquoted so it compares equal to the unquoted config SSIDs below.
        // It is null when the read fails, and then nothing is marked connected.
        val connectedSsid = runCatching {
            @Suppress("DEPRECATION")
            wm.connectionInfo?.ssid?.let(::unquote)
        }.getOrNull()

        val fromConfig = runCatching {
            @Suppress("DEPRECATION")
            wm.configuredNetworks.orEmpty()
        }.onFailure { Log.w(TAG, "Could not read the saved networks", it) }
            .getOrDefault(emptyList())
            .mapNotNull { config ->
                val ssid = config.SSID?.let(::unquote)?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                // When two saved configs share an SSID, toMap keeps the last one.
                ssid to KioskWifiNetwork(
                    ssid = ssid,
                    networkId = config.networkId,
                    secured = isSecured(config),
                    isConnected = ssid == connectedSsid,
                    signalLevel = null,
                )
            }.toMap()

        val fromScan = readScanResults()
            .mapNotNull { result ->
                val ssid = result.SSID?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                // Scan SSIDs are used as-is while config SSIDs are unquoted, so both maps share
                // the same keys. When several access points share an SSID, toMap keeps the last
                // scan result.
                ssid to result
            }.toMap()

        // Saved networks go in first, so a saved entry keeps its networkId and security from the
        // config, and only its signal comes from the scan.
        val merged = LinkedHashMap<String, KioskWifiNetwork>()
        fromConfig.forEach { (ssid, saved) ->
            merged[ssid] = saved.copy(signalLevel = fromScan[ssid]?.let(::signalLevel))
        }
        fromScan.forEach { (ssid, result) ->
            if (ssid !in merged) {
                // A network seen only by the scan has no networkId. Callers must join it with
                // joinNetwork, not connectToSaved.
                merged[ssid] = KioskWifiNetwork(ssid, networkId = null, secured = isSecured(result), isConnected = ssid == connectedSsid, signalLevel = signalLevel(result))
            }
        }
        // Connected first, then by strength, then alphabetically - stable order,
        // the list does not jump around when re-read.
        return merged.values.sortedWith(
            compareByDescending<KioskWifiNetwork> { it.isConnected }
                .thenByDescending { it.signalLevel ?: -1 }
                .thenBy { it.ssid.lowercase() },
        )
    }

    /**
     * Ask the chip for a fresh scan (throttled by the system). The result lands
     * in `scanResults`.
     */
    @Suppress("DEPRECATION")
    fun requestScan() {
        // startScan may be refused by the system's throttling. The request and its result are not
        // reported back; new results appear in a later networks() call.
        runCatching { wifiManager?.startScan() }
            .onFailure { Log.w(TAG, "Could not start a Wi-Fi scan", it) }
    }

    /** True when the SSIDs of nearby networks can be read (`ACCESS_FINE_LOCATION`). */
    fun canReadScanResults(): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Grant ourselves fine location, needed to read scan results. False when
     * we are not Device Owner.
     */
    fun grantScanPermission(): Boolean = grantToSelf(Manifest.permission.ACCESS_FINE_LOCATION)

    /** Self-grant of a runtime permission via the Device Owner (silent, no dialog). */
    private fun grantToSelf(permission: String): Boolean {
        if (!isDeviceOwner()) return false
        val accepted = runCatching {
            // setPermissionGrantState returns false when the grant is refused. A thrown exception
            // is also reported as false.
            dpm.setPermissionGrantState(
                adminComponent, context.packageName, permission,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
            )
        }.onFailure { Log.w(TAG, "Could not grant $permission to ourselves", it) }
            .getOrDefault(false)
        Log.i(TAG, "Self-grant of $permission accepted=$accepted")
        return accepted
    }

    /**
     * Reconnect an already-known network. Returns
     * [KioskNetworkResult.NOT_DEVICE_OWNER] when called without Device Owner.
     */
    fun connectToSaved(networkId: Int): KioskNetworkResult {
        if (!isDeviceOwner()) return KioskNetworkResult.NOT_DEVICE_OWNER
        val wm = wifiManager ?: return KioskNetworkResult.FAILED
        // disableOthers = true: stay on this one network only.
        return runCatching { wm.enableNetwork(networkId, true) }
            .onFailure { Log.w(TAG, "enableNetwork($networkId) threw", it) }
            .getOrDefault(false)
            .let { if (it) KioskNetworkResult.OK else KioskNetworkResult.FAILED }
    }

    /**
     * Join a **new** network (open when `passphrase` is null or empty, WPA-PSK
     * otherwise) as the Device Owner, then connect it.
     */
    fun joinNetwork(ssid: String, passphrase: String?): KioskNetworkResult {
        if (!isDeviceOwner()) return KioskNetworkResult.NOT_DEVICE_OWNER
        val wm = wifiManager ?: return KioskNetworkResult.FAILED

        @Suppress("DEPRECATION") // WifiConfiguration is the only way to create a net under D.O./older Android
        val config = WifiConfiguration().apply {
            // WifiConfiguration expects the SSID and the WPA passphrase wrapped in double quotes.
            // Without them the values would be read as hex. "Office" becomes "\"Office\"".
            SSID = "\"$ssid\""
            if (passphrase.isNullOrEmpty()) {
                allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            } else {
                preSharedKey = "\"$passphrase\""
                allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            }
        }
        // A thrown exception is folded into -1, the value addNetwork returns on failure, so both
        // cases take the same exit.
        val netId = runCatching { wm.addNetwork(config) }
            .onFailure { Log.w(TAG, "addNetwork threw", it) }
            .getOrDefault(-1)
        if (netId == -1) return KioskNetworkResult.FAILED
        // Connecting goes through connectToSaved, which rechecks Device Owner and enables the new
        // id with disableOthers.
        return connectToSaved(netId)
    }

    /** "Forget" a known network (Device Owner). */
    fun forgetNetwork(networkId: Int): KioskNetworkResult {
        if (!isDeviceOwner()) return KioskNetworkResult.NOT_DEVICE_OWNER
        val wm = wifiManager ?: return KioskNetworkResult.FAILED
        return runCatching { wm.removeNetwork(networkId) }
            .onFailure { Log.w(TAG, "removeNetwork($networkId) threw", it) }
            .getOrDefault(false)
            .let { if (it) KioskNetworkResult.OK else KioskNetworkResult.FAILED }
    }

    // ---- Bluetooth --------------------------------------------------------

    /**
     * Grant ourselves the runtime permissions needed by the kiosk as Device
     * Owner. Today that is only `BLUETOOTH_CONNECT` (Android 12+). No-op when
     * we are not Device Owner.
     */
    fun prepareRuntimePermissions() {
        // The grant is skipped when the permission is already held, which avoids a redundant
        // policy call and log line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasBluetoothConnectPermission()) {
            grantToSelf(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }

    /** True on a device with a Bluetooth chip. */
    fun isBluetoothSupported(): Boolean = bluetoothAdapter != null

    /**
     * This is false when there is no adapter, the same as when Bluetooth is off.
     */
    fun isBluetoothEnabled(): Boolean = bluetoothAdapter?.isEnabled == true

    /**
     * True when the user is not allowed to touch Bluetooth (restriction
     * `DISALLOW_BLUETOOTH`).
     */
    fun isBluetoothBlockedByPolicy(): Boolean =
        userManager?.hasUserRestriction(UserManager.DISALLOW_BLUETOOTH) == true

    /**
     * True when the `BLUETOOTH_CONNECT` permission (Android 12+) is granted:
     * without it, toggling the radio state and listing paired devices are
     * impossible. Always true below 12, where that permission is an install
     * permission.
     */
    private fun hasBluetoothConnectPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * True when Bluetooth can be toggled: always as Device Owner or below
     * Android 12; on Android 12 only with `BLUETOOTH_CONNECT`; from Android 13
     * only as Device Owner.
     */
    fun canToggleBluetooth(): Boolean = when {
        isDeviceOwner() -> true
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> true
        // On Android 12 the toggle depends only on BLUETOOTH_CONNECT being held already. This
        // check does not self-grant it.
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> hasBluetoothConnectPermission()
        else -> false
    }

    /**
     * Switch Bluetooth on or off. On Android 12+ without `BLUETOOTH_CONNECT`,
     * the permission is self-granted just before. Returns
     * [KioskNetworkResult.BLOCKED_BY_POLICY] when the administrator forbids it,
     * [KioskNetworkResult.NOT_DEVICE_OWNER] when it cannot be toggled.
     */
    @Suppress("DEPRECATION") // enable()/disable() deliberate
    fun setBluetoothEnabled(enabled: Boolean): KioskNetworkResult {
        // Order of outcomes: a policy block wins, then a missing adapter gives FAILED, and only
        // then NOT_DEVICE_OWNER.
        if (isBluetoothBlockedByPolicy()) return KioskNetworkResult.BLOCKED_BY_POLICY
        val adapter = bluetoothAdapter ?: return KioskNetworkResult.FAILED
        if (!canToggleBluetooth()) return KioskNetworkResult.NOT_DEVICE_OWNER
        // The Android 12 path without Device Owner only reaches here when the permission is
        // already held. So this grant runs only for a Device Owner that lacks it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasBluetoothConnectPermission()) {
            grantToSelf(Manifest.permission.BLUETOOTH_CONNECT)
        }
        val accepted = runCatching {
            // enable() and disable() return whether the request was accepted, not that the radio
            // has changed state yet.
            if (enabled) adapter.enable() else adapter.disable()
        }.onFailure { Log.w(TAG, "Bluetooth enable=$enabled threw", it) }
            .getOrDefault(false)
        return if (accepted) KioskNetworkResult.OK else KioskNetworkResult.FAILED
    }

    /**
     * **Already-paired** devices: connected (active profile) before
     * disconnected, then alphabetical. Empty when there is no chip, no
     * BLUETOOTH_CONNECT permission or no bonded device. Does not **discover**
     * anything (no scan, no location).
     */
    @SuppressLint("MissingPermission") // BLUETOOTH_CONNECT checked immediately before, on the same path
    suspend fun bondedDevices(): List<KioskBluetoothDevice> {
        val adapter = bluetoothAdapter ?: return emptyList()
        if (!hasBluetoothConnectPermission()) return emptyList()
        val bonded = runCatching {
            adapter.bondedDevices.orEmpty()
        }.onFailure { Log.w(TAG, "Could not read the bonded devices", it) }
            .getOrDefault(emptySet())
        // Returning here skips the profile proxy waits when there is nothing to mark as connected.
        if (bonded.isEmpty()) return emptyList()

        // Devices active on the media or audio profile.
        val connected = buildSet {
            // The profiles are queried one after the other, so the worst case is two timeouts,
            // about 3 s, before the list returns.
            for (profile in listOf(BluetoothProfile.A2DP, BluetoothProfile.HEADSET)) {
                addAll(connectedAddresses(adapter, profile))
            }
        }

        return bonded.map { device ->
            KioskBluetoothDevice(
                name = runCatching { device.name }.getOrNull().orEmpty().ifBlank { device.address },
                isConnected = device.address in connected,
            )
        }.sortedWith(
            compareByDescending<KioskBluetoothDevice> { it.isConnected }
                .thenBy { it.name.lowercase() },
        )
    }

    /**
     * Addresses of devices active on a `profile` (A2DP or HEADSET). The profile
     * connection is asynchronous: an empty set comes back after a brief wait if
     * the profile does not connect. The proxy is closed once connected.
     */
    @SuppressLint("MissingPermission")
    private suspend fun connectedAddresses(adapter: BluetoothAdapter, profile: Int): Set<String> =
        withTimeoutOrNull(PROFILE_TIMEOUT_MS) {
            // If the profile never answers, the timeout cancels this wait and the result becomes
            // an empty set. Every resume checks isActive because the listener may still fire after
            // the timeout, or disconnect after connect, and a second resume would throw.
            suspendCancellableCoroutine { cont ->
                val listener = object : BluetoothProfile.ServiceListener {
                    override fun onServiceConnected(which: Int, proxy: BluetoothProfile?) {
                        val active = runCatching {
                            proxy?.connectedDevices.orEmpty().map { it.address }.toSet()
                        }.getOrDefault(emptySet())
                        // The proxy is closed even when nobody is waiting any more, so a late
                        // callback does not leave the binding open.
                        runCatching { adapter.closeProfileProxy(which, proxy) }
                        if (cont.isActive) cont.resume(active)
                    }

                    override fun onServiceDisconnected(which: Int) {
                        if (cont.isActive) cont.resume(emptySet())
                    }
                }
                val requested = runCatching {
                    adapter.getProfileProxy(context, listener, profile)
                }.getOrDefault(false)
                // getProfileProxy returns false when it cannot bind at all; resume now rather than
                // spending the full timeout.
                if (!requested && cont.isActive) cont.resume(emptySet())
            }
        } ?: emptySet()

    // ---- internes ---------------------------------------------------------

    /** Nearby scan results, empty without location permission or on failure. */
    @Suppress("DEPRECATION")
    private fun readScanResults(): List<ScanResult> {
        // Without fine location the list is empty, so only saved networks appear, all with a null
        // signal.
        if (!canReadScanResults()) return emptyList()
        return runCatching { wifiManager?.scanResults.orEmpty() }
            .onFailure { Log.w(TAG, "Could not read the scan results", it) }
            .getOrDefault(emptyList())
    }

    /** 0..4 scale from the reported RSSI (dBm). */
    private fun signalLevel(result: ScanResult): Int = when {
        // RSSI example: -60 dBm maps to 3, -90 dBm maps to 0. Thresholds are inclusive.
        result.level >= -55 -> 4
        result.level >= -66 -> 3
        result.level >= -77 -> 2
        result.level >= -88 -> 1
        else -> 0
    }

    /** `Config.SSID` comes back in double quotes from the framework - strip them. */
    private fun unquote(ssid: String): String = ssid.removeSurrounding("\"")

    /** A `WifiConfiguration` is secured as soon as it is not "open" (NONE). */
    @Suppress("DEPRECATION")
    private fun isSecured(config: WifiConfiguration): Boolean =
        !config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)

    /**
     * A scan result is secured if its capabilities mention an encryption scheme.
     * Conservative heuristic: better a lock we could have skipped than an open
     * network we would try to connect to without a password.
     */
    private fun isSecured(result: ScanResult): Boolean {
        // Null capabilities count as open. "WPA" also matches WPA2 and WPA3 entries such as
        // "[WPA2-PSK-CCMP][ESS]". A plain "[ESS]" is open.
        val caps = result.capabilities ?: return false
        return caps.contains("WPA") || caps.contains("WEP") || caps.contains("SAE")
    }

    private companion object {
        const val TAG = "KioskNetwork"

        // Max wait for a profile proxy.
        const val PROFILE_TIMEOUT_MS = 1_500L
    }
}
