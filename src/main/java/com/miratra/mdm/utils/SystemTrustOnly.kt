/*
 * Keeps one lazily built socket factory whose trust store holds only the entries of the device CA
 * store with aliases starting with "system:", copied into an empty key store of the default type;
 * apply installs that factory on the given HttpsURLConnection and returns the same connection.
 */
package com.miratra.mdm.utils

import java.security.KeyStore
import java.util.Collections
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/**
 * Builds TLS connections that trust only the system certificates of the
 * device's CA store, ignoring user-installed ones.
 */
object SystemTrustOnly {
    private val socketFactory: SSLSocketFactory by lazy {
        val androidKeyStore = KeyStore.getInstance("AndroidCAStore").apply { load(null) }
        val systemKeyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }

        Collections.list(androidKeyStore.aliases())
            .filter { it.startsWith("system:") }
            .forEach { alias ->
                androidKeyStore.getCertificate(alias)?.let { systemKeyStore.setCertificateEntry(alias, it) }
            }
        // When no such entry exists, this throws IllegalStateException on first use, and because
        // the lazy initializer did not finish, the next access runs it again.
        check(systemKeyStore.size() > 0) { "No system certificates were found" }

        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(systemKeyStore)
        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is offered, and a null random source makes
        // the context use its default SecureRandom.
        sslContext.init(null, trustManagerFactory.trustManagers, null)
        sslContext.socketFactory
    }

    fun apply(connection: HttpsURLConnection): HttpsURLConnection = connection.apply {
        sslSocketFactory = socketFactory
    }
}
