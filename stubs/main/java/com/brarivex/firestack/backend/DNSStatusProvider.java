// Stand-in for firestack's backend.DNSStatusProvider (gomobile interface): a resolver's state.
package com.brarivex.firestack.backend;

public interface DNSStatusProvider {
    int status();
}
