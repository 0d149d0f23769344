// Stands in for the device's own adbd, which LocalAdbClient and AdbPairingClient reach on 127.0.0.1:
// a classic port (CNXN, AUTH token/signature/public key, OPEN shell:, WRTE/OKAY/CLSE), a wireless
// debugging connect port (CNXN answered with STLS, then TLS 1.3 with a paired client certificate) and
// a pairing port (TLS 1.3, SPAKE2 keyed with the pairing code and the exported keying material, the
// AES-GCM peer-info swap). Its shell runs the commands the app sends against Robolectric's platform:
// `dpm set-device-owner` makes the admin device owner, `pm enable/disable-user/list packages -d`
// change and list the packages' enabled state, `dumpsys account` lists AccountManager's accounts.
package com.miratra.mdm.standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import com.miratra.mdm.provisioning.adb.AdbPairingCipher;
import com.miratra.mdm.provisioning.adb.Spake2Context;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.CertificateEntry;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.CipherSuite;
import org.bouncycastle.tls.DefaultTlsServer;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsServerProtocol;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCrypto;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCryptoProvider;
import org.robolectric.Shadows;

public final class AdbdStandIn implements AutoCloseable {
    private static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            CLSE = 0x45534c43, WRTE = 0x45545257, STLS = 0x534c5453;
    private static final int TOKEN = 1, SIGNATURE = 2, RSA_PUBLIC_KEY = 3;
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
    private static final byte[] BANNER = "device::ro.product.name=standin;features=shell_v2,cmd\0".getBytes(StandardCharsets.UTF_8);
    private static final int PEER_INFO_SIZE = 8192;

    private final Application app;
    private final String pairingCode;
    /** Moduli of the keys the user allowed (classic) or that paired (wireless). */
    private final Set<BigInteger> authorized = new CopyOnWriteArraySet<>();
    private final Set<BigInteger> paired = new CopyOnWriteArraySet<>();
    private final SecureRandom random = new SecureRandom();
    private final JcaTlsCrypto crypto = new JcaTlsCryptoProvider().setProvider(new BouncyCastleProvider()).create(random);
    private final KeyPair serverKey;
    private final byte[] serverCertificate;
    private final ServerSocket classic, connect, pairing;

