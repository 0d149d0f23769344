// Stand-in for the native side of firestack's FlowSummary (a Go struct behind the gomobile
// binding): a Robolectric shadow keeping the fields the stand-in tunnel fills in.
package com.brarivex.firestack.standin;

import com.brarivex.firestack.intra.FlowSummary;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FlowSummary.class)
public class ShadowFlowSummary {
    private static final AtomicInteger refnums = new AtomicInteger();

    private String id;
    private String uid;
    private String target;
    private String pid;

    @Implementation
    protected static int __New() {
        return refnums.incrementAndGet();
    }

    @Implementation
    protected void setID(String v) { id = v; }

    @Implementation
    protected void setUID(String v) { uid = v; }

    @Implementation
    protected void setTarget(String v) { target = v; }

    @Implementation
    protected void setPID(String v) { pid = v; }
}
