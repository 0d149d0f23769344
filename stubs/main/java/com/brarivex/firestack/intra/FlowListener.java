// Stand-in for firestack's intra.FlowListener (gomobile interface): decides and hears the
// tunnel's connections.
package com.brarivex.firestack.intra;

public interface FlowListener {
    Mark inflow(int proto, int uid, String src, String dst);

    void flowing(Mark x);

    PreMark preflow(int proto, int uid, String src, String dst);

    Mark flow(int proto, int uid, String src, String dst, String blockstamp, String rpid, String echRid, String blocklists, boolean isBlock);

    void postflow(FlowSummary summary);
}
