/*
 * Declares a DNS transport that also reports its status. Intra.newDefaultDNS and
 * newBuiltinDefaultDNS return one, and connect and newTunnel accept one.
 */
package com.brarivex.firestack.intra;

import com.brarivex.firestack.backend.DNSMeasurement;
import com.brarivex.firestack.backend.DNSStatusProvider;
import com.brarivex.firestack.backend.DNSTransport;
import com.brarivex.firestack.backend.Proxy;

public interface DefaultDNS extends DNSStatusProvider, DNSTransport {
    @Override
    DNSMeasurement measure(String dom, int qtyp, int oql);

    @Override
    String type();

    @Override
    String getAddr();

    @Override
    Proxy getRelay();

    @Override
    long p50();

    @Override
    String id();

    @Override
    int status();
}
