/*
 * Exposes the Intra API as static native methods. These cover adding DNS transports to a Tunnel,
 * creating a Tunnel from a file descriptor with a DefaultDNS and a Bridge, and global switches for
 * logging, profiling, memory use and WireGuard and transport behaviour. The static initializer
 * touches Seq, Backend and Settings and then calls _init, so a class that calls Intra.touch() gets
 * this setup first. The private proxy classes wrap Go-side objects by refnum so they can be used
 * as Tunnel, Listener, DefaultDNS, DNSListener, Controller, Console, FlowListener, ServerListener,
 * ProxyListener or Bridge, with every interface method native.
 */
package com.brarivex.firestack.intra;

import com.brarivex.firestack.backend.Backend;
import com.brarivex.firestack.backend.DNSMeasurement;
import com.brarivex.firestack.backend.DNSOpts;
import com.brarivex.firestack.backend.DNSResolver;
import com.brarivex.firestack.backend.DNSSummary;
import com.brarivex.firestack.backend.GoMetrics;
import com.brarivex.firestack.backend.LogConsumer;
import com.brarivex.firestack.backend.NetStat;
import com.brarivex.firestack.backend.Proxies;
import com.brarivex.firestack.backend.Proxy;
import com.brarivex.firestack.backend.Router;
import com.brarivex.firestack.backend.ServerSummary;
import com.brarivex.firestack.backend.Services;
import com.brarivex.firestack.backend.Tab;
import com.brarivex.firestack.settings.Settings;

import go.Seq;

/**
 * Contains functions which expose the Intra API.
 */
public abstract class Intra {
    static { Seq.touch(); Backend.touch(); Settings.touch(); _init(); }
    
    /**
     * A private constructor on an abstract class allows no instances; every member is used
     * statically.
     */
    private Intra() {}
    
    /**
     * Runs once from the static initializer, after Seq, Backend and Settings have been touched.
     */
    private static native void _init();
    
    /**
     * The body is empty. Calling it only forces class initialization, which FlowSummary's static
     * block relies on.
     */
    public static void touch() {}
    
    /**
     * Each add method registers a DNS transport or relay on the given Tunnel and reports failure
     * by throwing.
     */
    public static native void addDNSCryptRelay(Tunnel dot, String addr) throws Exception;
    public static native void addDNSCryptTransport(Tunnel dot, String id, String addr) throws Exception;
    public static native void addDNSProxy(Tunnel dot, String id, String addr) throws Exception;
    public static native void addDefaultTransport(Tunnel dot, String id, String serverIP, String serverPort) throws Exception;
    public static native void addDoHTransport(Tunnel dot, String id, String rawurl, String ipcsv) throws Exception;
    public static native void addDoTTransport(Tunnel dot, String id, String url, String ipcsv) throws Exception;
    public static native void addODoHTransport(Tunnel dot, String id, String url, String p1, String addr) throws Exception;
    /**
     * Unlike the other add methods, this one takes a Proxy instead of an id and address strings.
     */
    public static native void addProxyDNS(Tunnel dot, Proxy pid) throws Exception;
    public static native String build(boolean d);
    /**
     * newTunnel2 has the same parameters as connect, while newTunnel omits mtu. connect2 and
     * connect3 drop arguments as their comments state.
     */
    public static native Tunnel connect(long protocol, long fd, long mtu, String subnetCsv, String engine, DefaultDNS d, Bridge f) throws Exception;
    /**
     * with DefaultDNS and Bridge
     */
    public static native Tunnel connect2(long protocol, long fd, DefaultDNS l1, Bridge c) throws Exception;
    /**
     * with Bridge
     */
    public static native Tunnel connect3(long protocol, long fd, Bridge c) throws Exception;
    /**
     * Takes a Controller; Bridge extends Controller, so a Bridge can be passed here.
     */
    public static native Router controlledRouter(Controller x, String devnam, String mode);
    public static native int cpuProfile(String dir, String filename, int durationSec) throws Exception;
    public static native void crash(long code, long sleepSec);
    public static native void defaultDNSAsFallback(boolean yes);
    public static native void experimentalWireGuard(boolean y);
    public static native void floodWireGuard(boolean y);
    /**
     * getSELF_UID and setSELF_UID read and write the same String setting.
     */
    public static native String getSELF_UID();
    public static native GoMetrics goMet();
    /**
     * Takes three separate int thresholds rather than one level.
     */
    public static native void logLevel(int level, int fileLoggingThreshold, int consoleLoggingThreshold);
    public static native void loopback(boolean y);
    public static native void lowMem(long maxCacheSize);
    public static native void memProfile(int i, String s) throws Exception;
    public static native DefaultDNS newBuiltinDefaultDNS() throws Exception;
    public static native DefaultDNS newDefaultDNS(String rawurl, String ips, String sysdns) throws Exception;
    public static native Tunnel newTunnel(long protocol, long fd, String subnetCsv, String engine, DefaultDNS d, Bridge f) throws Exception;
    public static native Tunnel newTunnel2(long protocol, long fd, long mtu, String subnetCsv, String engine, DefaultDNS d, Bridge f) throws Exception;
    /**
     * Returns raw bytes rather than a String.
     */
    public static native byte[] printStack(int n);
    /**
     * Reports failure through its boolean result instead of throwing, unlike
     * setFlightRecordOutput, which returns a String and can throw.
     */
    public static native boolean setCrashOutput(String dir, String name);
    public static native String setFlightRecordOutput(String filename) throws Exception;
    public static native void setSELF_UID(String uid);
    public static native void setSystemDNS(Tunnel dot, String addr) throws Exception;
    public static native void setupConsole(Console z) throws Exception;
    public static native void slowdown(boolean y);
    /**
     * TCP and UDP are switched independently.
     */
    public static native void transparency(boolean tcp, boolean udp);
    public static native void undelegatedDomains(boolean undelegated);
    
