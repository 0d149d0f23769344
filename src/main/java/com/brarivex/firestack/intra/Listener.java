/*
 * Collects the DNS, resolver, flow, proxy and server callbacks from the intra and backend packages
 * into one interface, without any Controller method; Bridge extends it and adds Controller.
 * Methods inherited from more than one parent are restated with @Override so Listener has one
 * signature for each.
 */
package com.brarivex.firestack.intra;

import com.brarivex.firestack.backend.DNSOpts;
import com.brarivex.firestack.backend.DNSSummary;
import com.brarivex.firestack.backend.ResolverListener;
import com.brarivex.firestack.backend.ServerSummary;
import com.brarivex.firestack.backend.Tab;

public interface Listener extends com.brarivex.firestack.backend.DNSListener, com.brarivex.firestack.backend.ProxyListener,
        ResolverListener, com.brarivex.firestack.backend.ServerListener, DNSListener, FlowListener,
        ProxyListener, ServerListener {
    /**
     * flow and inflow return the Mark type that flowing accepts, while preflow returns PreMark.
     * postflow receives a FlowSummary, whose fields live on the Go side.
     */
    @Override
    Mark flow(int proto, int uid, String src, String dst, String blockstamp, String rpid, String echRid, String blocklists, boolean isBlock);

    @Override
    void flowing(Mark x);

    @Override
    Mark inflow(int proto, int uid, String src, String dst);

    @Override
    void onDNSAdded(String id);

    @Override
    void onDNSRemoved(String id);

    @Override
    void onDNSStopped();

    @Override
    void onProxiesStopped();

    @Override
    void onProxyAdded(String id, String kind);

    @Override
    void onProxyRemoved(String id, String kind);

    @Override
    void onProxyStopped(String id, String kind);

    @Override
    void onProxyUpdated(String id, String kind);

    @Override
    DNSOpts onQuery(String id, String uid, String url, long now);

    @Override
    void onResponse(DNSSummary summary);

    @Override
    void onSvcComplete(ServerSummary summary);

    @Override
    DNSOpts onUpstreamAnswer(String id, DNSSummary summary, DNSOpts dnsOpts, String url);

    @Override
    void postflow(FlowSummary summary);

    @Override
    PreMark preflow(int proto, int uid, String src, String dst);

    @Override
    Tab svcRoute(String parent, String key, String ver, String uid, String dom);
}
