// Stand-in for firestack's backend.Controller (gomobile interface): keeps the tunnel's own sockets
// out of the tunnel.
package com.brarivex.firestack.backend;

public interface Controller {
    void protect(String host, long port);

    void bind4(String s, String s1, long l);

    void bind6(String s, String s1, long l);
}