    /**
     * Wraps a Go-side Tunnel. incRefnum raises the Go reference count and returns the handle, and
     * the constructor registers the wrapper with Seq.trackGoRef. Every proxy class below repeats
     * this refnum handling.
     */
    private static final class proxyTunnel implements Seq.Proxy, Tunnel {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyTunnel(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native int mtu();
        
        @Override public native String closeConns(String cids);
        
        @Override public native void disconnect();
        
        @Override public native boolean enabled();
        
        @Override public native Proxies getProxies() throws Exception;
        
        @Override public native DNSResolver getResolver() throws Exception;
        
        @Override public native Services getServices() throws Exception;
        
        @Override public native boolean isConnected();
        
        /**
         * restart takes protocol, fd, mtu and h; setLinkAndRoutes2 takes the same values as
         * setLinkAndRoutes plus gw.
         */
        @Override public native void restart(long protocol, long fd, long mtu, long h) throws Exception;
        
        @Override public native void setLinkAndRoutes(long fd, long mtu, long h) throws Exception;
        
        @Override public native void setLinkAndRoutes2(long fd, long mtu, long gw, long h) throws Exception;
        
        /**
         * Returns a boolean instead of throwing, unlike the other link setters.
         */
        @Override public native boolean setLinkMtu(long mtu);
        
        @Override public native void setPcap(String pcdir) throws Exception;
        
        @Override public native NetStat stat() throws Exception;
        
        @Override public native void unlink() throws Exception;
    }
    
    /**
     * Wraps a Go-side Listener, covering the flow, DNS, resolver, proxy and server callbacks
     * without the Controller methods.
     */
    private static final class proxyListener implements Seq.Proxy, Listener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native Mark flow(int required, int allow, String banner, String adlist, String domains, String ips, String port, String ipcsv, boolean outputMatchesBlock);
        
        @Override public native Mark inflow(int required, int allow, String banner, String adlist);
        
        @Override public native void flowing(Mark x);
        
        @Override public native DNSOpts onQuery(String fqdn, String typ, String blocklists, long unixt);
        
        @Override public native void onResponse(DNSSummary summary);
        
        @Override public native DNSOpts onUpstreamAnswer(String id, DNSSummary summary, DNSOpts p2, String dstip);
        
        @Override public native void onProxiesStopped();
        
        @Override public native void onDNSStopped();
        
        @Override public native void onDNSRemoved(String id);
        
        @Override public native void onDNSAdded(String id);
        
        @Override public native PreMark preflow(int src, int smac, String dmac, String dip);
        
        @Override public native void postflow(FlowSummary summary);
        
        @Override public native Tab svcRoute(String name, String tls, String query, String blocklists, String acceptHeader);
        
        @Override public native void onSvcComplete(ServerSummary svcs);
        
        @Override public native void onProxyAdded(String id, String typ);
        
        @Override public native void onProxyRemoved(String id, String typ);
        
        @Override public native void onProxyUpdated(String id, String typ);
        
        @Override public native void onProxyStopped(String id, String typ);
    }
    
    /**
     * Wraps a Go-side DefaultDNS, which is what newDefaultDNS and newBuiltinDefaultDNS can return.
     */
    private static final class proxyDefaultDNS implements Seq.Proxy, DefaultDNS {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyDefaultDNS(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native DNSMeasurement measure(String fqdn, int qtype, int timeout);
        
        @Override public native long p50();
        
        @Override public native int status();
        
        @Override public native String type();
        
        @Override public native String getAddr();
        
        @Override public native Proxy getRelay();
        
        @Override public native String id();
    }
    
    /**
     * Wraps a Go-side DNSListener, which has only query, answer, response and resolver lifecycle
     * callbacks.
     */
    private static final class proxyDNSListener implements Seq.Proxy, DNSListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyDNSListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native DNSOpts onQuery(String id, String typ, String qu, long t);
        
        @Override public native DNSOpts onUpstreamAnswer(String id, DNSSummary summary, DNSOpts p2, String dstip);
        
        @Override public native void onResponse(DNSSummary summary);
        
