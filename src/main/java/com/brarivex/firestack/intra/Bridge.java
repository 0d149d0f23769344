/*
 * Gathers every callback the tunnel can make into one type: socket protection and binding, DNS
 * queries and answers, flow decisions, proxy and resolver lifecycle events, and service routing.
 * Bridge extends Listener and adds the Controller interfaces from both packages, so protect, bind4
 * and bind6 are the only methods it has that Listener lacks. Intra.connect, connect2, connect3,
 * newTunnel and newTunnel2 each take a Bridge.
 */
package com.brarivex.firestack.intra;

import com.brarivex.firestack.backend.DNSOpts;
import com.brarivex.firestack.backend.DNSSummary;
import com.brarivex.firestack.backend.ResolverListener;
import com.brarivex.firestack.backend.ServerSummary;
import com.brarivex.firestack.backend.Tab;

public interface Bridge extends com.brarivex.firestack.backend.Controller, com.brarivex.firestack.backend.DNSListener,
        com.brarivex.firestack.backend.ProxyListener, ResolverListener, com.brarivex.firestack.backend.ServerListener,
        Controller, DNSListener, FlowListener, Listener, ProxyListener, ServerListener {
    // [Intra.Controller] functions
    @Override
    void protect(String host, long port);

    @Override
    void bind4(String s, String s1, long l);

    @Override
    void bind6(String s, String s1, long l);

    // [Intra.DNSListener] functions
    @Override
    DNSOpts onQuery(String id, String url, String q, long now);

    @Override
    DNSOpts onUpstreamAnswer(String id, DNSSummary summary, DNSOpts dnsOpts, String url);

    @Override
    void onResponse(DNSSummary summary);

    // [Intra.FlowListener] functions
    @Override
    Mark inflow(int proto, int uid, String s, String d);

    /**
     * flowing takes the same Mark type that inflow and flow return, while preflow returns the
     * separate PreMark type.
     */
    @Override
    void flowing(Mark x);

    @Override
    PreMark preflow(int proto, int uid, String src, String dst);


    @Override
    Mark flow(int proto, int uid, String src, String dst, String blockstamp, String rpid, String echRid, String blocklists, boolean isBlock);

    @Override
    void postflow(FlowSummary summary);

    // [Intra.ProxyListener] functions
    @Override
    void onProxyAdded(String id, String kind);

    @Override
    void onProxyRemoved(String id, String kind);

    @Override
    void onProxyUpdated(String id, String kind);

    @Override
    void onProxyStopped(String id, String kind);

    @Override
    void onProxiesStopped();

    // [ResolverListener] functions
    @Override
    void onDNSAdded(String id);

    @Override
    void onDNSRemoved(String id);

    @Override
    void onDNSStopped();

    // [Intra.ServerListener] functions
    @Override
    Tab svcRoute(String parent, String key, String ver, String uid, String dom);

    @Override
    void onSvcComplete(ServerSummary summary);
}
