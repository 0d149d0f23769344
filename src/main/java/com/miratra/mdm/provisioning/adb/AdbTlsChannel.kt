/*
 * Wraps a plain socket in a client-side TLS 1.3 session using Bouncy Castle, authenticating with a
 * certificate built from the ADB key pair. handshake sets the read timeout, builds the certificate
 * and crypto, and blocks until the handshake finishes; the channel then exposes streams that pass
 * through the session. If an export label is given, the inner client derives keying material when
 * the handshake completes, and the channel reports it, or null. Closing shuts the protocol, then
 * the socket.
 */
package com.miratra.mdm.provisioning.adb

import com.miratra.mdm.utils.FileLogger
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.security.PrivateKey
import java.security.SecureRandom
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.tls.Certificate
import org.bouncycastle.tls.CertificateEntry
import org.bouncycastle.tls.CertificateRequest
import org.bouncycastle.tls.CipherSuite
import org.bouncycastle.tls.DefaultTlsClient
import org.bouncycastle.tls.ProtocolVersion
import org.bouncycastle.tls.SignatureAndHashAlgorithm
import org.bouncycastle.tls.TlsAuthentication
import org.bouncycastle.tls.TlsClientProtocol
import org.bouncycastle.tls.TlsCredentials
import org.bouncycastle.tls.TlsServerCertificate
import org.bouncycastle.tls.crypto.TlsCryptoParameters
import org.bouncycastle.tls.crypto.impl.jcajce.JcaDefaultTlsCredentialedSigner
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCrypto
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCryptoProvider

/** Kênh TLS đã bắt tay xong trên một socket thường. */
internal class AdbTlsChannel private constructor(
    private val protocol: TlsClientProtocol,
    private val client: PairingTlsClient,
    private val socket: Socket
) : Closeable {
    /**
     * Both streams come from the TLS protocol, so data read or written here goes through the
     * session, not the raw socket.
     */
    val input: InputStream get() = protocol.inputStream
    val output: OutputStream get() = protocol.outputStream
    val exportedKeyingMaterial: ByteArray? get() = client.exportedKeyingMaterial

    override fun close() {
        // Each close has its own runCatching, so a failing TLS close still lets the socket close.
        runCatching { protocol.close() }
        runCatching { socket.close() }
    }

    companion object {
        private const val TAG = "AdbTls"

        fun handshake(
            plain: Socket,
            authKey: AdbAuthKey,
            timeoutMs: Int,
            exportLabel: String? = null,
            exportLength: Int = 0
        ): AdbTlsChannel {
            // The timeout is set before the handshake, so reads from a silent peer during connect
            // fail after timeoutMs instead of waiting indefinitely.
            plain.soTimeout = timeoutMs
            val certificate = AdbClientCertificate.create(authKey.keyPair)
            val crypto = JcaTlsCryptoProvider()
                .setProvider(BouncyCastleProvider())
                .create(SecureRandom())
            val client = PairingTlsClient(
                crypto = crypto,
                privateKey = authKey.keyPair.private,
                certificateDer = certificate.encoded,
                exportLabel = exportLabel,
                exportLength = exportLength
            )
            val protocol = TlsClientProtocol(plain.getInputStream(), plain.getOutputStream())
            // Because the protocol was built with streams, connect runs the whole handshake in
            // blocking mode. On failure it throws out of handshake, no channel is returned, and
            // the caller still owns plain.
            protocol.connect(client)
            return AdbTlsChannel(protocol, client, plain)
        }
    }

    private class PairingTlsClient(
        private val crypto: JcaTlsCrypto,
        private val privateKey: PrivateKey,
        private val certificateDer: ByteArray,
        private val exportLabel: String?,
        private val exportLength: Int
    ) : DefaultTlsClient(crypto) {
        var exportedKeyingMaterial: ByteArray? = null
            private set

        override fun notifyHandshakeComplete() {
            super.notifyHandshakeComplete()
            // Without a label nothing is exported, and exportedKeyingMaterial stays null.
            val label = exportLabel ?: return
            // The export uses an empty context and exportLength bytes. A failure is logged by
            // exception type only and yields null instead of failing the handshake.
            exportedKeyingMaterial = runCatching {
                context.exportKeyingMaterial(
                    label,
                    EMPTY_CONTEXT,
                    exportLength,
                )
            }.onFailure {
                FileLogger.log(TAG, "Exporting keying material failed: ${it.javaClass.simpleName}")
            }.getOrNull()
        }

        override fun getProtocolVersions(): Array<ProtocolVersion> =
            ProtocolVersion.TLSv13.only()

        /**
         * These are the TLS 1.3 suites, matching the single protocol version offered above.
         */
        override fun getSupportedCipherSuites(): IntArray = intArrayOf(
            CipherSuite.TLS_AES_128_GCM_SHA256,
            CipherSuite.TLS_AES_256_GCM_SHA384,
            CipherSuite.TLS_CHACHA20_POLY1305_SHA256
        )

        override fun getAuthentication(): TlsAuthentication =
            object : TlsAuthentication {
                override fun notifyServerCertificate(
                    serverCertificate: TlsServerCertificate
                ) = Unit

                // Answers the server's request with a one-entry chain holding the DER certificate,
                // echoing the request context, and signs with the private key using RSA-PSS with
                // SHA-256.
                override fun getClientCredentials(
                    certificateRequest: CertificateRequest
                ): TlsCredentials {
                    val certificate = Certificate(
                        certificateRequest.certificateRequestContext,
                        arrayOf(
                            CertificateEntry(
                                crypto.createCertificate(certificateDer),
                                null
                            )
                        )
                    )
                    return JcaDefaultTlsCredentialedSigner(
                        TlsCryptoParameters(context),
                        crypto,
                        privateKey,
                        certificate,
                        SignatureAndHashAlgorithm.rsa_pss_rsae_sha256
                    )
                }
            }

        private companion object {
            val EMPTY_CONTEXT = ByteArray(0)
        }
    }
}
