// Stand-in for firestack's backend.DNSSummary (gomobile struct): the outcome of one DNS query,
// handed to the listener's onResponse.
package com.brarivex.firestack.backend;

public final class DNSSummary {
    private String id = "";
    private String qName = "";
    private String rData = "";
    private String targets = "";
    private long rCode;
    private long status;
    private boolean cached;

    /** Id of the transport that answered. */
    public String getID() { return id; }

    public void setID(String v) { id = v; }

    public String getQName() { return qName; }

    public void setQName(String v) { qName = v; }

    /** Comma-separated addresses of the answer. */
    public String getRData() { return rData; }

    public void setRData(String v) { rData = v; }

    /** Comma-separated names the answer went through (aliases). */
    public String getTargets() { return targets; }

    public long getRCode() { return rCode; }

    public void setRCode(long v) { rCode = v; }

    public long getStatus() { return status; }

    public boolean getCached() { return cached; }
}
