/*
 * Describes one finished flow as it is handed to postflow: protocol, several ids, UID, source,
 * target, rx and tx counters, duration, RTT and a message. No field is stored in Java; every
 * getter and setter is a native call through the refnum handle, so each read goes to the Go-side
 * object. equals and hashCode both work from those getter values, and toString returns the native
 * string().
 */
package com.brarivex.firestack.intra;

import go.Seq;

import java.util.Arrays;

public final class FlowSummary implements Seq.Proxy {
    static { Intra.touch(); }
    
    /**
     * Handle for the Go-side object. It is final, so this wrapper always refers to the same
     * object.
     */
    private final int refnum;
    
    /**
     * Increments the Go reference count for this wrapper and returns the unchanged handle.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an existing Go object by its handle and registers this wrapper with Seq.trackGoRef.
     */
    FlowSummary(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Creates a new Go-side object through __New, then wraps it the same way as the handle
     * constructor.
     */
    public FlowSummary() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native String getProto();
    public final native void setProto(String v);
    public final native String getID();
    public final native void setID(String v);
    public final native String getPID();
    public final native void setPID(String v);
    public final native String getRPID();
    public final native void setRPID(String v);
    public final native String getUID();
    public final native void setUID(String v);
    public final native String getSource();
    public final native void setSource(String v);
    public final native String getTarget();
    public final native void setTarget(String v);
    public final native long getRx();
    public final native void setRx(long v);
    public final native long getTx();
    public final native void setTx(long v);
    public final native long getDuration();
    public final native void setDuration(long v);
    public final native long getRtt();
    public final native void setRtt(long v);
    public final native String getMsg();
    public final native void setMsg(String v);
    
    /**
     * String fields are compared null-safely: two nulls count as equal, and a null against a
     * non-null breaks equality. The four long fields are compared with !=.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FlowSummary))
            return false;
        FlowSummary that = (FlowSummary)o;
        java.lang.String thisProto = this.getProto();
        java.lang.String thatProto = that.getProto();
        if (thisProto == null) {
            if (thatProto != null)
                return false;
        } else if (!thisProto.equals(thatProto))
            return false;
        java.lang.String thisID = this.getID();
        java.lang.String thatID = that.getID();
        if (thisID == null) {
            if (thatID != null)
                return false;
        } else if (!thisID.equals(thatID))
            return false;
        java.lang.String thisPID = this.getPID();
        java.lang.String thatPID = that.getPID();
        if (thisPID == null) {
            if (thatPID != null)
                return false;
        } else if (!thisPID.equals(thatPID))
            return false;
        java.lang.String thisRPID = this.getRPID();
        java.lang.String thatRPID = that.getRPID();
        if (thisRPID == null) {
            if (thatRPID != null)
                return false;
        } else if (!thisRPID.equals(thatRPID))
            return false;
        java.lang.String thisUID = this.getUID();
        java.lang.String thatUID = that.getUID();
        if (thisUID == null) {
            if (thatUID != null)
                return false;
        } else if (!thisUID.equals(thatUID))
            return false;
        java.lang.String thisSource = this.getSource();
        java.lang.String thatSource = that.getSource();
        if (thisSource == null) {
            if (thatSource != null)
                return false;
        } else if (!thisSource.equals(thatSource))
            return false;
        java.lang.String thisTarget = this.getTarget();
        java.lang.String thatTarget = that.getTarget();
        if (thisTarget == null) {
            if (thatTarget != null)
                return false;
        } else if (!thisTarget.equals(thatTarget))
            return false;
        // Rx, Tx, Duration and Rtt are primitive longs, so they need no null handling.
        if (this.getRx() != that.getRx())
            return false;
        if (this.getTx() != that.getTx())
            return false;
        if (this.getDuration() != that.getDuration())
            return false;
        if (this.getRtt() != that.getRtt())
            return false;
        java.lang.String thisMsg = this.getMsg();
        java.lang.String thatMsg = that.getMsg();
        if (thisMsg == null) {
            if (thatMsg != null)
                return false;
        } else if (!thisMsg.equals(thatMsg))
            return false;
        return true;
    }
    /**
     * Hashes the same twelve values that equals compares, in the same order, with the longs boxed.
     * Objects that are equal therefore hash alike. Because the values are read at call time,
     * calling any setter changes the result.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getProto() ,getID() ,getPID() ,getRPID() ,getUID() ,getSource() ,getTarget() ,getRx() ,getTx() ,getDuration() ,getRtt() ,getMsg() });
    }
    /**
     * Text comes from the native string(), not from a Java join of the fields.
     */
    @Override public String toString() { return this.string(); }
    
    public native String string();
}
