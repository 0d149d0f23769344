// Stand-in for firestack's backend.DNSListener (gomobile interface): decides and hears DNS queries.
package com.brarivex.firestack.backend;

public interface DNSListener {
    DNSOpts onQuery(String id, String url, String q, long now);

    DNSOpts onUpstreamAnswer(String id, DNSSummary summary, DNSOpts dnsOpts, String url);

    void onResponse(DNSSummary summary);
}
