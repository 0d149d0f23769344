package com.miratra.mdm.removal

import android.content.Context
import com.google.gson.Gson
import com.miratra.mdm.standin.AndroidKeyStoreStandIn
import com.miratra.mdm.standin.RemovalStandIn

/**
 * The removal objects as the app's component builds them (one Gson, one state store shared), over the
 * Keystore stand-in, with the removal server's address pointed at a [RemovalStandIn] on this machine.
 */
class RemovalGraph(context: Context) : AutoCloseable {
    val server = RemovalStandIn().also { it.trustClient() }
    val stateStore: RemovalStateStore
    val manager: RemovalPolicyManager

    init {
        AndroidKeyStoreStandIn.install()
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE).edit()
            .putString(RemovalApiClient.KEY_SERVER_URL, server.baseUrl()).commit()
        val gson = Gson()
        stateStore = RemovalStateStore_Factory.newInstance(context, gson)
        manager = RemovalPolicyManager_Factory.newInstance(
            stateStore,
            RemovalApiClient_Factory.newInstance(gson, stateStore),
        )
    }

    override fun close() = server.close()
}
