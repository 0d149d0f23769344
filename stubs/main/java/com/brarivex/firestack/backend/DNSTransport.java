// Stand-in for firestack's backend.DNSTransport (gomobile interface): one way of resolving names.
package com.brarivex.firestack.backend;

public interface DNSTransport {
    DNSMeasurement measure(String dom, int qtyp, int oql);

    String type();

    String getAddr();

    Proxy getRelay();

    long p50();

    String id();
}
