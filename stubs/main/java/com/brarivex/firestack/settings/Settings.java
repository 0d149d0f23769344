// Stand-in for firestack's settings package (gomobile binding): the IP-family setting a tunnel
// is opened with.
package com.brarivex.firestack.settings;

public abstract class Settings {
    private Settings() {}

    /** The tunnel carries IPv4 and IPv6. */
    public static final long IP46 = 2L;

    /** Sets the package up in the real binding; the stand-in has nothing to set up. */
    public static void touch() {}
}
