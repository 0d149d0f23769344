// Stand-in for firestack's intra.Tunnel (gomobile interface): a running tunnel, as Intra.connect
// returns it.
package com.brarivex.firestack.intra;

import com.brarivex.firestack.backend.DNSResolver;
import com.brarivex.firestack.backend.NetStat;
import com.brarivex.firestack.backend.Proxies;
import com.brarivex.firestack.backend.Services;

public interface Tunnel {
    int mtu();

    String closeConns(String cids);

    void disconnect();

    boolean enabled();

    Proxies getProxies() throws Exception;

    DNSResolver getResolver() throws Exception;

    Services getServices() throws Exception;

    boolean isConnected();

    void restart(long protocol, long fd, long mtu, long h) throws Exception;

    void setLinkAndRoutes(long fd, long mtu, long h) throws Exception;

    void setLinkAndRoutes2(long fd, long mtu, long gw, long h) throws Exception;

    boolean setLinkMtu(long mtu);

    void setPcap(String pcdir) throws Exception;

    NetStat stat() throws Exception;

    void unlink() throws Exception;
}
