// Stand-in for firestack's backend.ProxyListener (gomobile interface): proxy lifecycle events.
package com.brarivex.firestack.backend;

public interface ProxyListener {
    void onProxyAdded(String id, String kind);

    void onProxyRemoved(String id, String kind);

    void onProxyUpdated(String id, String kind);

    void onProxyStopped(String id, String kind);

    void onProxiesStopped();
}
