// Stand-in for firestack's backend.DNSOpts (gomobile struct): how the tunnel is to answer one
// DNS query, as the listener's onQuery returns it.
package com.brarivex.firestack.backend;

public final class DNSOpts {
    private String tidcsv = "";

    /** Comma-separated ids of the transports to resolve through; Backend.BlockAll refuses. */
    public String getTIDCSV() { return tidcsv; }

    public void setTIDCSV(String v) { tidcsv = v; }
}