    public AdbdStandIn(Application app, String pairingCode) throws Exception {
        this.app = app;
        this.pairingCode = pairingCode;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        serverKey = generator.generateKeyPair();
        serverCertificate = new JcaX509v3CertificateBuilder(new X500Name("CN=adbd"), BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000),
                new X500Name("CN=adbd"), serverKey.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(serverKey.getPrivate())).getEncoded();
        classic = listen(this::serveClassic);
        connect = listen(this::serveConnect);
        pairing = listen(this::servePairing);
    }

    public int classicPort() { return classic.getLocalPort(); }
    public int connectPort() { return connect.getLocalPort(); }
    public int pairingPort() { return pairing.getLocalPort(); }

    @Override
    public void close() throws IOException {
        classic.close();
        connect.close();
        pairing.close();
    }

    private interface Handler { void serve(Socket socket) throws Exception; }

    private ServerSocket listen(Handler handler) throws IOException {
        ServerSocket server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Each port has one thread that serves its clients one after another. A second client
            // waits until the first is done, while adbd serves connections at the same time.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    handler.serve(socket);
                } catch (Exception ignored) {
                    // A dropped or refused client ends only its own connection.
                }
            }
        }, "adbd-stand-in");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    // ---- classic: CNXN, AUTH, shell ----

    private void serveClassic(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        expect(readFrame(in), CNXN);
        byte[] token = new byte[20];
        random.nextBytes(token);
        writeFrame(out, AUTH, TOKEN, 0, token);
        while (true) {
            Frame frame = expect(readFrame(in), AUTH);
            // Keys are trusted only if they were added to this object's own set. Nothing is read
            // from storage, unlike adbd, which also trusts keys kept on the device.
            if (frame.arg0 == SIGNATURE && authorized.stream().anyMatch(key -> verifies(key, token, frame.payload))) break;
            if (frame.arg0 == RSA_PUBLIC_KEY) {
                // The user taps "Allow" on the USB debugging prompt.
                authorized.add(modulusOfKeyLine(new String(frame.payload, StandardCharsets.UTF_8).trim()));
                break;
            }
            writeFrame(out, AUTH, TOKEN, 0, token);
        }
        writeFrame(out, CNXN, 0x01000001, 4096, BANNER);
        serveShell(in, out);
    }

    private static boolean verifies(BigInteger modulus, byte[] token, byte[] signature) {
        try {
            PublicKey key = java.security.KeyFactory.getInstance("RSA")
                    .generatePublic(new java.security.spec.RSAPublicKeySpec(modulus, BigInteger.valueOf(65537)));
            Signature check = Signature.getInstance("NONEwithRSA");
            check.initVerify(key);
            check.update(SHA1_DIGEST_INFO);
            check.update(token);
            return check.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private void serveShell(InputStream in, OutputStream out) throws Exception {
        Frame open = expect(readFrame(in), OPEN);
        String service = new String(open.payload, StandardCharsets.UTF_8).replace("\0", "");
        // Any service other than shell: is closed at once in this stub, while adbd also serves
        // others such as sync:.
        if (!service.startsWith("shell:")) {
            writeFrame(out, CLSE, 0, open.arg0, new byte[0]);
            return;
        }
        // The local stream id is fixed, and only one stream is served per connection. After CLSE
        // the handler returns and the socket closes, whereas adbd keeps a connection open for many
        // streams.
        int localId = 7;
        writeFrame(out, OKAY, localId, open.arg0, new byte[0]);
        byte[] output = shell(service.substring("shell:".length())).getBytes(StandardCharsets.UTF_8);
        if (output.length > 0) {
            writeFrame(out, WRTE, localId, open.arg0, output);
            expect(readFrame(in), OKAY);
        }
        writeFrame(out, CLSE, localId, open.arg0, new byte[0]);
    }

    // ---- wireless debugging connect port: CNXN, STLS, TLS 1.3, CNXN, shell ----

    private void serveConnect(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        expect(readFrame(in), CNXN);
        writeFrame(out, STLS, 0x01000000, 0, new byte[0]);
        expect(readFrame(in), STLS);
        Server server = new Server(true, null);
        TlsServerProtocol tls = new TlsServerProtocol(in, out);
        tls.accept(server);
        writeFrame(tls.getOutputStream(), CNXN, 0x01000001, 4096, BANNER);
        serveShell(tls.getInputStream(), tls.getOutputStream());
        tls.close();
    }

    // ---- pairing port: TLS 1.3, SPAKE2 (the daemon's side), encrypted peer info ----

    private void servePairing(Socket socket) throws Exception {
        Server server = new Server(false, "adb-label\0");
        TlsServerProtocol tls = new TlsServerProtocol(socket.getInputStream(), socket.getOutputStream());
        tls.accept(server);
        DataInputStream in = new DataInputStream(tls.getInputStream());
        OutputStream out = tls.getOutputStream();
        Spake2Context spake = new Spake2Context(Spake2Context.Role.BOB,
                "adb pair server\0".getBytes(StandardCharsets.UTF_8), "adb pair client\0".getBytes(StandardCharsets.UTF_8), random);
        byte[] password = concat(pairingCode.getBytes(StandardCharsets.UTF_8), server.exported);
        byte[] clientMessage = readPacket(in, 0);
        writePacket(out, 0, spake.generateMessage(password));
        byte[] key = spake.processMessage(clientMessage);
        if (key == null) return;
        AdbPairingCipher cipher = new AdbPairingCipher(key);
        byte[] peerInfo = cipher.decrypt(readPacket(in, 1));
        // A different code gives a different key: the daemon hangs up without its own peer info.
        if (peerInfo == null) return;
        int end = 1;
        while (end < peerInfo.length && peerInfo[end] != 0) end++;
        paired.add(modulusOfKeyLine(new String(peerInfo, 1, end - 1, StandardCharsets.UTF_8)));
        byte[] ours = new byte[PEER_INFO_SIZE];
        byte[] line = "stand-in adbd key".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(line, 0, ours, 1, line.length);
        writePacket(out, 1, cipher.encrypt(ours));
        tls.close();
    }

    private static byte[] readPacket(DataInputStream in, int type) throws IOException {
        if (in.readByte() != 1 || in.readByte() != type) throw new IOException("unexpected pairing packet");
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return payload;
    }

    private static void writePacket(OutputStream out, int type, byte[] payload) throws IOException {
        out.write(ByteBuffer.allocate(6 + payload.length).put((byte) 1).put((byte) type).putInt(payload.length).put(payload).array());
        out.flush();
    }

    /** TLS 1.3 server with this daemon's certificate; it asks for the client's, which the connect port checks. */
    private final class Server extends DefaultTlsServer {
        private final boolean requirePaired;
        private final String exportLabel;
        byte[] exported;

        Server(boolean requirePaired, String exportLabel) {
            super(crypto);
            this.requirePaired = requirePaired;
            this.exportLabel = exportLabel;
        }

        @Override protected ProtocolVersion[] getSupportedVersions() { return ProtocolVersion.TLSv13.only(); }

        @Override protected int[] getSupportedCipherSuites() {
            return new int[] {CipherSuite.TLS_AES_128_GCM_SHA256, CipherSuite.TLS_AES_256_GCM_SHA384};
        }

        @Override public TlsCredentials getCredentials() throws IOException {
            Certificate chain = new Certificate(TlsUtils.EMPTY_BYTES,
                    new CertificateEntry[] {new CertificateEntry(crypto.createCertificate(serverCertificate), null)});
            return new JcaDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), crypto, serverKey.getPrivate(),
                    chain, SignatureAndHashAlgorithm.rsa_pss_rsae_sha256);
        }

        @Override public CertificateRequest getCertificateRequest() throws IOException {
            return new CertificateRequest(TlsUtils.EMPTY_BYTES, TlsUtils.getDefaultSupportedSignatureAlgorithms(context), null, null);
        }

        @Override public void notifyClientCertificate(Certificate certificate) throws IOException {
            if (!requirePaired) return;
            try {
                BigInteger modulus = ((RSAPublicKey) java.security.cert.CertificateFactory.getInstance("X.509")
                        .generateCertificate(new java.io.ByteArrayInputStream(certificate.getCertificateAt(0).getEncoded()))
                        .getPublicKey()).getModulus();
                if (paired.contains(modulus)) return;
            } catch (Exception ignored) {
                // An unreadable certificate is refused like an unpaired one.
            }
            throw new TlsFatalAlert(AlertDescription.certificate_unknown);
        }

        @Override public void notifyHandshakeComplete() throws IOException {
            super.notifyHandshakeComplete();
            if (exportLabel != null) exported = context.exportKeyingMaterial(exportLabel, new byte[0], 64);
        }
    }

    // ---- the shell ----

    private String shell(String commandLine) {
        StringBuilder output = new StringBuilder();
        // Commands are split only on semicolons and whitespace. Quoting, pipes and any redirection
        // other than a trailing >/dev/null 2>&1 are not interpreted, unlike /system/bin/sh on a
        // device.
        for (String part : commandLine.split(";")) {
            String command = part.trim();
            boolean quiet = command.endsWith(">/dev/null 2>&1");
            if (quiet) command = command.substring(0, command.length() - ">/dev/null 2>&1".length()).trim();
            if (command.isEmpty()) continue;
            String result = run(command.split("\\s+"));
            if (!quiet) output.append(result);
        }
        return output.toString();
    }

    private static String[] requestedPermissions(PackageManager pm, String packageName) {
        try {
            String[] requested = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested == null ? new String[0] : requested;
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    private String run(String[] args) {
        String command = String.join(" ", args);
        PackageManager pm = app.getPackageManager();
        if (command.startsWith("dpm set-device-owner ")) {
            if (visibleAccounts() > 0) {
                return "java.lang.IllegalStateException: Not allowed to set the device owner because there are already some accounts on the device\n";
            }
            ComponentName admin = ComponentName.unflattenFromString(args[2]);
            Shadows.shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
            return "Success: Device owner set to package " + admin + "\nActive admin set to component " + admin + "\n";
        }
        if (command.equals("pm list users")) {
            StringBuilder users = new StringBuilder("Users:\n");
            for (android.os.UserHandle user : app.getSystemService(android.os.UserManager.class).getUserProfiles()) {
                // Each profile is printed with a fixed name, flags and running state, whatever the
                // user's real ones.
                users.append("\tUserInfo{").append(user.hashCode()).append(":User:c13} running\n");
            }
            return users.toString();
        }
        if (command.startsWith("pm grant ")) {
            // For any package other than the app's own, pm grant here grants nothing and prints
            // nothing, while pm on a device grants to that package too.
            if (!args[2].equals(app.getPackageName())) return "";
            // As on a device, only a permission the package's manifest requests can be granted.
            if (!Arrays.asList(requestedPermissions(pm, args[2])).contains(args[3])) {
                return "java.lang.SecurityException: Package " + args[2] + " has not requested permission " + args[3] + "\n";
            }
            Shadows.shadowOf(app).grantPermissions(args[3]);
            return "";
        }
        // appops set is accepted and ignored: no app-op mode changes, unlike on a device.
        if (command.startsWith("appops set ")) return "";
        if (command.startsWith("pm enable ") || command.startsWith("pm disable-user ")) {
            // The last word is taken as the package, so any options before it, such as --user, are
            // skipped.
            String packageName = args[args.length - 1];
            boolean enable = args[1].equals("enable");
            pm.setApplicationEnabledSetting(packageName, enable
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
            return "Package " + packageName + " new state: " + (enable ? "enabled" : "disabled-user") + "\n";
        }
        if (command.equals("pm list packages -d")) {
            StringBuilder listing = new StringBuilder();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                int state = pm.getApplicationEnabledSetting(info.packageName);
                if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                    listing.append("package:").append(info.packageName).append('\n');
                }
            }
            return listing.toString();
        }
        if (command.equals("dumpsys account")) {
            AccountManager accounts = AccountManager.get(app);
            StringBuilder dump = new StringBuilder("User UserInfo{0:Owner:c13}:\n  Accounts: " + accounts.getAccounts().length + "\n");
            for (Account account : accounts.getAccounts()) {
                dump.append("    Account {name=").append(account.name).append(", type=").append(account.type).append("}\n");
            }
            for (AuthenticatorDescription description : accounts.getAuthenticatorTypes()) {
                // Every authenticator gets the same fixed uid and a component name made from its
                // package, not its real ones.
                dump.append("    AuthenticatorDescription {type=").append(description.type).append("}, ComponentInfo{")
                        .append(description.packageName).append("/.Authenticator}, uid 10000\n");
            }
            return dump.toString();
        }
        // Any command not matched above gets only this error text, while a device would run it.
        return "/system/bin/sh: " + args[0] + ": inaccessible or not found\n";
    }

    /** Accounts whose authenticator's package is enabled: a disabled package's accounts are hidden. */
    private int visibleAccounts() {
        AccountManager accounts = AccountManager.get(app);
        int visible = 0;
        for (Account account : accounts.getAccounts()) {
            boolean hidden = false;
            for (AuthenticatorDescription description : accounts.getAuthenticatorTypes()) {
                if (description.type.equals(account.type)) {
                    int state = app.getPackageManager().getApplicationEnabledSetting(description.packageName);
                    hidden = state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                            || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                }
            }
            if (!hidden) visible++;
        }
        return visible;
    }

    // ---- frames and keys ----

    private static final class Frame {
        final int command, arg0, arg1;
        final byte[] payload;

        Frame(int command, int arg0, int arg1, byte[] payload) {
            this.command = command;
            this.arg0 = arg0;
            this.arg1 = arg1;
            this.payload = payload;
        }
    }

    private static Frame expect(Frame frame, int command) throws IOException {
        if (frame.command != command) throw new IOException("unexpected ADB frame " + Integer.toHexString(frame.command));
        return frame;
    }

    private static Frame readFrame(InputStream in) throws IOException {
        ByteBuffer header = ByteBuffer.wrap(readFully(in, 24)).order(ByteOrder.LITTLE_ENDIAN);
        int command = header.getInt(), arg0 = header.getInt(), arg1 = header.getInt(), length = header.getInt();
        return new Frame(command, arg0, arg1, readFully(in, length));
    }

    private static void writeFrame(OutputStream out, int command, int arg0, int arg1, byte[] payload) throws IOException {
        int checksum = 0;
        for (byte b : payload) checksum += b & 0xFF;
        ByteBuffer frame = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(checksum).putInt(~command).put(payload);
        out.write(frame.array());
        out.flush();
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] buffer = new byte[size];
        int offset = 0;
        while (offset < size) {
            int read = in.read(buffer, offset, size - offset);
            if (read < 0) throw new EOFException();
            offset += read;
        }
        return buffer;
    }

    /** The modulus in an adb key line: base64 of {words, n0inv, modulus LE, rr LE, exponent} and a comment. */
    private static BigInteger modulusOfKeyLine(String line) {
        byte[] struct = Base64.getDecoder().decode(line.split(" ")[0]);
        byte[] modulus = Arrays.copyOfRange(struct, 8, 8 + 256);
        for (int i = 0; i < modulus.length / 2; i++) {
            byte swap = modulus[i];
            modulus[i] = modulus[modulus.length - 1 - i];
            modulus[modulus.length - 1 - i] = swap;
        }
        return new BigInteger(1, modulus);
    }

    private static byte[] concat(byte[] first, byte[] second) {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.writeBytes(first);
        joined.writeBytes(second);
        return joined.toByteArray();
    }
}
