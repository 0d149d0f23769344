// Stand-in for firestack's backend.ServerListener (gomobile interface): routes of the tunnel's
// own services.
package com.brarivex.firestack.backend;

public interface ServerListener {
    Tab svcRoute(String parent, String key, String ver, String uid, String dom);

    void onSvcComplete(ServerSummary summary);
}