        @Override public native void onDNSAdded(String id);
        
        @Override public native void onDNSRemoved(String id);
        
        @Override public native void onDNSStopped();
    }
    
    /**
     * Wraps a Go-side Controller with just protect, bind4 and bind6.
     */
    private static final class proxyController implements Seq.Proxy, Controller {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyController(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void bind4(String devn, String addr, long port);
        
        @Override public native void bind6(String devn, String addr, long port);
        
        @Override public native void protect(String host, long port);
    }
    
    /**
     * Wraps a Go-side Console. logFD returns a boolean, and logMemFD returns a LogConsumer.
     */
    private static final class proxyConsole implements Seq.Proxy, Console {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyConsole(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native boolean logFD(long fd);
        
        @Override public native LogConsumer logMemFD(long fd, long off, long limit, long flush);
        
        @Override public native void log(int level, String msg);
    }
    
    /**
     * Wraps a Go-side FlowListener with the five flow callbacks.
     */
    private static final class proxyFlowListener implements Seq.Proxy, FlowListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyFlowListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native Mark flow(int required, int allow, String banner, String adlist, String domains, String ips, String port, String ipcsv, boolean outputMatchesBlock);
        
        @Override public native Mark inflow(int required, int allow, String banner, String adlist);
        
        @Override public native void flowing(Mark x);
        
        @Override public native PreMark preflow(int src, int smac, String dmac, String dip);
        
        @Override public native void postflow(FlowSummary summary);
    }
    
    /**
     * Wraps a Go-side ServerListener with the two service callbacks.
     */
    private static final class proxyServerListener implements Seq.Proxy, ServerListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyServerListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native Tab svcRoute(String name, String tls, String query, String blocklists, String acceptHeader);
        
        @Override public native void onSvcComplete(ServerSummary svcs);
    }
    
    public static final long HDLEND = 1L;
    
    public static final long HDLOK = 0L;
    
    /**
     * UNKNOWN_UID and UNSUPPORTED_NETWORK are both -1L, so a bare -1 cannot tell them apart.
     * UNKNOWN_UID_STR is the String form of the same value.
     */
    public static final long UNKNOWN_UID = -1L;
    
    public static final long UNSUPPORTED_NETWORK = -1L;
    
    public static final String ANDROID_UID_STR = "0";
    
    /**
     * These are lowercase, and String.equals is case sensitive, so comparisons against them must
     * use lowercase input.
     */
    public static final String ProtoTypeICMP = "icmp";
    
    public static final String ProtoTypeTCP = "tcp";
    
    public static final String ProtoTypeUDP = "udp";
    
    public static final String UNKNOWN_UID_STR = "-1";
    
    /**
     * Wraps a Go-side ProxyListener with the proxy lifecycle callbacks.
     */
    private static final class proxyProxyListener implements Seq.Proxy, ProxyListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyProxyListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void onProxyAdded(String id, String typ);
        
        @Override public native void onProxyRemoved(String id, String typ);
        
        @Override public native void onProxyUpdated(String id, String typ);
        
        @Override public native void onProxyStopped(String id, String typ);
        
        @Override public native void onProxiesStopped();
    }
    
    /**
     * Wraps a Go-side Bridge and declares every Bridge method natively, grouped by parent
     * interface. Unlike proxyListener, it also has the Controller methods.
     */
    private static final class proxyBridge implements Seq.Proxy, Bridge {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyBridge(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        // Controller
        @Override public native void protect(String host, long port);
        
        @Override public native void bind4(String devn, String addr, long port);
        @Override public native void bind6(String devn, String addr, long port);
        
        // DNSListener
        @Override public native DNSOpts onQuery(String fqdn, String typ, String blocklists, long unixt);
        @Override public native DNSOpts onUpstreamAnswer(String id, DNSSummary summary, DNSOpts p2, String dstip);
        @Override public native void onResponse(DNSSummary summary);
        
        // FlowListener
        @Override public native Mark flow(int required, int allow, String banner, String adlist, String domains, String ips, String port, String ipcsv, boolean outputMatchesBlock);
        @Override public native Mark inflow(int required, int allow, String banner, String adlist);
        @Override public native void flowing(Mark x);
        @Override public native PreMark preflow(int src, int smac, String dmac, String dip);
        @Override public native void postflow(FlowSummary summary);

        // ProxyListener
        @Override public native void onProxiesStopped();
        @Override public native void onProxyAdded(String id, String typ);
        @Override public native void onProxyStopped(String id, String typ);
        @Override public native void onProxyRemoved(String id, String typ);
        @Override public native void onProxyUpdated(String id, String typ);

        // ResolverListener
        @Override public native void onDNSAdded(String id);
        @Override public native void onDNSRemoved(String id);
        @Override public native void onDNSStopped();

        // ServerListener
        @Override public native Tab svcRoute(String name, String tls, String query, String blocklists, String acceptHeader);
        @Override public native void onSvcComplete(ServerSummary svcs);
    }
}
