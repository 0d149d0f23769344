// Stands in for this app's self-update feed (the version entry and the APK it names) on 127.0.0.1:
// UpdateManager reads the version address from its `update_version_url` setting.
package com.miratra.mdm.standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

public final class UpdateFeedStandIn implements AutoCloseable {
    private final Path root;
    private final LocalListServer server;

    public UpdateFeedStandIn() throws Exception {
        root = Files.createTempDirectory("update-feed");
        server = new LocalListServer(root);
    }

    /** Serves [apk] as the feed's current version, with its size and SHA-256 in the version entry. */
    public void publish(long versionCode, String versionName, Path apk) throws Exception {
        byte[] bytes = Files.readAllBytes(apk);
        StringBuilder sha256 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) sha256.append(String.format("%02x", b));
        Files.write(root.resolve("app.apk"), bytes);
        String entry = "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName + "\",\"apkSize\":"
                + bytes.length + ",\"apkSha256\":\"" + sha256 + "\",\"downloadUrl\":\"app.apk\"}";
        Files.write(root.resolve("version.json"), entry.getBytes(StandardCharsets.UTF_8));
    }

    /** The version entry's address, for the `update_version_url` setting. */
    public String versionUrl() {
        return server.baseUrl() + "version.json";
    }

    public void trustClient() {
        server.trustClient();
    }

    @Override
    public void close() {
        server.close();
    }
}
