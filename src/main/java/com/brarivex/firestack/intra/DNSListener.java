package com.brarivex.firestack.intra;

import com.brarivex.firestack.backend.DNSOpts;
import com.brarivex.firestack.backend.DNSSummary;
import com.brarivex.firestack.backend.ResolverListener;

public interface DNSListener extends ResolverListener {
    @Override
    void onDNSAdded(String id);

    @Override
    void onDNSRemoved(String id);

    @Override
    void onDNSStopped();

    /**
     * The second and third arguments are named uid and url here, but url and q in Bridge. Only
     * their positions bind.
     */
    DNSOpts onQuery(String id, String uid, String url, long now);

    void onResponse(DNSSummary summary);

    /// [id] - DNS server ID
    /// [url] - the url string used while adding the dns resolver
    /// [dnssum] - DNS summary
    /// [dnsopts] - the options sent to the resolver
    DNSOpts onUpstreamAnswer(String id, DNSSummary dnssum, DNSOpts dnsopts, String url);
}
