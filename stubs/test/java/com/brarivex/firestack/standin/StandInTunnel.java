// Stand-in for a running firestack tunnel (intra.Tunnel). It parses no packets: a test hands it
// lookups and flows, and it asks the Bridge about each one as the tunnel would, so the Bridge's
// answers decide what is refused.
package com.brarivex.firestack.standin;

import com.brarivex.firestack.backend.Backend;
import com.brarivex.firestack.backend.DNSOpts;
import com.brarivex.firestack.backend.DNSResolver;
import com.brarivex.firestack.backend.DNSSummary;
import com.brarivex.firestack.backend.NetStat;
import com.brarivex.firestack.backend.Proxies;
import com.brarivex.firestack.backend.Services;
import com.brarivex.firestack.intra.Bridge;
import com.brarivex.firestack.intra.DefaultDNS;
import com.brarivex.firestack.intra.FlowSummary;
import com.brarivex.firestack.intra.Mark;
import com.brarivex.firestack.intra.PreMark;
import com.brarivex.firestack.intra.Tunnel;
import java.util.Arrays;
import java.util.List;

public final class StandInTunnel implements Tunnel {
    private static final long NOERROR = 0;
    private static final long NXDOMAIN = 3;

    private final DefaultDNS defaultDns;
    private final Bridge bridge;
    private volatile boolean connected = true;
    private volatile String systemDns;
    private int flows;

    StandInTunnel(DefaultDNS defaultDns, Bridge bridge) {
        this.defaultDns = defaultDns;
        this.bridge = bridge;
    }

    void setSystemDns(String servers) {
        systemDns = servers;
    }

    /**
     * A lookup of {@code fqdn} by {@code uid} whose upstream resolver would answer
     * {@code upstreamAnswer}. Returns the addresses the app gets: none when the Bridge refuses.
     */
    public List<String> query(int uid, String fqdn, List<String> upstreamAnswer) {
        requireConnected();
        DNSOpts opts = bridge.onQuery(fqdn, String.valueOf(uid), "", System.currentTimeMillis());
        boolean refused = opts != null && Arrays.asList(opts.getTIDCSV().split(",")).contains(Backend.BlockAll);
        List<String> answer = refused ? List.of() : upstreamAnswer;
        DNSSummary summary = new DNSSummary();
        // The system resolver, once the network's servers are known, answers before the built-in one.
        summary.setID(refused ? Backend.BlockAll : systemDns != null ? "System" : defaultDns.id());
        summary.setQName(fqdn);
        summary.setRData(String.join(",", answer));
        summary.setRCode(refused ? NXDOMAIN : NOERROR);
        bridge.onResponse(summary);
        return answer;
    }

    /**
     * A connection of {@code uid} from {@code src} to {@code dst} ("host:port"), whose destination
     * the tunnel knows by {@code domainsCsv} (may be empty). Returns whether it goes through.
     */
    public boolean flow(int proto, int uid, String src, String dst, String domainsCsv) {
        requireConnected();
        PreMark pre = bridge.preflow(proto, uid, src, dst);
        int owner = pre == null || pre.getUID().isEmpty() ? uid : Integer.parseInt(pre.getUID());
        Mark mark = bridge.flow(proto, owner, src, dst, domainsCsv, "", "", "", false);
        boolean allowed = mark != null && !Backend.Block.equals(mark.getPID());
        if (allowed) {
            bridge.flowing(mark);
        }
        FlowSummary summary = new FlowSummary();
        summary.setID(String.valueOf(++flows));
        summary.setUID(String.valueOf(owner));
        summary.setTarget(dst);
        summary.setPID(allowed ? mark.getPID() : Backend.Block);
        bridge.postflow(summary);
        return allowed;
    }

    private void requireConnected() {
        if (!connected) {
            throw new IllegalStateException("Tunnel disconnected");
        }
    }

    @Override public void disconnect() { connected = false; }

    @Override public boolean isConnected() { return connected; }

    @Override public int mtu() { throw new UnsupportedOperationException(); }

    @Override public String closeConns(String cids) { throw new UnsupportedOperationException(); }

    @Override public boolean enabled() { throw new UnsupportedOperationException(); }

    @Override public Proxies getProxies() { throw new UnsupportedOperationException(); }

    @Override public DNSResolver getResolver() { throw new UnsupportedOperationException(); }

    @Override public Services getServices() { throw new UnsupportedOperationException(); }

    @Override public void restart(long protocol, long fd, long mtu, long h) { throw new UnsupportedOperationException(); }

    @Override public void setLinkAndRoutes(long fd, long mtu, long h) { throw new UnsupportedOperationException(); }

    @Override public void setLinkAndRoutes2(long fd, long mtu, long gw, long h) { throw new UnsupportedOperationException(); }

    @Override public boolean setLinkMtu(long mtu) { throw new UnsupportedOperationException(); }

    @Override public void setPcap(String pcdir) { throw new UnsupportedOperationException(); }

    @Override public NetStat stat() { throw new UnsupportedOperationException(); }

    @Override public void unlink() { throw new UnsupportedOperationException(); }
}
