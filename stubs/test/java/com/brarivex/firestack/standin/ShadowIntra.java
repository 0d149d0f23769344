// Stand-in for the native side of firestack's Intra (the Go library behind the gomobile binding):
// a Robolectric shadow implementing the static natives the firewall engine calls. Robolectric
// routes Intra's natives here because robolectric.properties instruments Intra's package.
package com.brarivex.firestack.standin;

import com.brarivex.firestack.backend.DNSMeasurement;
import com.brarivex.firestack.backend.Proxy;
import com.brarivex.firestack.intra.Bridge;
import com.brarivex.firestack.intra.DefaultDNS;
import com.brarivex.firestack.intra.Intra;
import com.brarivex.firestack.intra.Tunnel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Intra.class)
public class ShadowIntra {
    private static StandInTunnel tunnel;

    /** The tunnel connect opened last, for a test to feed lookups and flows to. */
    public static StandInTunnel tunnel() {
        return tunnel;
    }

    @Resetter
    public static void reset() {
        tunnel = null;
    }

    /** Sets the library up in the real binding; the stand-in has nothing to set up. */
    @Implementation
    protected static void _init() {}

    @Implementation
    protected static DefaultDNS newBuiltinDefaultDNS() {
        return new BuiltinDNS();
    }

    /** Reads no packets from {@code fd}: lookups and flows come from the test through the tunnel. */
    @Implementation
    protected static Tunnel connect(long protocol, long fd, long mtu, String subnetCsv, String engine, DefaultDNS d, Bridge f) {
        tunnel = new StandInTunnel(d, f);
        return tunnel;
    }

    @Implementation
    protected static void setSystemDNS(Tunnel dot, String addr) {
        ((StandInTunnel) dot).setSystemDns(addr);
    }

    /** The resolver the library carries built in; only its id is read. */
    private static final class BuiltinDNS implements DefaultDNS {
        @Override public String id() { return "Builtin"; }

        @Override public DNSMeasurement measure(String dom, int qtyp, int oql) { throw new UnsupportedOperationException(); }

        @Override public String type() { throw new UnsupportedOperationException(); }

        @Override public String getAddr() { throw new UnsupportedOperationException(); }

        @Override public Proxy getRelay() { throw new UnsupportedOperationException(); }

        @Override public long p50() { throw new UnsupportedOperationException(); }

        @Override public int status() { throw new UnsupportedOperationException(); }
    }
}
