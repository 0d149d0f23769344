// Stand-in for firestack's intra.Mark (gomobile struct): the listener's answer for one flow.
package com.brarivex.firestack.intra;

public final class Mark {
    private String pid = "";

    /** Id of the proxy the flow goes through; backend.Backend.Block refuses it. */
    public String getPID() { return pid; }

    public void setPID(String v) { pid = v; }
}
