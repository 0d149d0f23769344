// Stand-in for firestack's backend package (gomobile binding): the ids the tunnel and its
// listener use to say a flow or a lookup is refused or goes direct.
package com.brarivex.firestack.backend;

public abstract class Backend {
    private Backend() {}

    /** Proxy id of a Mark whose flow the tunnel refuses. */
    public static final String Block = "Block";

    /** Proxy id of a Mark whose flow goes direct. */
    public static final String Base = "Base";

    /** Transport id of DNSOpts whose query the tunnel refuses with NXDOMAIN. */
    public static final String BlockAll = "BlockAll";

    /** Sets the package up in the real binding; the stand-in has nothing to set up. */
    public static void touch() {}
}
