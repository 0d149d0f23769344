// Stand-in for firestack's intra.PreMark (gomobile struct): the listener's answer before a flow
// is marked, naming the uid that owns it.
package com.brarivex.firestack.intra;

public final class PreMark {
    private String uid = "";

    public String getUID() { return uid; }

    public void setUID(String v) { uid = v; }
}
