/*
 * Talks to the device's own ADB daemon over the loopback address, either to classify a port or to
 * run one shell command using the app's ADB key. Both command entry points open a socket and send
 * the connect frame, then branch on the first reply. An AUTH reply goes through authenticate, the
 * token, signature and public-key exchange. An STLS reply switches the same socket to TLS through
 * AdbTlsChannel, and a CNXN reply goes straight to executeShell, which opens one shell stream and
 * collects its output until the daemon closes it. Every call creates its own AttemptTrace, which
 * the helpers advance so that a failure reports the last stage reached.
 */
package com.miratra.mdm.provisioning.adb

import android.content.Context
import com.miratra.mdm.utils.AppLogger
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bouncycastle.tls.AlertDescription
import org.bouncycastle.tls.TlsFatalAlertReceived

/**
 * Local wireless-debugging client.
 *
 * Connects only to the device's own loopback interface, authenticates with the app's ADB key,
 * opens an `adb shell` and runs a caller-supplied command. An endpoint may answer the connect
 * frame with AUTH, CNXN or STLS; after STLS authentication continues over TLS.
 */
@Singleton
class LocalAdbClient @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Sends one connect frame and classifies the port by the command of the first frame read back.
     * STLS is reported the same way as AUTH, and any other command means something other than ADB
     * answered. The socket is closed by use on every path.
     */
    suspend fun probe(port: Int): LocalAdbEndpointState = withContext(Dispatchers.IO) {
        try {
            openSocket(port, PROBE_TIMEOUT_MS).use { socket ->
                val frames = framesFor(socket, PROBE_TIMEOUT_MS)
                frames.write(AdbProtocol.CNXN, AdbProtocol.VERSION, AdbProtocol.MAX_PAYLOAD, AdbProtocol.CONNECT_PAYLOAD)
                when (frames.read().command) {
                    AdbProtocol.AUTH -> LocalAdbEndpointState.ADB_AUTH_REQUIRED
                    AdbProtocol.CNXN -> LocalAdbEndpointState.ADB_READY
                    AdbProtocol.STLS -> LocalAdbEndpointState.ADB_AUTH_REQUIRED
                    else -> LocalAdbEndpointState.OPEN_NON_ADB
                }
            }
        } catch (error: Exception) {
            // Any failure lands here, such as a refused connect, a read timeout or bytes that
            // don't parse as a frame. A plain TCP connect then decides the result: if it succeeds
            // the port is OPEN_NON_ADB, otherwise it is CLOSED.
            if (isPortOpen(port)) LocalAdbEndpointState.OPEN_NON_ADB else LocalAdbEndpointState.CLOSED
        }
    }

    /**
     * Non-TLS path: authenticate accepts only AUTH or CNXN after the connect frame. An STLS reply
     * therefore throws in authenticate and is returned as ProtocolFailed. The default command
     * discards the output of its first two steps, so the result text mostly comes from the
     * device-owner step.
     */
    internal suspend fun setDeviceOwner(
        port: Int,
        onAuthorizationRequired: () -> Unit,
        command: String = "pm grant com.miratra.mdm android.permission.WRITE_SECURE_SETTINGS >/dev/null 2>&1; " +
            "appops set com.miratra.mdm 10008 allow >/dev/null 2>&1; " +
            "dpm set-device-owner com.miratra.mdm/.MiraTraDeviceAdminReceiver",
    ): LocalAdbActivationResult = withContext(Dispatchers.IO) {
        // Created per call, so concurrent attempts on this singleton never share a stage.
        val attempt = AttemptTrace()
        try {
        // Uses the short 1 s poll timeout so that read() returns regularly and the loops in the
        // helpers can check their own longer deadlines.
        openSocket(port, IO_POLL_TIMEOUT_MS).use { socket ->
            val frames = framesFor(socket, IO_POLL_TIMEOUT_MS)
            // Loaded once per attempt; the same key signs challenges and supplies the public key
            // if it is unknown.
            val authKey = AdbAuthKey.loadOrCreate(context)

            frames.write(AdbProtocol.CNXN, AdbProtocol.VERSION, AdbProtocol.MAX_PAYLOAD, AdbProtocol.CONNECT_PAYLOAD)
            attempt.stage = AdbAttemptStage.CNXN_SENT
            // initialMessage is null, so authenticate reads the reply to the connect frame itself.
            val authorized = authenticate(frames, authKey, onAuthorizationRequired, initialMessage = null, attempt)
            if (!authorized) {
                FileLogger.log("LocalAdb", "Authorization not completed; the attempt stopped at ${attempt.stage.code}.")
                // Returning from inside use still closes the socket before the result leaves
                // withContext.
                return@withContext LocalAdbActivationResult.AuthorizationTimedOut
            }

            executeShell(frames, command, attempt)
        }
        } catch (e: SocketTimeoutException) {
            // Read timeouts are caught inside the loops, so one that reaches this handler comes
            // from outside them, for example the connect call.
            FileLogger.log("LocalAdb", "Authorization timed out; the attempt stopped at ${attempt.stage.code}.")
            LocalAdbActivationResult.AuthorizationTimedOut
        } catch (e: java.net.ConnectException) {
            // Caught separately so that nothing listening on the port is reported as a connection
            // failure rather than a protocol error.
            LocalAdbActivationResult.ConnectionFailed
        } catch (e: Exception) {
            // Uses the exception message, or the class name when there is none, together with the
            // stage the trace had reached.
            LocalAdbActivationResult.ProtocolFailed(e.message ?: e.javaClass.simpleName, attempt.stage)
        }
    }

    /**
     * Runs the command on an endpoint that may answer the connect frame with STLS, AUTH or CNXN.
     * A client certificate refused during TLS is reported as [LocalAdbActivationResult.NotPaired].
     */
    internal suspend fun setDeviceOwnerOverTls(
        port: Int,
        command: String = "pm grant com.miratra.mdm android.permission.WRITE_SECURE_SETTINGS >/dev/null 2>&1; " +
            "appops set com.miratra.mdm 10008 allow >/dev/null 2>&1; " +
            "dpm set-device-owner com.miratra.mdm/.MiraTraDeviceAdminReceiver",
        onAuthorizationRequired: () -> Unit = {},
    ): LocalAdbActivationResult = withContext(Dispatchers.IO) {
        val attempt = AttemptTrace()
        // Declared outside try so that finally can close it on every path, including the early
        // returns from inside the when.
        var socket: Socket? = null
        try {
            socket = openSocket(port, IO_POLL_TIMEOUT_MS)
            FileLogger.log("LocalAdb", "Encrypted channel: connected to port $port, sending the connect frame.")
            val frames = framesFor(socket, IO_POLL_TIMEOUT_MS)
            frames.write(AdbProtocol.CNXN, AdbProtocol.VERSION, AdbProtocol.MAX_PAYLOAD, AdbProtocol.CONNECT_PAYLOAD)
            attempt.stage = AdbAttemptStage.CNXN_SENT
            // Only used to log how long the daemon took to reply.
            val greetingSentAt = System.currentTimeMillis()
            // Keeps polling for up to 10 s, about ten 1 s reads, before treating the port as
            // silent.
            val message = awaitFrame(frames, HANDSHAKE_TIMEOUT_MS)
                ?: run {
                    val silentMs = System.currentTimeMillis() - greetingSentAt
                    AppLogger.w(
                        "LocalAdb",
                        "Encrypted channel: port $port accepted the socket but sent nothing for $silentMs ms " +
                            "after the connect frame (closed=${socket.isClosed}, inputShutdown=${socket.isInputShutdown}).",
                    )
                    return@withContext LocalAdbActivationResult.ProtocolFailed("no reply to connect", attempt.stage)
                }
            FileLogger.log(
                "LocalAdb",
                "Encrypted channel: port $port answered ${AdbProtocol.commandName(message.command)} " +
                    "after ${System.currentTimeMillis() - greetingSentAt} ms.",
            )
            when (message.command) {
                AdbProtocol.STLS -> {
                    attempt.stage = AdbAttemptStage.TLS
                    // Echoes STLS to accept the upgrade, then starts the TLS handshake on the same
                    // socket.
                    frames.write(AdbProtocol.STLS, AdbProtocol.STLS_VERSION, 0, AdbProtocol.EMPTY_PAYLOAD)
                    val authKey = AdbAuthKey.loadOrCreate(context)
                    // A refused key shows up as a TLS exception, which the handlers below turn
                    // into NotPaired.
                    val tlsChannel = AdbTlsChannel.handshake(socket, authKey, IO_POLL_TIMEOUT_MS)
                    tlsChannel.use { encrypted ->
                        val encryptedFrames = AdbFrameStream(encrypted.input, encrypted.output, IO_POLL_TIMEOUT_MS)
                        val encryptedMessage = awaitFrame(encryptedFrames, HANDSHAKE_TIMEOUT_MS)
                            ?: run {
                                AppLogger.w(
                                    "LocalAdb",
                                    "Encrypted channel: TLS to port $port completed but no banner arrived.",
                                )
                                return@withContext LocalAdbActivationResult.ProtocolFailed("no banner over TLS", attempt.stage)
                            }
                        // No AUTH exchange runs inside TLS; only a CNXN banner leads to the shell.
                        if (encryptedMessage.command != AdbProtocol.CNXN) {
                            return@withContext LocalAdbActivationResult.ProtocolFailed(
                                "expected CNXN, got ${AdbProtocol.commandName(encryptedMessage.command)}",
                                attempt.stage,
                            )
                        }
                        executeShell(encryptedFrames, command, attempt)
                    }
                }
                AdbProtocol.AUTH -> {
                    FileLogger.log(
                        "LocalAdb",
                        "Announced port $port answered with the classic challenge; authorising on the device.",
                    )
                    val authKey = AdbAuthKey.loadOrCreate(context)
                    // The AUTH frame already read is passed in as initialMessage so that its
                    // challenge is answered rather than lost.
                    val authorized = authenticate(frames, authKey, onAuthorizationRequired, message, attempt)
                    if (authorized) {
                        executeShell(frames, command, attempt)
                    } else {
                        FileLogger.log("LocalAdb", "Authorization not completed; the attempt stopped at ${attempt.stage.code}.")
                        LocalAdbActivationResult.AuthorizationTimedOut
                    }
                }
                AdbProtocol.CNXN -> {
                    FileLogger.log("LocalAdb", "Announced port $port is already authorised.")
                    // CNXN means the key is already accepted, so the shell opens at once.
                    executeShell(frames, command, attempt)
                }
                else -> LocalAdbActivationResult.ProtocolFailed(
                    "expected STLS, AUTH or CNXN, got ${AdbProtocol.commandName(message.command)}",
                    attempt.stage,
                )
            }
        } catch (e: TlsFatalAlertReceived) {
            // Only alerts in CERTIFICATE_REJECTION_ALERTS count as not paired; any other alert
            // becomes ProtocolFailed carrying the alert text.
            if (e.isCertificateRejection()) {
                // The endpoint refused our client certificate: this key is not paired with it.
                FileLogger.log("LocalAdb", "TLS transport refused our certificate: ${e.message}")
                LocalAdbActivationResult.NotPaired
            } else {
                LocalAdbActivationResult.ProtocolFailed("TLS alert ${e.message ?: e.javaClass.simpleName}", attempt.stage)
            }
        } catch (e: javax.net.ssl.SSLException) {
            // Every other SSLException is also reported as NotPaired.
            FileLogger.log("LocalAdb", "TLS transport refused our certificate: ${e.javaClass.simpleName}")
            LocalAdbActivationResult.NotPaired
        } catch (e: java.net.ConnectException) {
            AppLogger.w("LocalAdb", "Encrypted channel: port $port refused the connection (${e.message}).")
            LocalAdbActivationResult.ConnectionFailed
        } catch (e: SocketTimeoutException) {
            // The stage in the log shows whether the timeout came during TLS or after it.
            AppLogger.w("LocalAdb", "Encrypted channel: TLS to port $port timed out at ${attempt.stage.code}.")
            LocalAdbActivationResult.ProtocolFailed("TLS transport timed out", attempt.stage)
        } catch (e: Exception) {
            AppLogger.w(
                "LocalAdb",
                "Encrypted channel: port $port failed at ${attempt.stage.code}: " +
                    "${e.javaClass.simpleName}: ${e.message?.take(120)}",
            )
            LocalAdbActivationResult.ProtocolFailed(e.message ?: e.javaClass.simpleName, attempt.stage)
        } finally {
            // Wrapped in runCatching so that an error while closing cannot replace the result
            // already chosen.
            runCatching { socket?.close() }
        }
    }

    /**
     * Whether the fatal TLS alert is one of the certificate-related alerts that mean the peer refused our client
     * certificate.
     */
    private fun TlsFatalAlertReceived.isCertificateRejection(): Boolean =
        alertDescription in CERTIFICATE_REJECTION_ALERTS

    /**
     * Retries read() after each poll timeout and returns null once the deadline passes; any other
     * exception propagates. The deadline is checked only before each read, so it can be overrun by
     * up to one poll.
     */
    private fun awaitFrame(frames: AdbFrameStream, timeoutMs: Long): AdbFrame? {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            try {
                return frames.read()
            } catch (e: SocketTimeoutException) {
                // A single poll timed out; keep waiting until the deadline.
            }
        }
        return null
    }

    /**
     * Answers each token challenge by signing it, then reads once. A CNXN reply means success; a
     * second token means the signature was refused, so the public key is sent and the callback
     * fires. After that, each new challenge is signed again until the daemon sends CNXN or 60 s
     * pass. Any other command, or an AUTH type other than a token, throws.
     */
    private fun authenticate(
        frames: AdbFrameStream,
        authKey: AdbAuthKey,
        onAuthorizationRequired: () -> Unit,
        initialMessage: AdbFrame?,
        attempt: AttemptTrace,
    ): Boolean {
        val deadline = System.currentTimeMillis() + AUTHORIZATION_TIMEOUT_MS
        var promptedForAuthorization = false
        var pendingMessage = initialMessage
        while (System.currentTimeMillis() < deadline) {
            // A pending initialMessage is used first and then cleared, so it is handled only once.
            val message = pendingMessage ?: try {
                frames.read()
            } catch (e: SocketTimeoutException) {
                // A poll timeout only returns to the deadline check.
                continue
            }
            pendingMessage = null
            when (message.command) {
                AdbProtocol.CNXN -> return true
                AdbProtocol.AUTH -> {
                    require(message.arg0 == AdbProtocol.AUTH_TYPE_TOKEN) { "Unsupported ADB authentication request" }
                    // The sign-then-check sequence runs until the user has been prompted once.
                    if (!promptedForAuthorization) {
                        frames.write(AdbProtocol.AUTH, AdbProtocol.AUTH_TYPE_SIGNATURE, 0, authKey.sign(message.payload))
                        attempt.stage = AdbAttemptStage.AUTH_SIGNED
                        // A timeout here is not a failure; the enclosing loop keeps waiting for the next message.
                        val response = try {
                            frames.read()
                        } catch (e: SocketTimeoutException) {
                            // A timeout here leaves promptedForAuthorization false, so the next
                            // challenge repeats the sign-then-check sequence.
                            null
                        }
                        if (response != null) {
                            when {
                                response.command == AdbProtocol.CNXN -> return true
                                response.command == AdbProtocol.AUTH && response.arg0 == AdbProtocol.AUTH_TYPE_TOKEN -> {
                                    frames.write(AdbProtocol.AUTH, AdbProtocol.AUTH_TYPE_RSA_PUBLIC_KEY, 0, authKey.encodePublicKey())
                                    attempt.stage = AdbAttemptStage.KEY_SENT
                                    // Runs on the IO dispatcher, after the key is sent and before
                                    // waiting for the user's decision.
                                    onAuthorizationRequired()
                                    promptedForAuthorization = true
                                }
                                else -> throw IllegalArgumentException("Unexpected ADB authentication response")
                            }
                        }
                    } else {
                        // After the prompt, each fresh challenge is signed so that the accepted
                        // key can complete the handshake.
                        frames.write(AdbProtocol.AUTH, AdbProtocol.AUTH_TYPE_SIGNATURE, 0, authKey.sign(message.payload))
                    }
                }
                else -> error("Unexpected ADB handshake message")
            }
        }
        // No CNXN arrived within 60 s.
        return false
    }

    /**
     * Opens one stream with local id 1 for the shell service and gathers its output for up to 30
     * s. It acknowledges each WRTE and answers CLSE with CLSE before returning.
     */
    private fun executeShell(
        frames: AdbFrameStream,
        command: String,
        attempt: AttemptTrace,
    ): LocalAdbActivationResult {
        attempt.stage = AdbAttemptStage.SHELL
        val output = ByteArrayOutputStream()
        // The service name must end with a NUL byte, so one is appended after the command.
        val shellService = "shell:$command\u0000".toByteArray(Charsets.UTF_8)
        var remoteId = 0
        frames.write(AdbProtocol.OPEN, 1, 0, shellService)

        val deadline = System.currentTimeMillis() + COMMAND_TIMEOUT_MS
        var outputReceived = false
        while (System.currentTimeMillis() < deadline) {
            val message = try {
                frames.read()
            } catch (e: SocketTimeoutException) {
                continue
            }
            when (message.command) {
                AdbProtocol.OKAY -> {
                    // The daemon's stream id is taken from arg0 so that the later OKAY and CLSE
                    // frames address its side.
                    remoteId = message.arg0
                    outputReceived = true
                }
                AdbProtocol.WRTE -> {
                    remoteId = message.arg0
                    output.write(message.payload)
                    // Each WRTE is acknowledged, which lets the daemon send the next chunk.
                    frames.write(AdbProtocol.OKAY, 1, remoteId, AdbProtocol.EMPTY_PAYLOAD)
                    outputReceived = true
                }
                AdbProtocol.CLSE -> {
                    // Uses the remote id if one is known, otherwise the id carried by the CLSE
                    // itself.
                    frames.write(AdbProtocol.CLSE, 1, if (remoteId == 0) message.arg0 else remoteId, AdbProtocol.EMPTY_PAYLOAD)
                    // A CLSE with no OKAY or WRTE before it means the stream never opened, so the
                    // result is CommandRejected. Example: OKAY, WRTE "Success", CLSE gives
                    // CommandCompleted("Success").
                    return if (outputReceived) {
                        LocalAdbActivationResult.CommandCompleted(output.toString(Charsets.UTF_8.name()))
                    } else {
                        LocalAdbActivationResult.CommandRejected
                    }
                }
                else -> error("Unexpected ADB shell message")
            }
        }
        // Whatever output arrived before the 30 s deadline is returned with the timeout.
        return LocalAdbActivationResult.CommandTimedOut(output.toString(Charsets.UTF_8.name()))
    }

    /**
     * Wraps the socket's streams in a frame stream whose reads time out after [pollTimeoutMs].
     */
    private fun framesFor(socket: Socket, pollTimeoutMs: Int): AdbFrameStream =
        AdbFrameStream(socket.getInputStream(), socket.getOutputStream(), pollTimeoutMs)

    /**
     * The same value serves as the connect timeout and the read timeout. tcpNoDelay stops the
     * small frames from being held back by the Nagle algorithm.
     */
    private fun openSocket(port: Int, timeoutMs: Int): Socket =
        Socket().apply {
            connect(InetSocketAddress(LOOPBACK_HOST, port), timeoutMs)
            soTimeout = timeoutMs
            tcpNoDelay = true
        }

    /**
     * A bare TCP connect with no ADB traffic; any exception counts as closed.
     */
    private fun isPortOpen(port: Int): Boolean = try {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(LOOPBACK_HOST, port), PROBE_TIMEOUT_MS)
            true
        }
    } catch (e: Exception) {
        false
    }

    /**
     * Single mutable progress marker shared by the helpers of one attempt, so a failure reports how far the
     * handshake actually got rather than a fixed label.
     */
    private class AttemptTrace {
        /**
         * Starts at CONNECT, and each helper advances it as the handshake proceeds.
         */
        var stage: AdbAttemptStage = AdbAttemptStage.CONNECT
    }

    private companion object {
        /**
         * Besides the certificate alerts, access_denied and handshake_failure are also treated as
         * a refused key.
         */
        val CERTIFICATE_REJECTION_ALERTS = setOf(
            AlertDescription.certificate_unknown,
            AlertDescription.bad_certificate,
            AlertDescription.unsupported_certificate,
            AlertDescription.certificate_revoked,
            AlertDescription.certificate_expired,
            AlertDescription.unknown_ca,
            AlertDescription.access_denied,
            AlertDescription.certificate_required,
            AlertDescription.handshake_failure,
        )

        /**
         * Long enough for the user to answer the authorization prompt on the device.
         */
        const val AUTHORIZATION_TIMEOUT_MS = 60_000L
        const val COMMAND_TIMEOUT_MS = 30_000L
        const val HANDSHAKE_TIMEOUT_MS = 10_000L
        /**
         * The per-read socket timeout that all the deadline loops poll with.
         */
        const val IO_POLL_TIMEOUT_MS = 1_000
        const val PROBE_TIMEOUT_MS = 1_800
        const val LOOPBACK_HOST = "127.0.0.1"
        const val TAG = "LocalAdb"
    }
}
