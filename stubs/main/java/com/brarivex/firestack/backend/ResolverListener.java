// Stand-in for firestack's backend.ResolverListener (gomobile interface): resolver lifecycle events.
package com.brarivex.firestack.backend;

public interface ResolverListener {
    void onDNSAdded(String id);

    void onDNSRemoved(String id);

    void onDNSStopped();
}
