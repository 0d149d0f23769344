// Stand-in for gomobile's go.Seq, the reference table between Java handles and the Go side of the
// firestack library. The stand-in has no Go side: its objects live on the Java heap, where the
// garbage collector keeps them alive, so there are no references to count.
package go;

public final class Seq {
    private Seq() {}

    /** Loads the library in the real binding; the stand-in has nothing to load. */
    public static void touch() {}

    /** Counts one more Java hold on the Go object {@code refnum}; nothing to count here. */
    public static void incGoRef(int refnum, Proxy obj) {}

    /** Ties a Java handle to the Go object {@code refnum} for release; nothing to release here. */
    public static void trackGoRef(int refnum, Proxy obj) {}

    /** A Java handle on a Go object. */
    public interface Proxy {
        int incRefnum();
    }
}
